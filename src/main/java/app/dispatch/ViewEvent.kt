package app.dispatch

import android.view.View
import app.firmware.ResultNotifier
import app.firmware.FirmwareUpdateDialog

/** Cancel button of the BLE firmware dialog: closes it and reports no update. */
class ViewEvent(private val owner: FirmwareUpdateDialog, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        owner.dismiss()
        owner.handler.post(ResultNotifier(owner, false))
    }
}
