/*
 * Applies a chosen product and its settings to the view model. The product code becomes the device
 * id for later frames, queued commands are dropped, the peripheral and LiveData are updated, and
 * ProductRunnable with argument 3 is posted 500 ms later.
 */
package app.devicedetail

import app.tasks.ProductRunnable
import app.norverex.ProductType
import com.zenvatra.widi.model.WidiSettings

class ProductSelectedHandler(private val viewModel: DeviceViewModel) :
    (ProductType, WidiSettings) -> Unit {
    override fun invoke(type: ProductType, widiSettings: WidiSettings) {
        viewModel.midiDeviceId = type.code
        viewModel.commandQueue.clear()
        viewModel.peripheral?.productType = type
        viewModel.settings = widiSettings
        viewModel.settingsLiveData.value = widiSettings
        viewModel.productLiveData.value = type
        viewModel.mainHandler.postDelayed(ProductRunnable(type, viewModel, 3), 500)
    }
}
