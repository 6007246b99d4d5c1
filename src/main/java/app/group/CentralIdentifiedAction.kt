/*
 * Runs once the central device's product and settings are identified. It stores the product code
 * under the device's address in deviceIds, clears the pending sysex queue and logs the product
 * name. Only when checkFirmwareVersion passes does it schedule checkCentralMac 500 ms later on the
 * owner's handler.
 */
package app.group

import app.coroutines.toLocalizedString
import app.norverex.ProductType
import ble.BlePeripheral
import com.zenvatra.widi.model.WidiSettings
import com.zenvatra.widimaster.android.R

class CentralIdentifiedAction(
    private val owner: GroupViewModel,
    private val device: BlePeripheral
): (ProductType, WidiSettings)->Unit{
    override fun invoke(product: ProductType, settings: WidiSettings) {
        with(owner){
            // Keyed by address, so a second identification of the same device overwrites its
            // earlier code.
            deviceIds[device.peripheral.address] = product.code
            sysexQueue.clear()
            postLog(
                String.format(
                    R.string.logs_central_identified.toLocalizedString(),
                    product.name
                )
            )

            handler.let {
                // When the firmware check returns false nothing is scheduled, so the MAC check
                // never runs from here.
                if (checkFirmwareVersion(settings, product)) {
                    it.postDelayed({
                        checkCentralMac(device, product)
                    }, 500)
                }
            }
        }
    }
}
