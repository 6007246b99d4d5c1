/*
 * Records a failed default-connection step. It builds one message naming both the device and the
 * central, adds it to errorMessages and posts the same text to the log.
 */
package app.group

import ble.BlePeripheral
import com.zenvatra.widi.WidiApplication
import com.zenvatra.widimaster.android.R

class DefaultConnectionErrorAction(
    private val owner: GroupViewModel,
    private val device: BlePeripheral
): ()->Unit{
    override fun invoke() {
        with(owner){
            val app = WidiApplication.appContext
            // centralDevice must be set, or !! throws before anything is recorded.
            errorMessages.add(
                app.getString(R.string.error_set_default_connection).format(
                    device.resolveName(app),
                    centralDevice!!.resolveName(app)
                )
            )
            // The log gets the same text as errorMessages; if one format call is changed without
            // the other, the two records will differ.
            postLog(
                app.getString(R.string.error_set_default_connection).format(
                    device.resolveName(app),
                    centralDevice!!.resolveName(app)
                )
            )
        }
    }
}
