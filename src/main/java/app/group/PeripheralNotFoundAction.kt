/*
 * Runs as a callback that adds a localized "peripheral not found" error, naming the peripheral, to
 * the view model's errorMessages and then continues with the next peripheral.
 */
package app.group

import ble.BlePeripheral
import com.zenvatra.widi.WidiApplication
import com.zenvatra.widimaster.android.R

class PeripheralNotFoundAction(
    private val viewModel: GroupViewModel,
    private val peripheralSource: BlePeripheral,
) : Function0<Unit> {
    override fun invoke(): Unit {
        viewModel.errorMessages.add(
            WidiApplication.appContext.getString(
                R.string.error_configuration_peripheral_not_found
            ).format(peripheralSource.resolveName(WidiApplication.appContext))
        )
        // Configuration goes on after this failure, so one missing peripheral does not stop the
        // rest.
        viewModel.configureNextPeripheral()
        return Unit
    }
}
