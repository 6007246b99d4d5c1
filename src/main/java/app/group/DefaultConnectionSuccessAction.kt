/*
 * Success counterpart of the default-connection error action, ignoring the received bytes. It adds
 * a message naming the device and the central to errorMessages and posts the same text to the log.
 * Unlike the peripheral actions, it does not call configureNextPeripheral.
 */
package app.group

import ble.BlePeripheral
import com.zenvatra.widi.WidiApplication
import com.zenvatra.widimaster.android.R

class DefaultConnectionSuccessAction(
    private val owner: GroupViewModel,
    private val device: BlePeripheral
): (ByteArray) -> Unit {
    override fun invoke(p1: ByteArray) {
        with(owner){
            val app = WidiApplication.appContext
            // centralDevice must be set before this runs, or !! throws NullPointerException.
            errorMessages.add(
                app.getString(R.string.success_set_default_connection).format(
                    device.resolveName(app),
                    centralDevice!!.resolveName(app)
                )
            )
            // Builds the message again for the log, with the same dependence on centralDevice
            // being set.
            postLog(
                app.getString(R.string.success_set_default_connection).format(
                    device.resolveName(app),
                    centralDevice!!.resolveName(app)
                )
            )
        }
    }
}
