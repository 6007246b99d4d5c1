/*
 * Reports a failed central configuration step: when invoked, it fills the central-configuration
 * error string with the device's resolved name and sends it through the owning GroupViewModel's
 * postError.
 */
package app.group

import ble.BlePeripheral
import com.zenvatra.widi.WidiApplication
import com.zenvatra.widimaster.android.R

class CentralConfigErrorAction(
    private val owner: GroupViewModel,
    private val device: BlePeripheral
): ()->Unit{
    override fun invoke() {
        with(owner){
            val app = WidiApplication.appContext
            postError(
                app.getString(R.string.error_configuration_set_central).format(device.resolveName(app))
            )
        }
    }
}
