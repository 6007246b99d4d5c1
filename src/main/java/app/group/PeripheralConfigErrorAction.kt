/*
 * Handles a failed peripheral configuration. It adds an error naming the peripheral to
 * errorMessages and logs the same text.
 */
package app.group

import ble.BlePeripheral
import com.zenvatra.widi.WidiApplication
import com.zenvatra.widimaster.android.R

class PeripheralConfigErrorAction(
    private val owner: GroupViewModel,
    private val device: BlePeripheral
): ()->Unit{
    override fun invoke() {
        with(owner){
            val app = WidiApplication.appContext
            errorMessages.add(
                app.getString(R.string.error_configuration_set_peripheral).format(device.resolveName(app))
            )
            postLog(
                app.getString(R.string.error_configuration_set_peripheral).format(device.resolveName(app))
            )
            // configureNextPeripheral() is still called after a failure, so the pass moves on
            // instead of stopping here.
            configureNextPeripheral()
        }
    }
}
