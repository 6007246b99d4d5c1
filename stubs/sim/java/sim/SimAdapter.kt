// Test/run stand-in for a real WIDI adapter: a simulated BLE device on Robolectric's Bluetooth shadows
// that computes its replies to the app's vendor sysex, ICSP and OAD requests.
//
// Usage (Robolectric, sdk 35, main looper paused):
//   SimAdapter.setUp()                                   // fresh BLE singletons, permissions, adapter on
//   val a = SimAdapter("WIDI Master", "48:00:00:00:00:01", ProductType.WidiMaster).advertise()
//   ... run the app; shadowOf(Looper.getMainLooper()).idleFor(...) delivers the replies
//   a.register(1)              register file by 1-based code (1 = BLE name, 2 = TX power, ...)
//   a.image / a.programMemory  what the OAD / ICSP exchanges wrote
//   a.failWrites = true        register writes and actions answer with result byte 1
//   a.bonded = false           not bonded
// The serial number is the address plus 00 01, so the address's first byte must be below 0x80.
package sim

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import app.codec.FrameCodec
import app.norverex.ProductType
import app.scan.ScanManager
import ble.BleService
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

class SimAdapter(val name: String, val address: String, val product: ProductType) {
    var fw = "1.34"
    var hw = "1.0"
    /** USB chip version, low nibble first: 0x21 shows as "1.2". */
    var usbVersion = 0x21
    /** USB status flags: 0x20 something attached, 0x40 as host. */
    var usbFlags = 0x20
    var failWrites = false
    /** Chip type reported to OAD GET_DEVICE_TYPE (8 = imageIdType8). */
    var oadChip = 8
    var activated = false
    var oadMode = false
    val received = ArrayList<ByteArray>()
    val programMemory = HashMap<Long, Long>()
    var image = ByteArray(0)
        private set
    var oadHeader = ByteArray(0)
        private set

    val device: BluetoothDevice = adapter.getRemoteDevice(address)
    private var registers = defaults()
    private val handler = Handler(Looper.getMainLooper())
    private var result: ScanResult? = null
    private var gatt: BluetoothGatt? = null
    private var app: BluetoothGattCallback? = null
    private var chars = mapOf<UUID, BluetoothGattCharacteristic>()
    private var mtu = 23
    private var icspAddress = 0L
    private val rx = ByteArrayOutputStream()

    var bonded = true
        set(value) {
            field = value
            shadowOf(device).setBondState(if (value) BluetoothDevice.BOND_BONDED else BluetoothDevice.BOND_NONE)
        }

    init {
        shadowOf(device).setName(name)
        bonded = true
        shadowOf(device).setGattConnectionInterceptor { onConnect(it) }
    }

    fun register(code: Int) = registers[code - 1]

    /** Puts the current advertisement where scans find it, and repeats it to running scans every 500 ms. */
    fun advertise(): SimAdapter {
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        result?.let { ReflectionHelpers.getField<MutableSet<ScanResult>>(scanner, "scanResults").remove(it) }
        result = ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -50, SystemClock.elapsedRealtimeNanos())
        scanner.addScanResult(result)
        handler.removeCallbacks(beacon)
        beacon.run()
        return this
    }

    private val beacon: Runnable = Runnable {
        adapter.bluetoothLeScanner?.let { s -> shadowOf(s).scanCallbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) } }
        handler.postDelayed(beacon, 500)
    }

    private fun advertisement(): ByteArray {
        val uuids = (if (oadMode) listOf(OAD_SVC) else listOf(MIDI_SVC, DEVICE_SVC)).map {
            ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putLong(it.leastSignificantBits).putLong(it.mostSignificantBits).array()
        }.reduce(ByteArray::plus)
        val n = name.toByteArray()
        return byteArrayOf(2, 1, 6, (uuids.size + 1).toByte(), 7) + uuids +
            byteArrayOf(4, 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), product.code, (n.size + 1).toByte(), 9) + n
    }

    private fun onConnect(g: BluetoothGatt) {
        val services = if (oadMode) listOf(service(OAD_SVC, FFC1, FFC2, FFC5))
        else listOf(service(MIDI_SVC, MIDI_CHAR), service(DEVICE_SVC, FFD1))
        val shadow = shadowOf(g)
        services.forEach { svc ->
            shadow.addDiscoverableService(svc)
            svc.characteristics.forEach { shadow.allowCharacteristicNotification(it) }
        }
        chars = services.flatMap { it.characteristics }.associateBy { it.uuid }
        gatt = g
        mtu = 23
        app = shadow.gattCallback
        shadow.setGattCallback(Callback())
        handler.post { shadow.notifyConnection(address) }
    }

    private fun service(uuid: UUID, vararg chars: UUID) = BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
        chars.forEach {
            val props = if (it == FFD1) PROPERTY_WRITE else if (it == MIDI_CHAR) PROPERTY_READ or PROPERTY_WRITE_NO_RESPONSE or PROPERTY_NOTIFY
            else PROPERTY_WRITE or PROPERTY_WRITE_NO_RESPONSE or PROPERTY_NOTIFY
            addCharacteristic(BluetoothGattCharacteristic(it, props, 0).apply {
                addDescriptor(BluetoothGattDescriptor(CCCD, 0))
                value = ByteArray(0)
            })
        }
    }

    /** Hands every GATT event on to the app, and the app's writes to the device. */
    private inner class Callback : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) gatt = null
            app?.onConnectionStateChange(g, status, newState)
        }
        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) { app?.onServicesDiscovered(g, status) }
        override fun onCharacteristicRead(g: BluetoothGatt, c: BluetoothGattCharacteristic, v: ByteArray, status: Int) {
            app?.onCharacteristicRead(g, c, v, status)
        }
        override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) { app?.onDescriptorWrite(g, d, status) }
        override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) {
            this@SimAdapter.mtu = mtu
            app?.onMtuChanged(g, mtu, status)
        }
        override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            app?.onCharacteristicWrite(g, c, status)
            val v = c.value.copyOf()
            when (c.uuid) {
                MIDI_CHAR -> midiIn(v)
                FFD1 -> if (v.firstOrNull() == 1.toByte()) handler.post { rebootToOad() }
                else -> oad(c.uuid, v)
            }
        }
    }

    private fun notify(uuid: UUID, v: ByteArray) {
        val g = gatt ?: return
        val c = chars[uuid] ?: return
        handler.post {
            if (gatt === g) {
                c.value = v
                app?.onCharacteristicChanged(g, c, v)
            }
        }
    }

    /**
     * BLE-MIDI packets in: a header byte, "ts F0" where a sysex starts and "ts F7" where it ends.
     * Found by position, since a timestamp byte can itself be F0 or F7.
     */
    private fun midiIn(packet: ByteArray) {
        var from = 1
        if (packet.size > 2 && packet[2] == 0xF0.toByte()) {
            rx.reset()
            from = 2
        }
        val end = packet.size > 2 && packet.last() == 0xF7.toByte()
        rx.write(packet, from, packet.size - from - if (end) 2 else 0)
        if (end) {
            rx.write(0xF7)
            handle(rx.toByteArray())
        }
    }

    /** BLE-MIDI packets out, framed as BleService.sendSysex frames them. */
    private fun reply(sysex: ByteArray) {
        val limit = mtu - 3
        var p = mutableListOf(TS, TS, 0xF0.toByte())
        for (b in sysex.copyOfRange(1, sysex.size - 1)) {
            if (p.size == limit) { notify(MIDI_CHAR, p.toByteArray()); p = mutableListOf(TS) }
            p += b
        }
        if (p.size + 2 > limit) { notify(MIDI_CHAR, p.toByteArray()); p = mutableListOf(TS) }
        notify(MIDI_CHAR, (p + TS + 0xF7.toByte()).toByteArray())
    }

    private fun handle(m: ByteArray) {
        if (m.size < 9 || m[5] != product.code || m.copyOfRange(6, m.size - 2).sum() and 0x7F != m[m.size - 2].toInt()) return
        received += m
        val cmd = m[6].toInt() and 0xF
        val body = m.copyOfRange(7, m.size - 2)
        val code = body.firstOrNull()?.toInt() ?: 0
        val fail = failWrites && (cmd == FrameCodec.WRITE_REGISTER || cmd == FrameCodec.ACTION)
        val data = when (cmd) {
            FrameCodec.STATUS -> status(code)
            FrameCodec.READ_REGISTER -> FrameCodec.nibbles(registers.getOrNull(code)?.map { it.toInt() and 0xFF }?.toIntArray() ?: return)
            FrameCodec.WRITE_REGISTER -> body.copyOfRange(1, body.size).also {
                if (!fail && code in registers.indices) registers[code] = FrameCodec.decodeValue(it)
            }
            FrameCodec.ACTION -> ByteArray(0).also { if (!fail) action(code) }
            5 -> ByteArray(0).also { icsp(code, body) }
            else -> return
        }
        val payload = byteArrayOf(code.toByte(), if (fail) 1 else 0) + data
        reply(FrameCodec.buildMessage(product.code, cmd.toByte(), payload, payload.size.toByte()))
    }

    private fun status(code: Int) = when (code) {
        0 -> text(fw) + text(hw) + serial()
        8 -> byteArrayOf((usbVersion and 0xF).toByte(), (usbVersion shr 4 and 0xF).toByte(), usbFlags.toByte(), 1, 0)
        else -> byteArrayOf(0)
    }

    /** 4 characters as nibble pairs, low first. */
    private fun text(s: String) = ByteArray(8) {
        val c = s.getOrElse(it / 2) { '\u0000' }.code
        (if (it % 2 == 0) c and 0xF else c shr 4 and 0xF).toByte()
    }

    /** Address + 00 01 as a 63-bit number in 9 groups of 7 bits, least significant first. */
    private fun serial(): ByteArray {
        val v = (address.split(":").map { it.toLong(16) } + listOf(0L, 1L)).fold(0L) { acc, b -> acc shl 8 or b }
        return ByteArray(9) { (v shr 7 * it and 0x7F).toByte() }
    }

    private fun action(code: Int) {
        when (code + 1) {
            3 -> activated = true
            4 -> registers = defaults()
            7 -> activated = false
        }
    }

    private fun icsp(sub: Int, body: ByteArray) {
        fun word(at: Int) = (0..4).fold(0L) { acc, i -> acc or ((body[at + i].toLong() and 0x7F) shl (if (i == 0) 0 else 7 * i - 3)) }
        when (sub) {
            5 -> icspAddress = word(1)
            6, 7 -> for (i in 0 until body[1]) programMemory[icspAddress + (if (sub == 7) 128 else 0) + 4 * i] = word(2 + 5 * i)
        }
    }

    private fun rebootToOad() {
        gatt?.let { shadowOf(it).notifyDisconnection(address) }
        oadMode = true
        advertise()
        // Advertising repeats: a scan sees the device again after the app's list refresh.
        handler.postDelayed({ advertise() }, 2000)
    }

    private fun oad(uuid: UUID, v: ByteArray) {
        val blockSize = mtu - 3
        when (uuid) {
            FFC5 -> when (v.firstOrNull()?.toInt()) {
                1 -> notify(FFC5, byteArrayOf(1, blockSize.toByte(), (blockSize shr 8).toByte()))
                0x10 -> notify(FFC5, byteArrayOf(0x10, oadChip.toByte(), 0, 0, 0))
                3 -> block(0)
                4 -> notify(FFC5, byteArrayOf(4, 0))
            }
            FFC1 -> {
                oadHeader = v
                image = ByteArray(le32(v, 14))
                notify(FFC1, byteArrayOf(0))
            }
            FFC2 -> {
                val i = le32(v, 0)
                val at = i * (blockSize - 4)
                v.copyInto(image, at, 4, minOf(v.size, 4 + image.size - at))
                block(i + 1)
            }
        }
    }

    private fun block(i: Int) = notify(FFC5,
        if (i * (mtu - 7) >= image.size) byteArrayOf(0x12, 0x0E)
        else byteArrayOf(0x12, 0, i.toByte(), (i shr 8).toByte(), (i shr 16).toByte(), (i shr 24).toByte()))

    private fun le32(v: ByteArray, at: Int) = (0..3).sumOf { (v[at + it].toInt() and 0xFF) shl 8 * it }

    private fun defaults() = Array(15) {
        when (it) {
            0 -> name.toByteArray()
            in 7..10 -> ByteArray(6) { -1 }
            else -> ByteArray(1)
        }
    }

    companion object {
        val MIDI_SVC: UUID = UUID.fromString("03b80e5a-ede8-4b33-a751-6ce34ec4c700")
        val MIDI_CHAR: UUID = UUID.fromString("7772e5db-3868-4112-a1a9-f2669d106bf3")
        val DEVICE_SVC: UUID = UUID.fromString("f000ffd0-0451-4000-b000-000000000000")
        val FFD1: UUID = UUID.fromString("f000ffd1-0451-4000-b000-000000000000")
        val OAD_SVC: UUID = UUID.fromString("f000ffc0-0451-4000-b000-000000000000")
        val FFC1: UUID = UUID.fromString("f000ffc1-0451-4000-b000-000000000000")
        val FFC2: UUID = UUID.fromString("f000ffc2-0451-4000-b000-000000000000")
        val FFC5: UUID = UUID.fromString("f000ffc5-0451-4000-b000-000000000000")
        val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        private const val TS = 0x80.toByte()

        val adapter: BluetoothAdapter
            get() = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager::class.java).adapter

        /** Drops the app's BLE singletons, grants the Bluetooth permissions and turns the adapter on or off. */
        @JvmStatic @JvmOverloads
        fun setUp(enabled: Boolean = true) {
            BleService.instance = null
            ScanManager.instance = null
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION
            )
            shadowOf(adapter).setEnabled(enabled)
        }
    }
}
