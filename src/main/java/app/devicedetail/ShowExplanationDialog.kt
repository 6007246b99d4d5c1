/*
 * On a click, shows a dialog that explains four detail-screen actions: upgrading firmware,
 * activating, removing group settings and factory reset.
 */
package app.devicedetail

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.zenvatra.widimaster.android.R
import com.zenvatra.widimaster.android.device.detail.DeviceDetailFragment

 class ShowExplanationDialog(private val fragment: DeviceDetailFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        // Each explanation becomes a bullet, with a blank line between bullets.
        val actionExplanation = String.format("• %s\n\n• %s\n\n• %s\n\n• %s",
            fragment.getString(R.string.action_upgrade_fw_explanation),
            fragment.getString(R.string.action_activate_explanation),
            fragment.getString(R.string.action_remove_group_settings_explanation),
            fragment.getString(R.string.action_factory_reset_explanation))

        with(AlertDialog.Builder(fragment.requireContext())) {
            setTitle(R.string.action)
            setMessage(actionExplanation)
            // A null listener means OK only dismisses the dialog.
            setPositiveButton(R.string.ok, null)
            show()
        }
    }
}
