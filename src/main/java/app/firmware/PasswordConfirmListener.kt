/*
 * Handles a dialog button of a password prompt. It hides the soft keyboard for the anchor view's
 * window and compares the etPassword field found under anchorView with the expected password. An
 * exact match starts the firmware update on the owner dialog; otherwise a wrong-password alert
 * with an OK button appears.
 */
package app.firmware

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.zenvatra.widimaster.android.R

class PasswordConfirmListener(
    val fragment: FragmentActivity, val anchorView: View
    , val passWord: String, val owner: FirmwareUpdateDialog
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        val context: Context = fragment
        val view = anchorView
        val passWord = passWord
        val dialog = owner

        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        // The comparison is exact and case-sensitive; if etPassword is not under anchorView, the
        // cast fails.
        if ((view.findViewById<View>(R.id.etPassword) as EditText).text.toString() == passWord) {
            dialog.startFirmwareUpdate()
            return
        }
        val builder = AlertDialog.Builder(context)
        builder.setMessage(R.string.wrong_password)
        builder.setNeutralButton(R.string.ok, null)
        builder.show()
    }
}
