/*
 * Runs BLE-MIDI traffic for the app's peripherals. It forwards connect and cancel requests to a
 * ConnectionManager, writes SysEx messages as framed BLE-MIDI packets and rebuilds SysEx replies
 * from notifications. ConnectionManager reports connection events to the inner PeripheralListener,
 * and GATT events reach the inner GattCallback. Both pass them on to the registered
 * PeripheralCallback list. sendSysex sets the shared collecting flag and the pendingPackets list
 * for the address, and onCharacteristicChanged fills that list until a packet ends in F7, then
 * delivers the joined message. When the discovered and advertised services disagree about the MIDI
 * service, the GATT cache is refreshed and needsRefresh makes later disconnects schedule a
 * reconnect.
 */
package ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.le.ScanResult
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.bluetooth.WriteType
import app.bluetooth.BaseGattCallback
import app.bluetooth.BleLog
import app.bluetooth.BlePeripheral
import app.bluetooth.ConnectionListener
import app.bluetooth.ConnectionManager
import app.bluetooth.ConnectionStatus
import app.bluetooth.GattStatus
import app.bluetooth.ReadCharacteristicRequest
import app.bluetooth.ReconnectTask
import app.bluetooth.RefreshTask
import app.protocol.HexUtil
import app.scan.ScanManager
import com.zenvatra.widi.WidiApplication
import common.SingletonHolder
import java.util.UUID
import kotlin.math.min

@SuppressLint("MissingPermission")
class BleService {

    val logTag = "BleService"

    /**
     * Set by sendSysex and cleared once a stored reply packet ends in F7. A single flag covers all
     * peripherals, so while it is set every notification is stored under its sender's address.
     */
    var collecting = false
    /**
     * Set in onServicesDiscovered when a GATT refresh is triggered. While it is set,
     * onDisconnected posts a ReconnectTask and callbacks never hear about the disconnect.
     */
    var needsRefresh = false
    /**
     * Iteration runs over a snapshot, so a callback may add or remove callbacks while an event is
     * being dispatched.
     */
    val callbacks = java.util.concurrent.CopyOnWriteArrayList<PeripheralCallback>()
    /**
     * Notification packets per device address for the SysEx reply being collected. Each sendSysex
     * replaces the list for its address.
     */
    var pendingPackets = hashMapOf<String, MutableList<ByteArray>>()
    /**
     * Delay before the posted RefreshTask and ReconnectTask run.
     */
    val retryDelayMs = 300L
    /**
     * Bound to the main looper, so delayed tasks posted here, and by ConnectionManager, which
     * receives it, run on the main thread.
     */
    val handler = Handler(Looper.getMainLooper())
    var connectionListener = PeripheralListener()
    var gattCallback = GattCallback()
    /**
     * Properties initialize in declaration order, so connectionListener and handler must stay above
     * this line or null would be passed in.
     */
    var connectionManager = ConnectionManager(WidiApplication.appContext, connectionListener, handler)

    private fun log(message: String) = Log.d(logTag, message)

    fun connect(peripheral: BlePeripheral) {
        connectionManager.connect(peripheral, gattCallback)
    }

    fun cancelConnection(peripheral: BlePeripheral) {
        connectionManager.cancelConnection(peripheral)
    }

    /**
     * Does nothing when the characteristic is not found. If the peripheral is disconnected, it
     * only logs. If the characteristic lacks the READ property, it throws
     * IllegalArgumentException. Otherwise it enqueues a read request on the peripheral.
     */
    fun readCharacteristic(peripheral: ble.BlePeripheral, serviceUUID: UUID, characteristicUUID: UUID) {
        peripheral.peripheral.findCharacteristic(serviceUUID, characteristicUUID)?.let {
            peripheral.peripheral.run {
                if (isDisconnected()) {
                    BleLog.log(Log.ERROR, "i", "peripheral not connected")
                } else if ((it.properties and BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
                    throw IllegalArgumentException("characteristic <${it.uuid}> does not have read property")
                } else {
                    enqueue(ReadCharacteristicRequest(this, it))
                }
            }
        }
    }

    fun addCallback(callback: PeripheralCallback) {
        callbacks.add(callback)
    }

    fun removeCallback(callback: PeripheralCallback) {
        callbacks.remove(callback)
    }

    // Splits the SysEx body into MTU-sized BLE-MIDI packets framed with header and timestamp bytes
    fun sendSysex(peripheral: BlePeripheral, sysex: ByteArray) {
        // Does nothing when the peripheral lacks the MIDI characteristic. The sysex must include
        // its leading F0 and trailing F7, because both are cut off here and added back in the
        // framing. With fewer than two bytes, copyOfRange throws.
        peripheral.findCharacteristic(UUID.fromString("03b80e5a-ede8-4b33-a751-6ce34ec4c700"), UUID.fromString("7772e5db-3868-4112-a1a9-f2669d106bf3"))?.let {
            // The reply list is reset and collection switched on before any packet is written, so
            // a reply that arrives between writes is still kept.
            pendingPackets[peripheral.address]?.clear()
            pendingPackets[peripheral.address] = mutableListOf()
            collecting = true

            val mtuSize = peripheral.mtu
            val indexList = ArrayList<ByteArray>()
            val data = sysex.copyOfRange(1, sysex.size - 1)
            val dataSize = data.size

            // Single-packet case. With mtu 23 and a 10-byte sysex, 13 < 20, so the 8 data bytes go
            // out in one packet of 13 bytes: header, timestamp, F0, data, timestamp, F7.
            if (sysex.size + 3 < mtuSize - 3) {
                indexList.add(data.copyOfRange(0, dataSize))

            } else {
                // The first chunk leaves room for the 3-byte ATT overhead plus header, timestamp
                // and F0. For example, mtu 23 with a 40-byte sysex (38 data bytes) splits into
                // chunks of 16, 17 and 5 bytes.
                val dataFirstSendSize = mtuSize - 3 - 4;
                // The min keeps the first chunk below the whole data size, so the last data byte
                // always lands in a later chunk.
                val dataFirstIndexSend = data.copyOfRange(0, min(dataFirstSendSize, data.size - 1))
                indexList.add(dataFirstIndexSend)
                var dataTransmitted = dataFirstIndexSend.size;

                while (dataTransmitted < dataSize) {
                    val nextSend: ByteArray
                    // The remainder becomes the final chunk once it fits alongside header,
                    // timestamp and F7. In the example, after 33 bytes, 5 + 3 <= 19 holds.
                    if (dataSize - dataTransmitted + 3 <= mtuSize - 3 - 1) {
                        nextSend = data.copyOfRange(dataTransmitted, dataSize)
                        indexList.add(nextSend)
                    } else {
                        // Middle chunks carry mtu - 6 bytes. In the example, 22 bytes remain, 25 >
                        // 19, so 17 bytes go out and 33 are sent.
                        val dataSend = mtuSize - 4 - 2
                        nextSend = data.copyOfRange(dataTransmitted, dataTransmitted + dataSend)
                        indexList.add(nextSend)

                    }
                    dataTransmitted += nextSend.size
                }
            }
            indexList.forEachIndexed { index, value ->
                var commandFinal = byteArrayOf()
                // The timestamp keeps 13 bits of the clock, split into the high 6 bits and the low
                // 7 bits. For 0x0ABC (2748), the high part is 21 (0x15) and the low part is 0x3C,
                // giving a header byte of 0x95 and a timestamp byte of 0xBC.
                val initialTimestamp = (System.currentTimeMillis() and 0x1FFF)
                val timestampMsb = initialTimestamp shr 7 and 0x3F
                val timestampLsb = initialTimestamp and 0x7F
                // It is recomputed for each packet, so packets of one message can carry different
                // times. The first packet is header, timestamp, F0, then data.
                if (index == 0) {
                    val firstByteHeader =
                        timestampMsb or 0x80
                    val secondByteHeader =
                        timestampLsb or 0x80
                    commandFinal = byteArrayOf(firstByteHeader.toByte(), secondByteHeader.toByte(), 0xF0.toByte())

                    commandFinal += value
                    // When there is only one packet, it is also the end, so it closes with a
                    // timestamp and F7 here. The last-packet branch is never reached in that case.
                    if (indexList.size == 1) {
                        commandFinal += (timestampLsb or 0x80).toByte()
                        commandFinal += 0xF7.toByte()
                    }

                } else if (index == indexList.size - 1) {
                    // The last of several packets is header, data, timestamp and F7, giving 8
                    // bytes for the 5-byte chunk in the example.
                    commandFinal = byteArrayOf((timestampMsb or 0x80).toByte())
                    commandFinal += value
                    commandFinal += (timestampLsb or 0x80).toByte()
                    commandFinal += 0xF7.toByte()

                } else {
                    // Middle packets carry only the header byte before their data, continuing the
                    // open SysEx.
                    commandFinal = byteArrayOf((timestampMsb or 0x80).toByte())
                    commandFinal += value
                }
                // Each packet is written without response, in chunk order.
                writeCharacteristic(
                    peripheral,
                    UUID.fromString("03b80e5a-ede8-4b33-a751-6ce34ec4c700"),
                    UUID.fromString("7772e5db-3868-4112-a1a9-f2669d106bf3"),
                    commandFinal,
                    WriteType.WITHOUT_RESPONSE
                )
                Log.d(logTag, "Sent packet ${index + 1}/${indexList.size} : ${HexUtil.encodeHexWithSpaces(commandFinal)}")

            }
        }
    }

    /**
     * Silently skips the write when the characteristic is not found.
     */
    fun writeCharacteristic(
        peripheral: BlePeripheral,
        serviceUUID: UUID,
        characteristicUUID: UUID,
        payload: ByteArray,
        writeType: WriteType
    ) {
        val characteristic = peripheral.findCharacteristic(serviceUUID, characteristicUUID)

        characteristic?.let {
            peripheral.writeGattCharacteristic(it, payload, writeType)
        }
    }

    /**
     * Relays ConnectionManager events to every registered callback, except disconnects while
     * needsRefresh is set.
     */
    inner class PeripheralListener : ConnectionListener() {
        override fun onDisconnected(peripheral: BlePeripheral, status: ConnectionStatus) {
            log("Disconnected from peripheral ${peripheral.name}")
            if (needsRefresh) {
                handler.postDelayed(ReconnectTask(this@BleService, peripheral), retryDelayMs)
            } else {
                for (callback in callbacks) {
                    callback.onDisconnected(peripheral, status)
                }
            }
        }

        override fun onConnectFailed(peripheral: BlePeripheral, status: ConnectionStatus) {
            log("Failed to connect to peripheral ${peripheral.name}")
            for (callback in callbacks) {
                callback.onConnectionFailed(peripheral, status)
            }
        }

        override fun onScanResult(peripheral: BlePeripheral, scanResult: ScanResult) {
            callbacks.forEach {
                it.onScanResult(peripheral, scanResult)
            }
        }
    }

    /**
     * Receives GATT events for all peripherals and passes them on to the callbacks, with extra
     * handling for service discovery and SysEx reply collection.
     */
    inner class GattCallback : BaseGattCallback() {
        override fun onServicesDiscovered(peripheral: BlePeripheral) {
            log("On service discovered")
            val discoveredServices = peripheral.services.map { service -> service.uuid.toString() }
            // This is null when ScanManager has no device for the address or its scan record lists
            // no service UUIDs. Then neither comparison below is true, and callbacks are notified
            // normally.
            val deviceAdvServices = ScanManager.get().getDevice(peripheral.address)?.scanResult?.scanRecord?.serviceUuids?.map { serviceData -> serviceData.uuid.toString() }

            // The MIDI service is missing from either the discovered or the advertised services: refresh the GATT cache
            if ((discoveredServices.contains("03b80e5a-ede8-4b33-a751-6ce34ec4c700") && deviceAdvServices?.contains("03b80e5a-ede8-4b33-a751-6ce34ec4c700") == false) ||
                !discoveredServices.contains("03b80e5a-ede8-4b33-a751-6ce34ec4c700") && deviceAdvServices?.contains("03b80e5a-ede8-4b33-a751-6ce34ec4c700") == true) {
                    // A refresh happens when only one of the discovered and advertised lists
                    // contains the MIDI service, for example when it is discovered but not
                    // advertised.
                    needsRefresh = true

                    peripheral.gatt?.let { btGatt ->
                        try {
                            // refresh() is not part of the public BluetoothGatt API, so it is
                            // looked up by reflection. Any failure is logged, and the RefreshTask
                            // is still posted.
                            val refreshMethod = btGatt.javaClass.getMethod("refresh")
                            if (refreshMethod != null) {
                                refreshMethod.invoke(btGatt) as Boolean
                            }
                        } catch (e: Exception) {
                            BleLog.log(
                                Log.ERROR,
                                "i",
                                "could not invoke refresh method"
                            )
                        }
                    }
                    handler.postDelayed(RefreshTask(peripheral), retryDelayMs)

            } else {
                // Callbacks hear about discovery only when both lists agree about the MIDI
                // service.
                callbacks.forEach {
                    it.onServicesDiscovered(peripheral)
                }
            }
        }

        override fun onCharacteristicChanged(
            peripheral: BlePeripheral,
            value: ByteArray,
            characteristic: BluetoothGattCharacteristic,
            gattStatus: GattStatus
        ) {
            log("Received data: ${HexUtil.encodeHex(value)}")
            // Every notification reaches the callbacks raw, before any collection logic runs.
            callbacks.forEach {
                it.onCharacteristicChanged(peripheral, value, characteristic, gattStatus)
            }
            // The add is skipped when no list exists for this address, meaning sendSysex was never
            // called for it.
            if (collecting) {
                    pendingPackets[peripheral.address]?.add(value)
                }
            val lastPacket = pendingPackets[peripheral.address]?.lastOrNull()
            // A stored packet whose last byte is F7 marks the end of the SysEx reply being collected.
            if (collecting && lastPacket != null && HexUtil.encodeHex(lastPacket).endsWith("F7")) {
                // The flag is cleared before delivery. The collected packets stay in
                // pendingPackets until the next sendSysex for this address.
                collecting = false
                // The message is rebuilt separately for each callback. With no callbacks, only the
                // flag is reset.
                callbacks.forEach {
                    // Strips the BLE-MIDI header and timestamp bytes and joins the packets into one SysEx message
                    val dataClean =
                        pendingPackets[peripheral.address]?.fold(byteArrayOf()) { acc, bytes ->
                            val cleanedBytes = if (bytes.size > 2 && bytes[2] == 0xF0.toByte()) {
                                // A packet whose third byte is F0 is the start of the reply. It
                                // loses its header and timestamp but keeps the F0.
                                bytes.drop(2).toByteArray()
                            } else {
                                // Every other packet loses only its one header byte.
                                bytes.drop(1).toByteArray()
                            }
                            if (bytes.isNotEmpty() && bytes.last() == 0xF7.toByte()) {
                                // For the end packet, the trailing timestamp and F7 are cut and F7
                                // is appended again. For example, packets [h, t, F0, 01, 02] and
                                // [h, 03, t, F7] join into F0 01 02 03 F7.
                                acc + cleanedBytes.copyOfRange(0, cleanedBytes.size - 2) + byteArrayOf(0xF7.toByte())
                            } else {
                                acc + cleanedBytes
                            }
                        }
                    // The !! holds, because a non-null lastPacket means the list for this address
                    // exists.
                    it.onMessageReceived(peripheral, dataClean!!)
                }
            }
        }

        /**
         * The new MTU value is only logged. Callbacks receive the peripheral and the status.
         */
        override fun onMtuChanged(peripheral: BlePeripheral, mtu: Int, gattStatus: GattStatus) {
            log("MTU change to $mtu")
            callbacks.forEach {
                it.onMtuChanged(peripheral, gattStatus)
            }
        }

        override fun onNotificationChanged(
            peripheral: BlePeripheral,
            characteristic: BluetoothGattCharacteristic,
            gattStatus: GattStatus
        ) {
            val sb = StringBuilder("Characteristic notification ")
                .append(characteristic.uuid)
                .append(' ')

            // The text says "enable" for every notification change. Only the status decides
            // between succeeded and failed.
            if (gattStatus == GattStatus.SUCCESS) {
                sb.append("enable succeeded")
            } else {
                sb.append("enable failed")
            }

            log(sb.toString())
            callbacks.forEach {
                it.onNotificationStateUpdate(peripheral, characteristic, gattStatus)
            }
        }

        /**
         * Writes are only logged and are not forwarded to callbacks.
         */
        override fun onCharacteristicWrite(
            peripheral: BlePeripheral,
            value: ByteArray,
            characteristic: BluetoothGattCharacteristic,
            gattStatus: GattStatus
        ) {
            log("Write data: ${HexUtil.encodeHex(value)} into characteristic ${characteristic.uuid}")
        }
    }

    /**
     * The companion is a SingletonHolder built from the BleService constructor.
     */
    companion object : SingletonHolder<BleService>(::BleService)
}
