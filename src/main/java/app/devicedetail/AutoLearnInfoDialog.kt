/*
 * Shows an explanation dialog for group auto-learn; the OK button has no listener, so it only
 * dismisses the dialog.
 */
package app.devicedetail

import androidx.appcompat.app.AlertDialog
import com.zenvatra.widimaster.android.R
import com.zenvatra.widimaster.android.device.detail.DeviceDetailFragment

class AutoLearnInfoDialog(
    private val fragment: DeviceDetailFragment,
) : () -> Unit {
    override fun invoke() {
        // requireContext throws when the fragment is not attached.
        val ctx = fragment.requireContext()
        AlertDialog.Builder(ctx)
            .setTitle(R.string.group_auto_learn)
            .setMessage(R.string.group_auto_explanation)
            .setPositiveButton(R.string.ok, null)
            .show()
    }
}
