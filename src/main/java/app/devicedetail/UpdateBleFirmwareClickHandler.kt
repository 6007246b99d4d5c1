/*
 * Opens the firmware update dialog for the current peripheral and switches the view model's
 * callbacks off; with no peripheral the click does nothing.
 */
package app.devicedetail

import android.view.View
import app.firmware.FirmwareUpdateDialog
import com.zenvatra.widimaster.android.device.detail.DeviceDetailFragment

/**
 * View-click handler that opens the [FirmwareUpdateDialog] when the
 * view model has a peripheral.
 */
class UpdateBleFirmwareClickHandler(
    private val fragment: DeviceDetailFragment,
) : (View) -> Unit {
    override fun invoke(view: View) {
        val vm = fragment.deviceViewModel
        val peripheral = vm.peripheral ?: return
        // Negative ids go to the dialog as null: -1 becomes null, 0 stays 0.
        val midi = vm.midiDeviceId
        val dialog = FirmwareUpdateDialog(
            peripheral,
            if (midi < 0) null else midi,
            OnConfirmReconnect(fragment),
        )
        dialog.show(fragment.parentFragmentManager, null)
        // OnConfirmReconnect turns callbacks back on when the dialog reports its result.
        vm.setCallbacksEnabled(false)
    }
}
