/*
 * Shows a dialog that explains the name field, with a single OK button that only dismisses it;
 * unlike the click handlers, it takes no View.
 */
package app.devicedetail

import androidx.appcompat.app.AlertDialog
import com.zenvatra.widimaster.android.R
import com.zenvatra.widimaster.android.device.detail.DeviceDetailFragment

 class ShowNameDialog(private val fragment: DeviceDetailFragment) : () -> Unit {
    override fun invoke() {
        with(AlertDialog.Builder(fragment.requireContext())) {
            setTitle(R.string.name)
            setMessage(R.string.name_explanation)
            setPositiveButton(R.string.ok, null)
            show()
        }
    }
}
