/*
 * Opens the firmware update dialog for the current peripheral and device id, with
 * UpdateDoneCallback to restore state; without a peripheral, the click does nothing. The view
 * model's GATT callback stays detached while the dialog runs.
 */
package app.devicedetail

import android.view.View
import app.firmware.FirmwareUpdateFragment
import com.zenvatra.widimaster.android.device.detail.DeviceDetailFragment

class UpdateUsbFirmwareClickHandler(val fragment: DeviceDetailFragment) :
    (View) -> Unit {
    override fun invoke(view: View) {
        val vm = fragment.deviceViewModel
        val peripheral = vm.peripheral ?: return
        val id = vm.midiDeviceId
        val callback = UpdateDoneCallback(fragment)

        FirmwareUpdateFragment(peripheral, id, callback)
            .show(fragment.parentFragmentManager, null)
        vm.setCallbacksEnabled(false)
    }
}
