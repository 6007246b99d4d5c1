/*
 * Handles drops onto either the fragment's peripheralRecycler slot list or its undefinedRecycler
 * list, choosing the target by mode. On ACTION_DROP it reads the dragged DeviceDraggableView from
 * the event's local state and decodes a DeviceInfo from the JSON text in the first clip item. A
 * drop whose view already sits in the target recycler is cancelled. Otherwise the device is
 * written into the target list on the fragment's groupViewModel and removed from the other list
 * through withoutDevice. If the device's address matches the selected device, the selection is
 * cleared.
 */
package app.group

import android.os.Build
import android.util.Log
import android.view.DragEvent
import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.device.DeviceInfo
import com.google.gson.Gson
import com.zenvatra.widimaster.android.R
import com.zenvatra.widimaster.android.group.DeviceDraggableView
import com.zenvatra.widimaster.android.group.detail.AddEditGroupFragment

/**
 * A mode of 0 targets the peripheral slots, and any other value targets the undefined pool.
 */
class DragDropListener(
    private val fragment: AddEditGroupFragment,
    private val mode: Int
) : View.OnDragListener {
    override fun onDrag(view: View, event: DragEvent): Boolean {
        when (mode) {
            0 -> {
                // PERIPHERAL
                Log.d("Drag&Drop -> ", "${view} action ${event.action}")
                if (event.action == DragEvent.ACTION_DROP) {
                    // Every drag reaching this listener must carry a DeviceDraggableView as its
                    // local state, or this cast throws ClassCastException.
                    val draggableView = event.localState as DeviceDraggableView
                    //check if item has already been assigned to the peripheral pool to avoid duplicates
                    if (draggableView.parent
                        == fragment.requireView()
                            .findViewById<RecyclerView>(R.id.peripheralRecycler)
                    ) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // cancelDragAndDrop needs API 24, so on older devices a same-list drop
                            // just falls through and changes nothing.
                            ViewCompat.cancelDragAndDrop(draggableView)
                        }
                    } else {
                        // The clip's first item must hold the device as JSON text, and a null
                        // result skips the whole update.
                        val device: DeviceInfo? =
                            Gson().fromJson(event.clipData.getItemAt(0).text.toString(), DeviceInfo::class.java)
                        // The drop coordinates pick the slot row under the pointer; a drop that
                        // lands on no row gives null, and nothing changes.
                        val child = fragment.requireView()
                            .findViewById<RecyclerView>(R.id.peripheralRecycler)
                            .findChildViewUnder(event.x, event.y)

                        if (child != null) {
                            val pos = fragment.requireView()
                                .findViewById<RecyclerView>(R.id.peripheralRecycler)
                                .getChildAdapterPosition(child)
                            // Only adapter positions 0 to 3 are written. Dropping on row 2, for
                            // example, replaces devices[2], and the device that was there is
                            // overwritten rather than returned to the undefined pool.
                            if (pos < 4 && device != null) {
                                val viewModel = fragment.groupViewModel
                                // The !! requires slotsLiveData to hold a list already, and the
                                // copy has at least pos + 1 entries.
                                val devices = viewModel.slotsLiveData.value!!.toMutableList()
                                devices[pos] = device
                                // A new list is assigned instead of mutating the old one, so
                                // LiveData observers receive the change.
                                viewModel.slotsLiveData.value = devices
                                // The selection is matched by address, so a selected device that
                                // has just been placed stops being selected.
                                if (viewModel.selectedDevice.value != null) {
                                    if (viewModel.selectedDevice.value!!.address == device.address) {
                                        viewModel.selectedDevice.value = null
                                    }
                                }
                                // take the device out of the undefined pool
                                viewModel.undefinedDevices.value = viewModel.withoutDevice(
                                    device,
                                    viewModel.undefinedDevices.value,
                                    false
                                )
                            }
                        }
                    }
                }
            }
            else -> {
                // UNDEFINED
                if (event.action == DragEvent.ACTION_DROP) {
                    val draggableView = event.localState as DeviceDraggableView
                    //check if item has already been assigned to the undefined pool to avoid duplicates
                    if (draggableView.parent
                        == fragment.requireView()
                            .findViewById<RecyclerView>(R.id.undefinedRecycler)
                    ) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            ViewCompat.cancelDragAndDrop(draggableView)
                        }
                    } else {
                        val device: DeviceInfo? =
                            Gson().fromJson(event.clipData.getItemAt(0).text.toString(), DeviceInfo::class.java)
                        if (device != null) {
                            val viewModel = fragment.groupViewModel
                            // A null undefined list starts as an empty list, so the first device
                            // dropped here becomes its only entry.
                            val devices = if (viewModel.undefinedDevices.value == null) {
                                ArrayList<DeviceInfo?>()
                            } else {
                                viewModel.undefinedDevices.value!!.toMutableList()
                            }
                            // The device is appended at the end; the only guard against duplicates
                            // is the parent check above.
                            devices.add(device)
                            viewModel.undefinedDevices.value = devices
                            if (viewModel.selectedDevice.value != null) {
                                if (viewModel.selectedDevice.value!!.address == device.address) {
                                    viewModel.selectedDevice.value = null
                                }
                            }
                            // take the device out of the peripheral pool
                            viewModel.slotsLiveData.value = viewModel.withoutDevice(
                                device,
                                viewModel.slotsLiveData.value,
                                true
                            )
                        }
                    }
                }
            }
        }
        // It returns true for every event type, including ACTION_DRAG_STARTED, so the view keeps
        // receiving the rest of the drag.
        return true
    }
}
