/*
 * Gathers BLE scan results into address-keyed maps and republishes the current devices to LiveData
 * once a second on the main looper. Constructing the manager registers it as a BleService callback
 * and starts that refresh loop; onScanResult fills both maps, and startScan asks the connection
 * manager to scan with service-UUID filters. ScanViewModel stops the loop, empties the maps and
 * removes the registration.
 */
package app.scan

import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import androidx.lifecycle.MutableLiveData
import ble.BleService
import ble.BlePeripheral
import ble.PeripheralCallback
import app.bluetooth.BlePeripheral as BluetoothPeripheral
import common.SingletonHolder
import java.util.Date
import java.util.UUID

class ScanManager : PeripheralCallback() {

    companion object HOLDER : SingletonHolder<ScanManager>(::ScanManager)

    val liveResults = MutableLiveData<List<BlePeripheral>>()

    val devices = mutableMapOf<String, BlePeripheral>()

    /** Every device seen; unlike [devices] it is not emptied by [clearDevices]. */
    val devicesByAddress = mutableMapOf<String, BlePeripheral>()

    var scanning = false

    val handler = Handler(Looper.getMainLooper())

    /** Publishes the current devices and schedules itself again. */
    val refresher: Runnable = Runnable {
        publishDevices()
        // Reposting from inside the runnable keeps the loop going until
        // handler.removeCallbacks(refresher) is called.
        handler.postDelayed(refresher, 1000L)
    }

    init {
        BleService.get().addCallback(this)
        handler.postDelayed(refresher, 1000L)
    }

    override fun onScanResult(peripheral: BluetoothPeripheral, scanResult: ScanResult) {
        val entry = BlePeripheral(peripheral, scanResult)
        entry.retryCount = 1
        entry.lastSeen = Date()

        // A repeated result for the same address replaces the earlier entry, so each address
        // appears once in each map.
        devices[peripheral.address] = entry
        devicesByAddress[peripheral.address] = entry
    }

    fun publishDevices() {
        // LiveData's value setter must run on the main thread, and refresher runs on the main
        // looper.
        liveResults.value = devices.map { it.value }
    }

    fun startScan() {
        val uuids = listOf(
            "0000ffc0-0000-1000-8000-00805f9b34fb",
          "03b80e5a-ede8-4b33-a751-6ce34ec4c700",
          "f000ffc0-0451-4000-b000-000000000000",
          "f000ffd0-0451-4000-b000-000000000000"
        )

        val filters = uuids.map {
            ScanFilter.Builder().setServiceUuid(ParcelUuid(UUID.fromString(it))).build()
        }
        val service = BleService.get()
        if (filters.isNotEmpty()) {
            service.connectionManager.scanForPeripheralsUsingFilters(filters)
        }
    }

    fun stopScan() {
        BleService.get().connectionManager.stopScan()
    }

  /**
   * Reads devicesByAddress through HOLDER.get(), so a device cleared from devices by clearDevices
   * can still be found.
   */
  fun getDevice(address: String?): BlePeripheral? = HOLDER.get().devicesByAddress[address]
  fun clearDevices() {
    devices.clear()
    publishDevices()
  }
}
