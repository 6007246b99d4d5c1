/*
 * Holds the scanned peripherals that a RecyclerView shows. Item ids are list positions, so an id
 * stays with the position, not with the device.
 */
package app.scan

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ble.BlePeripheral

abstract class ScanResultAdapter : RecyclerView.Adapter<ScanResultAdapter.ScanResultHolder>() {

    val onChange: ((Boolean) -> Unit)? = null
    @JvmField val items = ArrayList<BlePeripheral>()
    @JvmField var hasSelection = false

    inner class ScanResultHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount() = items.size

    override fun getItemId(position: Int) =
        position.toLong()

}
