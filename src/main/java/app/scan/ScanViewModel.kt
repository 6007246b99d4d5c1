/*
 * Exposes ScanManager's LiveData to the UI and tears the shared manager down when the ViewModel is
 * cleared.
 */
package app.scan

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ble.BlePeripheral
import ble.BleService

class ScanViewModel : ViewModel() {

    val liveResults: MutableLiveData<List<BlePeripheral>> = ScanManager.HOLDER.get().liveResults

    override
    /**
     * Stops scanning and the refresh loop, empties both device maps, unregisters the callback and
     * sets the holder's instance to null.
     */
    fun onCleared() {
        with(ScanManager.HOLDER) {
            val manager = get()
            manager.stopScan()
            manager.handler.removeCallbacks(manager.refresher)
            manager.devices.clear()
            manager.devicesByAddress.clear()
            BleService.get().removeCallback(manager)
            this@with.instance = null
        }
    }

    /** Stops the scan, clears the found devices and scans again shortly after. */
    fun restartScan() {
        val manager = ScanManager.get()
        manager.stopScan()
        manager.clearDevices()
        // Posts startScan to the main looper 500 ms after the stop and the clear.
        manager.handler.postDelayed({ manager.startScan() }, 500)
    }
}
