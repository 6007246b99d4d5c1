/*
 * Shows an informational alert about USB soft thru, with a title, an explanatory message and an OK
 * button; the null listener means the button just dismisses the dialog.
 */
package app.devicedetail

import androidx.appcompat.app.AlertDialog
import com.zenvatra.widimaster.android.R
import com.zenvatra.widimaster.android.device.detail.DeviceDetailFragment

class ShowSoftThruDialogAction(private val fragment: DeviceDetailFragment) : () -> Unit {
    override fun invoke() {
        val dialog = AlertDialog.Builder(fragment.requireContext())
        dialog.setTitle(R.string.usb_soft_thru)
        dialog.setMessage(R.string.usb_soft_thru_explanation)
        dialog.setPositiveButton(R.string.ok, null)
        dialog.show()
    }
}
