/*
 * On a click, shows a dialog with an inflated text-entry layout. Cancel only dismisses it, while
 * Submit passes that layout, the fragment and the argument 1 to DeviceNameDialogListener.
 */
package app.devicedetail

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.zenvatra.widimaster.android.R
import com.zenvatra.widimaster.android.device.detail.DeviceDetailFragment

 class ShowEditNameDialog(private val fragment: DeviceDetailFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        // With a null parent, layout params from the XML root are not applied.
        val layout =
            fragment.layoutInflater.inflate(R.layout.layout_dialog_edit_text, null)
        with(AlertDialog.Builder(fragment.requireContext())) {
            setTitle(R.string.update_name_title)
            setMessage(R.string.update_name_message)
            setView(layout)
            setNegativeButton(R.string.cancel, null)
            setPositiveButton(R.string.submit, DeviceNameDialogListener(layout, fragment, 1))
            show()
        }
    }
}
