package app.firmware

import android.content.DialogInterface
import androidx.fragment.app.Fragment

/** OK of the firmware alerts; kind 2 (BLE update completed) also closes the update dialog and reports success. */
class FirmwareDialogListener(private val owner: Fragment, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        if (kind == 2 && owner is FirmwareUpdateDialog) {
            owner.dismiss()
            owner.handler.post(ResultNotifier(owner, true))
        }
    }
}
