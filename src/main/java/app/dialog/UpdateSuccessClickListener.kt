package app.dialog

import android.content.DialogInterface
import app.firmware.FirmwareUpdateFragment
import app.firmware.InstallationTokenTask

/** OK of the USB update's success alert: reports the update as done. */
class UpdateSuccessClickListener(private val owner: FirmwareUpdateFragment, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        owner.handler.post(InstallationTokenTask(owner, true, 0))
    }
}
