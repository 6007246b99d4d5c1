/*
 * Shows the undefined device pool as full-width DeviceDraggableView rows created in code. Each
 * bind assigns the device and emptyMode 2, which differs from the slot list's 3, and then calls
 * refreshAppearance. DiffCallback treats items as the same device when name, address, connected
 * and bonded all match, and compares contents with equals. A change in connection or bonding state
 * is therefore animated as a removal plus an insertion.
 */
package app.group

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.device.DeviceInfo
import com.zenvatra.widimaster.android.group.DeviceDraggableView

class UndefinedListAdapter : ListAdapter<DeviceInfo, UndefinedListAdapter.DeviceViewHolder>(
    DiffCallback()
) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        return DeviceViewHolder(
            DeviceDraggableView(parent.context, null).apply {
                layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        )
    }

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        val device = getItem(position)

        (holder.itemView as DeviceDraggableView).run {
            this.device = device
            // Mode 2 is the only difference in binding between this adapter and
            // PeripheralListAdapter.
            this.emptyMode = 2
            refreshAppearance()
        }
    }

    /**
     * The holder accepts any View, but onBindViewHolder casts itemView to DeviceDraggableView,
     * which works only because onCreateViewHolder always supplies one.
     */
    class DeviceViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class DiffCallback : DiffUtil.ItemCallback<DeviceInfo>() {
        override fun areItemsTheSame(oldItem: DeviceInfo, newItem: DeviceInfo): Boolean {
            return oldItem.deviceName == newItem.deviceName
                    && oldItem.address == newItem.address
                    && oldItem.connected == newItem.connected
                    && oldItem.bonded == newItem.bonded
        }

        override fun areContentsTheSame(oldItem: DeviceInfo, newItem: DeviceInfo): Boolean {
            return oldItem == newItem
        }
    }
}
