/*
 * On a click, asks the fragment's view model to remove group settings. The outcome goes to a
 * ShowResetSnackbar for the fragment, which gets true on success.
 */
package app.devicedetail

import android.view.View
import com.zenvatra.widimaster.android.device.detail.DeviceDetailFragment

class RemoveGroupSettingsClickHandler(
    private val fragment: DeviceDetailFragment,
) : (View) -> Unit {
    override fun invoke(view: View) {
        val vm = fragment.deviceViewModel
        val callback = ShowResetSnackbar(fragment)
        // The clicked view is unused; a failure reports false through FalseCallbackAction.
        vm.removeGroupSettings(
            onSuccess = TrueCallbackAction(callback),
            onFailure = FalseCallbackAction(callback),
        )
    }
}
