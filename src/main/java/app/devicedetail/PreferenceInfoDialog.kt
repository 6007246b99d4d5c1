/*
 * Shows an explanation dialog for the setting preference; the OK button has no listener, so it
 * only dismisses the dialog.
 */
package app.devicedetail

import androidx.appcompat.app.AlertDialog
import com.zenvatra.widimaster.android.R
import com.zenvatra.widimaster.android.device.detail.DeviceDetailFragment

/** Explains the setting preference. */
class PreferenceInfoDialog(
    private val fragment: DeviceDetailFragment,
) : () -> Unit {
    override fun invoke() {
        // requireContext throws when the fragment is not attached.
        val ctx = fragment.requireContext()
        AlertDialog.Builder(ctx)
            .setTitle(R.string.setting_prefer)
            .setMessage(R.string.setting_preference_explanation)
            .setPositiveButton(R.string.ok, null)
            .show()
    }
}
