package app.devicedetail

import app.navigation.findNavControllerOrNull
import com.zenvatra.widimaster.android.device.detail.DeviceDetailFragment

/**
 * Callback for the firmware update dialog's result. When it reports
 * true, navigates with `PopToMain`; in either case the view
 * model callbacks are enabled again.
 */
class OnConfirmReconnect(
    private val fragment: DeviceDetailFragment,
) : (Boolean) -> Unit {
    override fun invoke(confirmed: Boolean) {
        if (confirmed) {
            // Without a nav controller navigation is skipped, but callbacks are still re-enabled
            // below.
            findNavControllerOrNull(fragment)
                ?.navigate(PopToMain(true))
        }
        fragment.deviceViewModel.setCallbacksEnabled(true)
    }
}
