/*
 * RecyclerView adapter over scanned peripherals: submitList diffs the new list against the held
 * items, swaps them in and dispatches the changes, and each bound row shows name and address and
 * calls onClick.
 */
package devicelist

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import app.scan.ScanResultAdapter
import app.scan.ScanResultDiffCallback
import ble.BlePeripheral
import com.zenvatra.widimaster.android.R

/** Rows of scanned devices (name and address); a tap calls [onClick]. */
class ScannedDeviceAdapter(private val onClick: (BlePeripheral) -> Unit) : ScanResultAdapter() {

    fun submitList(list: List<BlePeripheral>?) {
        // The diff must read the old items, so it runs before they are replaced; a null list
        // empties the adapter.
        val result = DiffUtil.calculateDiff(ScanResultDiffCallback(items, list))
        items.clear()
        items.addAll(list.orEmpty())
        result.dispatchUpdatesTo(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ScanResultHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_scanned_device, parent, false))

    override fun onBindViewHolder(holder: ScanResultHolder, position: Int) {
        val item = items[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.tvName).text = item.resolveName(view.context)
        view.findViewById<TextView>(R.id.tvAddress).text = item.peripheral.address
        // Set on every bind, so a recycled row reports the item it now shows.
        view.setOnClickListener { onClick(item) }
    }
}
