/*
 * Runs when the firmware update dialog finishes. On success, it clears isUpdating and disables the
 * USB firmware button. In every case, it refreshes the fragment and registers the view model's
 * GATT callback again.
 */
package app.devicedetail

import android.widget.Button
import com.zenvatra.widimaster.android.R
import com.zenvatra.widimaster.android.device.detail.DeviceDetailFragment

class UpdateDoneCallback(private val fragment: DeviceDetailFragment) : (Boolean) -> Unit {
    override fun invoke(done: Boolean) {
        if (done){
            fragment.isUpdating = false
            fragment.requireView().findViewById<Button>(R.id.btnUpdateUsbFirmware).isEnabled = false
        }
        fragment.refreshState()
        fragment.deviceViewModel.setCallbacksEnabled(true)
    }
}
