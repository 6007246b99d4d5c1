package app.firmware

import android.view.View
import android.widget.AdapterView
import app.norverex.ProductType

class ProductSelectedListener(
    val owner: FirmwareUpdateDialog
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The button is refreshed on every selection, the placeholder included.
        owner.updateStartButton()
        if (position > 0) { // first item is not product, it's a prompt
            // Calculate index with offset
            owner.firmwareViewModel.filterFirmwares(ProductType.values()[position - 1], "ble")
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
