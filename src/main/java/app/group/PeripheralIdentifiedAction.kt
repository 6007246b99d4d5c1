/*
 * Peripheral counterpart of central identification. It records the product code under the
 * peripheral's address, clears the sysex queue and logs the product name with the current
 * configIndex. After a passing firmware check, it schedules checkPeripheralMac 500 ms later on the
 * owner's handler.
 */
package app.group

import app.coroutines.toLocalizedString
import app.norverex.ProductType
import ble.BlePeripheral
import com.zenvatra.widi.model.WidiSettings
import com.zenvatra.widimaster.android.R

class PeripheralIdentifiedAction(
    private val owner: GroupViewModel,
    private val device: BlePeripheral
): (ProductType, WidiSettings)->Unit{
    override fun invoke(product: ProductType, settings: WidiSettings) {
        with(owner){
            deviceIds[device.peripheral.address] = product.code
            sysexQueue.clear()
            // configIndex is logged as the owner currently holds it; this action never changes it.
            postLog(
                String.format(
                    R.string.logs_peripheral_identified.toLocalizedString(),
                    product.name,
                    configIndex
                )
            )
            handler.let {
                if (checkFirmwareVersion(settings, product)) {
                    it.postDelayed({
                        // Unlike the central path, the MAC check here also receives the identified
                        // settings.
                        checkPeripheralMac(settings, device, product)
                    }, 500)
                }
            }
        }
    }
}
