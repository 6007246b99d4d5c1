/*
 * On a click, calls removeGroupSettings with a SendFactoryReset and a FalseCallbackAction that
 * share one FactoryResetSnackbar to report the outcome.
 */
package app.devicedetail

import android.view.View
import com.zenvatra.widimaster.android.device.detail.DeviceDetailFragment

 class FactoryResetClickHandler(private val fragment: DeviceDetailFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        val viewModel = fragment.deviceViewModel
        val callback = FactoryResetSnackbar(fragment)
        viewModel.removeGroupSettings(
            SendFactoryReset(
                viewModel,
                callback
            ),
            FalseCallbackAction(callback)
        )
    }
}
