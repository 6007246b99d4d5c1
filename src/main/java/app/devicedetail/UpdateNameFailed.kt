/*
 * Failure hook for a name update: posts an Error state with the update-failed message and close =
 * false, matching UpdateNameResult's failure branch.
 */
package app.devicedetail

import com.zenvatra.widimaster.android.R
import com.zenvatra.widi.WidiApplication

class UpdateNameFailed(
    private val viewModel: DeviceViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.connectionState.value = DeviceViewModel.ConnectionState.Error(
            WidiApplication.instance
                .getString(R.string.update_name_failed),
            close = false,
        )
    }
}
