/*
 * Handles a successful peripheral configuration, ignoring the response bytes. It adds and logs a
 * success message naming the peripheral, then calls configureNextPeripheral to continue.
 */
package app.group

import ble.BlePeripheral
import com.zenvatra.widi.WidiApplication
import com.zenvatra.widimaster.android.R

class PeripheralConfigSuccessAction(
    private val owner: GroupViewModel,
    private val device: BlePeripheral
): (ByteArray) -> Unit {
    override fun invoke(p1: ByteArray) {
        with(owner){
            val app = WidiApplication.appContext
            // Success text is stored in errorMessages alongside the failures.
            errorMessages.add(
                app.getString(R.string.success_configuration_set_pripheral).format(device.resolveName(app))
            )
            postLog(
                app.getString(R.string.success_configuration_set_pripheral)
                    .format(device.resolveName(app))
            )
            // The error action ends with the same call, so the pass advances after success and
            // failure alike.
            configureNextPeripheral()
        }
    }
}
