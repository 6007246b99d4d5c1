/*
 * Reads the password of the firmware selected in the owner's view model. It either calls
 * startFirmwareUpdate directly or hands the check to PasswordConfirmListener, which gets the
 * inflated password view, the expected password and the owner.
 */
package app.actions

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.firmware.FirmwareUpdateDialog
import app.firmware.PasswordConfirmListener
import com.zenvatra.widimaster.android.R

/** Start button of the BLE firmware dialog: asks for the firmware's password first when it has one. */
class ClickAction(private val owner: FirmwareUpdateDialog, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val pwd = owner.firmwareViewModel.selectedFirmware?.pwd
        // Null and empty passwords both count as none, so the update starts with no prompt.
        if (pwd.isNullOrEmpty()) {
            owner.startFirmwareUpdate()
            return
        }
        val activity = owner.requireActivity()
        val passwordView = LayoutInflater.from(activity).inflate(R.layout.dialog_password, null)
        AlertDialog.Builder(activity).setView(passwordView)
            .setPositiveButton(R.string.ok, PasswordConfirmListener(activity, passwordView, pwd, owner))
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
