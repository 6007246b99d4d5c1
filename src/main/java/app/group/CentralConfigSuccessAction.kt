/*
 * Handles success of the central configuration step, ignoring the received bytes. It records and
 * logs a success message naming the device, logs the start of peripheral configuration, then hands
 * control to the owner's peripheral sequence.
 */
package app.group

import app.coroutines.toLocalizedString
import ble.BlePeripheral
import com.zenvatra.widi.WidiApplication
import com.zenvatra.widimaster.android.R

class CentralConfigSuccessAction(
    private val owner: GroupViewModel,
    private val device: BlePeripheral
): (ByteArray) -> Unit {
    override fun invoke(p1: ByteArray) {
        with(owner){
            val app = WidiApplication.appContext
            // The success text goes into errorMessages, the same list the error actions fill.
            errorMessages.add(
                app.getString(R.string.success_configuration_set_central).format(device.resolveName(app))
            )
            postLog(app.getString(R.string.success_configuration_set_central).format(device.resolveName(app)))
            val startLog = R.string.logs_start_configure_peripherals.toLocalizedString()
            // Writes to standard output as well as to the owner's log.
            print(startLog)
            postLog(startLog)
            // configIndex is reset before the first configureNextPeripheral() call, so that call
            // always sees -1 when the peripheral pass starts.
            configIndex = -1
            configureNextPeripheral()
        }
    }

}
