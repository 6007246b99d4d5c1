/*
 * Compares old and new scan-result lists for DiffUtil by device address, and counts a null list as
 * empty.
 */
package app.scan

import androidx.recyclerview.widget.DiffUtil
import ble.BlePeripheral

class ScanResultDiffCallback(
    val oldItems: List<BlePeripheral>?,
    val newItems: List<BlePeripheral>?,
) : DiffUtil.Callback() {
    override fun
        getOldListSize(): Int = oldItems?.size ?: 0
    override fun
        getNewListSize(): Int =
        newItems?.size ?: 0
    override fun
        /**
         * Kotlin's nullable String.equals matches case-sensitively, and a null address on the new
         * side equals only a null address on the old side.
         */
        areItemsTheSame(
            oldItemPosition: Int,
            newItemPosition: Int,
        ): Boolean =
        newItems?.get(newItemPosition)?.scanResult?.device?.address.equals(
            oldItems?.get(oldItemPosition)?.scanResult?.device?.address,
            ignoreCase = false
        )
    override fun
        /**
         * Uses the same address check, so changed scan data alone never counts as a content
         * change.
         */
        areContentsTheSame(
            oldItemPosition: Int,
            newItemPosition: Int
        ): Boolean =
        newItems?.get(newItemPosition)?.scanResult?.device?.address.equals(
            oldItems?.get(oldItemPosition)?.scanResult?.device?.address,
            ignoreCase = false
        )
}
