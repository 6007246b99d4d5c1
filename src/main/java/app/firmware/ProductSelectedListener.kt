package app.firmware

import android.view.View
import android.widget.AdapterView
import app.norverex.ProductType

class ProductSelectedListener(
    val owner: FirmwareUpdateDialog
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(view: AdapterView<*>?, view1: View?, i: Int, l: Long) {
        // The button is refreshed on every selection, the placeholder included.
        owner.updateStartButton()
        if (i > 0) { // first item is not product, it's a prompt
            // Calculate index with offset
            owner.firmwareViewModel.filterFirmwares(ProductType.values()[i - 1], "ble")
        }
    }

    override fun onNothingSelected(view: AdapterView<*>?) {

    }
}
