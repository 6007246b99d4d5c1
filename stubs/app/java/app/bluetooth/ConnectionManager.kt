// Stand-in for the central manager of the BLE library that app.bluetooth copies (not on Maven Central),
// written from the app's callers. Drives BluetoothLeScanner and connectGatt; callbacks run on [handler].
package app.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import java.util.concurrent.ConcurrentHashMap

/** Central-side events. */
open class ConnectionListener {
    open fun onDisconnected(peripheral: BlePeripheral, status: ConnectionStatus) {}
    open fun onConnectFailed(peripheral: BlePeripheral, status: ConnectionStatus) {}
    open fun onScanResult(peripheral: BlePeripheral, scanResult: ScanResult) {}
}

@SuppressLint("MissingPermission")
class ConnectionManager(private val context: Context, private val listener: ConnectionListener, @JvmField val handler: Handler) {
    @JvmField val connectedPeripherals = ConcurrentHashMap<String, BlePeripheral>()
    @JvmField val connectingPeripherals = ConcurrentHashMap<String, BlePeripheral>()
    @JvmField val connectAttempts: MutableCollection<String> = ConcurrentHashMap.newKeySet()
    @JvmField val reconnectCallbacks = ConcurrentHashMap<String, BaseGattCallback>()
    @JvmField var bluetoothOffRunnable: Runnable? = null
    private val seen = HashMap<String, BlePeripheral>()

    private val adapter: BluetoothAdapter?
        get() = context.getSystemService(BluetoothManager::class.java)?.adapter

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            handler.post {
                val p = seen.getOrPut(result.device.address) { BlePeripheral(context, result.device, this@ConnectionManager) }
                p.scanName = result.scanRecord?.deviceName
                listener.onScanResult(p, result)
            }
        }
    }

    init {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_TURNING_OFF) {
                    bluetoothOffRunnable = BluetoothOffDisconnector(this@ConnectionManager).also { handler.postDelayed(it, 1000) }
                }
            }
        }
        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        else context.registerReceiver(receiver, filter)
    }

    fun scanForPeripheralsUsingFilters(filters: List<ScanFilter>) {
        adapter?.bluetoothLeScanner?.startScan(filters, ScanSettings.Builder().build(), scanCallback)
    }

    fun stopScan() {
        adapter?.bluetoothLeScanner?.stopScan(scanCallback)
    }

    fun connect(peripheral: BlePeripheral, callback: BaseGattCallback) {
        if (connectedPeripherals.containsKey(peripheral.address) || connectingPeripherals.containsKey(peripheral.address)) return
        connectingPeripherals[peripheral.address] = peripheral
        peripheral.connect(callback)
    }

    fun cancelConnection(peripheral: BlePeripheral) {
        if (connectedPeripherals.containsKey(peripheral.address) || connectingPeripherals.containsKey(peripheral.address)) {
            peripheral.cancelConnection()
        }
    }

    internal fun connected(peripheral: BlePeripheral) {
        connectingPeripherals.remove(peripheral.address)
        connectedPeripherals[peripheral.address] = peripheral
    }

    internal fun disconnected(peripheral: BlePeripheral, status: ConnectionStatus) {
        val wasConnected = connectedPeripherals.remove(peripheral.address) != null
        connectingPeripherals.remove(peripheral.address)
        if (wasConnected || status == ConnectionStatus.SUCCESS) listener.onDisconnected(peripheral, status)
        else listener.onConnectFailed(peripheral, status)
    }
}
