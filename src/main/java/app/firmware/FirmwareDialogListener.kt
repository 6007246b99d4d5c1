package app.firmware

import android.content.DialogInterface
import androidx.fragment.app.Fragment

/** OK of the firmware alerts; kind 2 (BLE update completed) also closes the update dialog and reports success. */
class FirmwareDialogListener(private val owner: Fragment, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        val fragment = owner
        if (kind == 2 && fragment is FirmwareUpdateDialog) {
            fragment.dismiss()
            fragment.handler.post(ResultNotifier(fragment, true))
        }
    }
}
