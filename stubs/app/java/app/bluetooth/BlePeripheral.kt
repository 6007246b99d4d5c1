// Stand-in for the GATT-level peripheral of the BLE library that app.bluetooth copies (not on Maven
// Central), written from the app's callers: one queued GATT operation at a time, callbacks on the
// manager's handler.
package app.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothStatusCodes
import android.content.Context
import android.os.Build
import ble.BleService
import java.util.LinkedList
import java.util.UUID

/** Per-peripheral GATT events. */
open class BaseGattCallback {
    open fun onServicesDiscovered(peripheral: BlePeripheral) {}
    /** Read results and notifications. */
    open fun onCharacteristicChanged(peripheral: BlePeripheral, value: ByteArray, characteristic: BluetoothGattCharacteristic, status: GattStatus) {}
    open fun onMtuChanged(peripheral: BlePeripheral, mtu: Int, status: GattStatus) {}
    open fun onNotificationChanged(peripheral: BlePeripheral, characteristic: BluetoothGattCharacteristic, status: GattStatus) {}
    open fun onCharacteristicWrite(peripheral: BlePeripheral, value: ByteArray, characteristic: BluetoothGattCharacteristic, status: GattStatus) {}
}

class ReadCharacteristicRequest(private val peripheral: BlePeripheral, private val characteristic: BluetoothGattCharacteristic) : () -> Boolean {
    @SuppressLint("MissingPermission")
    override fun invoke() = peripheral.gatt?.readCharacteristic(characteristic) == true
}

class MtuRequest(private val peripheral: BlePeripheral) : () -> Boolean {
    @SuppressLint("MissingPermission")
    override fun invoke() = peripheral.gatt?.requestMtu(247) == true
}

class ReconnectTask(private val service: BleService, private val peripheral: BlePeripheral) : Runnable {
    override fun run() {
        service.needsRefresh = false
        service.connect(peripheral)
    }
}

class RefreshTask(private val peripheral: BlePeripheral) : Runnable {
    override fun run() = peripheral.cancelConnection()
}

@SuppressLint("MissingPermission")
class BlePeripheral(private val context: Context, val device: BluetoothDevice, private val manager: ConnectionManager) {
    val address: String get() = device.address
    internal var scanName: String? = null
    val name: String? get() = device.name ?: scanName
    var mtu = 23
    @JvmField var gatt: BluetoothGatt? = null
    val services: List<BluetoothGattService> get() = gatt?.services ?: emptyList()
    val bondState: BondState get() = BondState.fromValue(device.bondState)

    private var callback: BaseGattCallback? = null
    private var connected = false
    private val queue = LinkedList<() -> Boolean>()
    private var busy = false
    private var written = ByteArray(0)
    private val notifying = HashSet<BluetoothGattCharacteristic>()

    private fun post(block: () -> Unit) {
        manager.handler.post(block)
    }

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) = post {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connected = true
                manager.connected(this@BlePeripheral)
                g.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                completeDisconnect(true, ConnectionStatus.fromValue(status))
            }
        }

        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = post {
            callback?.onServicesDiscovered(this@BlePeripheral)
        }

        override fun onCharacteristicRead(g: BluetoothGatt, ch: BluetoothGattCharacteristic, value: ByteArray, status: Int) = post {
            callback?.onCharacteristicChanged(this@BlePeripheral, value, ch, GattStatus.fromValue(status))
            completeCommand()
        }

        @Deprecated("API < 33")
        override fun onCharacteristicRead(g: BluetoothGatt, ch: BluetoothGattCharacteristic, status: Int) =
            onCharacteristicRead(g, ch, ch.value ?: ByteArray(0), status)

        override fun onCharacteristicChanged(g: BluetoothGatt, ch: BluetoothGattCharacteristic, value: ByteArray) = post {
            callback?.onCharacteristicChanged(this@BlePeripheral, value, ch, GattStatus.SUCCESS)
        }

        @Deprecated("API < 33")
        override fun onCharacteristicChanged(g: BluetoothGatt, ch: BluetoothGattCharacteristic) =
            onCharacteristicChanged(g, ch, ch.value ?: ByteArray(0))

        override fun onCharacteristicWrite(g: BluetoothGatt, ch: BluetoothGattCharacteristic, status: Int) = post {
            callback?.onCharacteristicWrite(this@BlePeripheral, written, ch, GattStatus.fromValue(status))
            completeCommand()
        }

        override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) = post {
            if (status == BluetoothGatt.GATT_SUCCESS) notifying.add(d.characteristic)
            callback?.onNotificationChanged(this@BlePeripheral, d.characteristic, GattStatus.fromValue(status))
            completeCommand()
        }

        override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) = post {
            if (status == BluetoothGatt.GATT_SUCCESS) this@BlePeripheral.mtu = mtu
            callback?.onMtuChanged(this@BlePeripheral, mtu, GattStatus.fromValue(status))
            completeCommand()
        }
    }

    internal fun connect(callback: BaseGattCallback) {
        this.callback = callback
        gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
    }

    fun cancelConnection() {
        if (connected) gatt?.disconnect() else completeDisconnect(true, ConnectionStatus.SUCCESS)
    }

    fun completeDisconnect(notify: Boolean, status: ConnectionStatus) {
        gatt?.close()
        gatt = null
        connected = false
        queue.clear()
        busy = false
        notifying.clear()
        mtu = 23
        if (notify) manager.disconnected(this, status)
    }

    fun isDisconnected() = !connected

    fun findCharacteristic(service: UUID, characteristic: UUID): BluetoothGattCharacteristic? =
        services.firstOrNull { it.uuid == service }?.getCharacteristic(characteristic)

    fun isNotifying(characteristic: BluetoothGattCharacteristic) = characteristic in notifying

    /** Queues a GATT operation; it returns false when it could not start. */
    fun enqueue(request: () -> Boolean): Boolean {
        queue.add(request)
        nextCommand()
        return true
    }

    private fun nextCommand() {
        if (busy) return
        val request = queue.poll() ?: return
        busy = true
        if (!request()) completeCommand()
    }

    private fun completeCommand() {
        busy = false
        post { nextCommand() }
    }

    fun writeGattCharacteristic(characteristic: BluetoothGattCharacteristic, value: ByteArray, type: WriteType) = enqueue {
        val g = gatt
        written = value
        when {
            g == null -> false
            Build.VERSION.SDK_INT >= 33 -> g.writeCharacteristic(characteristic, value, type.writeType) == BluetoothStatusCodes.SUCCESS
            else -> {
                characteristic.value = value
                characteristic.writeType = type.writeType
                g.writeCharacteristic(characteristic)
            }
        }
    }

    fun setNotify(characteristic: BluetoothGattCharacteristic) = enqueue {
        val g = gatt
        val descriptor = characteristic.getDescriptor(CCCD)
        val value = if (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0)
            BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE else BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
        when {
            g == null || descriptor == null || !g.setCharacteristicNotification(characteristic, true) -> false
            Build.VERSION.SDK_INT >= 33 -> g.writeDescriptor(descriptor, value) == BluetoothStatusCodes.SUCCESS
            else -> {
                descriptor.value = value
                g.writeDescriptor(descriptor)
            }
        }
    }

    companion object {
        val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
