/*
 * Drives an over-the-air firmware update of a BLE peripheral through GATT callbacks, which init
 * registers with BleService; start() is the entry point. A device showing both the MIDI service
 * and the ffd0 service first gets four register writes and an action command through a SysexQueue,
 * then a write of 1 to ffd1 and a dropped connection, after which the rescan picks a device
 * advertising ffc0. On a device with ffc0, an MTU request leads to notifications on ffc1, ffc2 and
 * ffc5, then the block size exchange, image header check, header write, start command, block
 * upload and enable command. Every write goes through sendCommand, which resends one pending
 * command until a notification arrives.
 */
package oad

import app.bluetooth.WriteType
import app.bluetooth.BleLog
import app.bluetooth.BlePeripheral as GattPeripheral
import app.bluetooth.ConnectionStatus
import app.bluetooth.GattStatus
import app.bluetooth.MtuRequest
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.le.ScanResult
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.scan.ScanManager
import ble.BlePeripheral
import ble.BleService
import ble.PeripheralCallback
import firmware.FirmwareFile
import app.codec.FrameCodec
import sysex.SysexMessage
import sysex.SysexQueue
import status.StatusText
import java.util.UUID
import kotlin.properties.Delegates

/**
 * Orchestrates OAD (Over-Air Download) firmware transfer to a BLE peripheral.
 *
 * As a [PeripheralCallback] it handles the GATT events of [bleDevice] to drive
 * the OAD protocol state machine.
 */
class OadTransfer(
    var bleDevice: BlePeripheral,
    val firmware: FirmwareFile,
    onStateChange: (UpdateState) -> Unit
) : PeripheralCallback() {

    /**
     * Queue for the sysex writes of setup steps 1 and 2; each message carries its success and
     * failure callbacks, and these drive advanceState.
     */
    private val requestQueue = SysexQueue()

    /**
     * Set by sendEnableImage so the enable command goes out only once, even though both the last
     * block request and status 14 reach it.
     */
    var enableSent = false
    /**
     * Block size from the device's opcode 1 reply; each block carries blockSize - 4 image bytes
     * after a 4-byte index, so values of 4 or less are rejected wherever it is used.
     */
    var blockSize = 0
    /**
     * Number of blocks the image needs, rounded up; set when the header is accepted on ffc1, and
     * used to bound block requests and to spot the last one.
     */
    var blockCount = 0L
    /**
     * The four bytes after the opcode in the opcode 16 reply; byte 0 selects which image id the
     * firmware must match.
     */
    var imageHeader: ByteArray? = null

    /**
     * Each assignment calls onStateChange, including repeats of an equal state; the initial value
     * is not reported.
     */
    private var currentState: UpdateState by Delegates.observable<UpdateState>(
        UpdateState.UpdateStateProgressing
    ) { _, _, newValue ->
        onStateChange(newValue)
    }

    // --- PeripheralCallback overrides ---

    override fun onCharacteristicChanged(
        peripheral: GattPeripheral,
        value: ByteArray,
        characteristic: BluetoothGattCharacteristic,
        status: GattStatus
    ) {
        super.onCharacteristicChanged(peripheral, value, characteristic, status)
        val uuid = characteristic.uuid
        val writeWithoutResponse = WriteType.WITHOUT_RESPONSE
        // A response arrived, so the pending command no longer needs retrying
        if (pending != null && retryflag) {
            // Any change on any characteristic counts as the response, and the retry count
            // restarts at zero for the next command.
            retryflag = false
            mHandler.removeCallbacks(retry)
            pending = null
            retrycounter = 0
        }
        // Notifications on ffc5 carry an opcode in byte 0 followed by its arguments; the branches
        // below handle opcodes 16, 1, 18, 4 and 3, and any other opcode is ignored.
        if (uuid.toString() == "f000ffc5-0451-4000-b000-000000000000") {
            val writeWithResponse = WriteType.WITH_RESPONSE
            val opcode = value[0].toInt()
            if (opcode == 16) {
                postProgress(14)
                // Copies value[1..4], so a reply shorter than five bytes would throw here.
                imageHeader = ByteArray(4)
                var i = 0
                while (i < 4) {
                    val next = i + 1
                    imageHeader!![i] = value[next]
                    i = next
                }
                val expected = firmware.header.imageId
                // Switches on the first header byte, the chip type.
                val imageId = when (imageHeader!![0].toInt()) {
                    8 -> StatusText.imageIdType8
                    9, 11 -> StatusText.imageIdType9
                    13, 14 -> StatusText.imageIdType13
                    else -> ByteArray(8)
                }
                // Only the first 8 bytes of the image id are compared
                var ok = true
                // Compares all eight bytes without stopping at the first mismatch; both arrays
                // must hold at least eight, and the 8-byte fallback above keeps this true on the
                // device side.
                for (index in 0 until 8) {
                    if (expected[index] != imageId[index]) {
                        ok = false
                    }
                }
                if (ok) {
                    log("Check firmware OK")
                    log("Send header to device")
                    val fileHeader = firmware.header
                    // Builds the 22-byte header in this order: image id, BIM version, header
                    // version, image info, the image length as four bytes from StatusText.byteAt,
                    // then the software version. The copied pieces must fit in 22 bytes or
                    // arraycopy throws.
                    val data = ByteArray(22)
                    fileHeader.imageId.let { System.arraycopy(it, 0, data, 0, it.size) }
                    val bimPos = fileHeader.imageId.size
                    val headerVersionPos = bimPos + 1
                    data[bimPos] = fileHeader.bimVersion
                    val infoPos = headerVersionPos + 1
                    data[headerVersionPos] = fileHeader.headerVersion
                    fileHeader.imageInfo.let { System.arraycopy(it, 0, data, infoPos, it.size) }
                    var pos = infoPos + firmware.header.imageInfo.size
                    for (byteIndex in 0 until 4) {
                        data[pos] = StatusText.byteAt(fileHeader.imageLength, byteIndex)
                        pos++
                    }
                    fileHeader.softwareVersion.let { System.arraycopy(it, 0, data, pos, it.size) }
                    // Written with response to ffc1; the device's ffc1 notification decides
                    // whether the start command follows.
                    sendCommand(
                        "f000ffc1-0451-4000-b000-000000000000",
                        data,
                        writeWithResponse
                    )
                    postProgress(17)
                } else {
                    reportError(13)
                }
            } else if (opcode == 1 && value.size >= 3) {
                // Opcode 1 is the reply to the command sent from onNotificationStateUpdate, and
                // bytes 1 and 2 give the block size. A usable size leads to sending opcode 16,
                // whose reply carries the image header handled above.
                postProgress(16)
                blockSize = StatusText.bytesToInt(value[2], value[1])
                if (blockSize <= 4) {
                    reportError(22)
                    return
                }
                postProgress(15)
                sendCommand(
                    "f000ffc5-0451-4000-b000-000000000000",
                    byteArrayOf(16),
                    writeWithoutResponse
                )
            } else if (opcode == 18) {
                // A block request needs at least six bytes with status 0 in byte 1; bytes 2 to 5
                // hold the requested index.
                if (value.size >= 6 && value[1].toInt() == 0) {
                    val blockIndex = StatusText.bytesToLong(value[5], value[4], value[3], value[2])
                    // Index blockCount itself is allowed, because it marks that every block has
                    // been sent.
                    if (blockIndex < 0 || blockIndex > blockCount || blockSize <= 4) {
                        reportError(22)
                        log("Transfer failed")
                        return
                    }
                    val blockNumber = blockIndex.toInt()
                    log("Send block $blockNumber")
                    // Shortens the last block to the bytes left. Example: a 1000-byte image with
                    // blockSize 244 has 240-byte chunks and blockCount 5. For index 4, 1000 - 960
                    // = 40 is less than 240, so chunkSize becomes 40 and the packet is 44 bytes.
                    var chunkSize = blockSize - 4
                    val fileSize = firmware.image.size.toLong()
                    val chunkSizeLong = chunkSize.toLong()
                    if (fileSize - (blockIndex * chunkSizeLong) < chunkSizeLong) {
                        chunkSize = firmware.image.size - (chunkSize * blockNumber)
                    }
                    // For the same image, a request for index 5 equals blockCount, so no data is
                    // sent and the enable command goes out instead.
                    if (blockIndex == blockCount) {
                        postProgress(23)
                        sendEnableImage()
                    } else {
                        // The packet is the 4-byte index from StatusText.byteAt followed by the
                        // chunk taken at offset blockIndex * (blockSize - 4).
                        val packet = ByteArray(chunkSize + 4)
                        for (byteIndex in 0 until 4) {
                            packet[byteIndex] = StatusText.byteAt(blockIndex, byteIndex)
                        }
                        System.arraycopy(firmware.image, (blockIndex * chunkSizeLong).toInt(), packet, 4, chunkSize)
                        sendCommand(
                            "f000ffc2-0451-4000-b000-000000000000",
                            packet,
                            writeWithResponse
                        )
                        log("Sending ${(blockIndex.toFloat() / blockCount.toFloat()) * 100.0f}% of block $blockNumber")
                        // The percentage is blockIndex / blockCount; index 2 of 5 reports 40.
                        postEvent(
                            UpdateState.UpdateStateDownloading(
                                ((blockIndex.toFloat() / blockCount.toFloat()) * 100.0f).toInt(),
                                21
                            )
                        )
                    }
                } else if (value[1].toInt() == 14) {
                    // Status 14 in a block reply is treated as a complete image and reaches the
                    // same enable step as the final index.
                    log("Transfer image OK")
                    sendEnableImage()
                    postProgress(23)
                } else {
                    reportError(22)
                    log("Transfer failed")
                }
            } else if (opcode == 4) {
                // Status 0 ends the update. The flag keeps onDisconnected from setting
                // reconnectflag, and scanning is turned back on.
                if (value[1].toInt() == 0) {
                    postEvent(UpdateState.UpdateStateDownloading(100, 25))
                    transferDone = true
                    ScanManager.HOLDER.get().scanning = true
                    log("TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientCompleteFeedbackOK")
                }
            } else if (opcode == 3) {
                // Opcode 3 echoes the start command and is only logged.
                log("TI_OAD_CONTROL_POINT_CMD_START_OAD_PROCESS")
            }
        } else if (uuid.toString() == "f000ffc1-0451-4000-b000-000000000000") {
            // Status 0 on ffc1 accepts the header written above; the block count is computed here
            // and the start command (3) is sent to ffc5. Example: 1000 bytes with blockSize 244
            // gives 1000 / 240 = 4 full blocks with 40 bytes left, so blockCount is 5. The
            // blockSize check keeps the division from running on a zero or negative payload.
            if (value[0].toInt() == 0 && blockSize > 4) {
                postProgress(18)
                log("Send start OAD process command")
                postProgress(20)
                val startCommand = byteArrayOf(3)
                val imageSize = firmware.image.size
                val payloadSize = blockSize - 4
                blockCount = (imageSize / payloadSize).toLong()
                if (firmware.image.size - (blockCount * payloadSize) > 0) {
                    blockCount++
                }
                sendCommand(
                    "f000ffc5-0451-4000-b000-000000000000",
                    startCommand,
                    writeWithoutResponse
                )
            } else {
                // Any other status, or a header answer before a usable block size, fails the
                // update.
                reportError(19)
            }
        }
    }

    override fun onDisconnected(peripheral: GattPeripheral, status: ConnectionStatus) {
        System.out.print("Device disconnected")
        // Clears the device list so that onScanResult matches only devices seen after this
        // disconnect.
        ScanManager.HOLDER.get().clearDevices()
        // Looks up BluetoothDevice's removeBond method by reflection and invokes it; a missing
        // method, a failed call or a non-Boolean result all end in the catch, which only logs.
        val device = bleDevice.scanResult.device
        try {
            val removeBond = device.javaClass.getMethod("removeBond").invoke(device)
            Log.i(
                "OTTO",
                if (removeBond as Boolean) "Successfully removed bond" else "ERROR: could not remove bond"
            )
        } catch (e: Exception) {
            Log.e("OTTO", "ERROR: could not remove bond")
            e.printStackTrace()
        }
        // Unless opcode 4 finished the update, the next onScanResult looks for a device to
        // reconnect to.
        if (!transferDone) {
            reconnectflag = true
        }
    }

    override fun onConnectionFailed(peripheral: GattPeripheral, status: ConnectionStatus) {
        // Retries the connection at once with no count, so reconnecting continues for as long as
        // failures are reported.
        BleService.get().connect(peripheral)
    }

    override fun onNotificationStateUpdate(
        peripheral: GattPeripheral,
        characteristic: BluetoothGattCharacteristic,
        status: GattStatus
    ) {
        // discovering blocks repeated notification events from restarting the sequence until
        // onMtuChanged clears it.
        if (discovering) return
        // Starts true so that characteristics which are not found do not block the step; only the
        // ones found must be notifying.
        var result = true
        val identifyCharacteristic = bleDevice.peripheral.findCharacteristic(
            UUID.fromString("f000ffc0-0451-4000-b000-000000000000"),
            UUID.fromString("f000ffc1-0451-4000-b000-000000000000")
        )
        if (identifyCharacteristic != null) result = peripheral.isNotifying(identifyCharacteristic)
        val blockCharacteristic = bleDevice.peripheral.findCharacteristic(
            UUID.fromString("f000ffc0-0451-4000-b000-000000000000"),
            UUID.fromString("f000ffc2-0451-4000-b000-000000000000")
        )
        if (blockCharacteristic != null) result = result and peripheral.isNotifying(blockCharacteristic)
        val controlCharacteristic = bleDevice.peripheral.findCharacteristic(
            UUID.fromString("f000ffc0-0451-4000-b000-000000000000"),
            UUID.fromString("f000ffc5-0451-4000-b000-000000000000")
        )
        if (controlCharacteristic != null) result = result and peripheral.isNotifying(controlCharacteristic)
        // When all found characteristics are notifying, sends opcode 1 to ffc5, and the reply to
        // it carries the block size.
        if (result) {
            discovering = true
            postProgress(15)
            sendCommand(
                "f000ffc5-0451-4000-b000-000000000000",
                byteArrayOf(1),
                WriteType.WITHOUT_RESPONSE
            )
        }
    }

    /**
     * Ignores its own arguments and searches the whole live result list from ScanManager; it does
     * nothing unless a disconnect set reconnectflag.
     */
    override fun onScanResult(peripheral: GattPeripheral, scanResult: ScanResult) {
        var betterDevice: BlePeripheral? = null
        if (reconnectflag) {
            val deviceList = ScanManager.HOLDER.get().liveResults.value
            if (deviceList != null) {
                for (d in deviceList) {
                    if (searchByService) {
                        // 1 = MIDI service, 2 = OAD service, 3 = neither
                        val record = d.scanResult.scanRecord
                        // A device with no advertised service list gets priority 3, so it is
                        // skipped along with priority 1.
                        val serviceUuids = record?.serviceUuids
                        val priority = when {
                            serviceUuids == null -> 3
                            serviceUuids.any { p -> p.uuid.toString() == "03b80e5a-ede8-4b33-a751-6ce34ec4c700" } -> 1
                            serviceUuids.any { p -> p.uuid.toString() == "BLE MIDI" } -> 1
                            serviceUuids.any { p -> p.uuid.toString() == "f000ffc0-0451-4000-b000-000000000000" } -> 2
                            serviceUuids.any { p -> p.uuid.toString() == "FFC0" } -> 2
                            else -> 3
                        }
                        // Takes the first listed device of priority 2, meaning one that advertises
                        // the OAD service.
                        if (priority == 2) { betterDevice = d; break }
                    } else if (d.peripheral.address == bleDevice.peripheral.address) { betterDevice = d; break }
                }
            }
        }
        // Clearing the flag means later scan results are ignored until the next disconnect sets it
        // again.
        if (betterDevice != null) {
            reconnectflag = false
            // Later characteristic lookups and all writes now go to this peripheral.
            bleDevice = betterDevice!!
            ensureConnected()
        }
    }

    /**
     * Clears the guard set by onNotificationStateUpdate, then turns on notifications for ffc1,
     * ffc2 and ffc5; each resulting notification-state event reruns the check that sends opcode 1.
     */
    override fun onMtuChanged(peripheral: GattPeripheral, status: GattStatus) {
        discovering = false
        val identifyCharacteristic = bleDevice.peripheral.findCharacteristic(
            UUID.fromString("f000ffc0-0451-4000-b000-000000000000"),
            UUID.fromString("f000ffc1-0451-4000-b000-000000000000")
        )
        if (identifyCharacteristic != null) bleDevice.peripheral.setNotify(identifyCharacteristic)
        val blockCharacteristic = bleDevice.peripheral.findCharacteristic(
            UUID.fromString("f000ffc0-0451-4000-b000-000000000000"),
            UUID.fromString("f000ffc2-0451-4000-b000-000000000000")
        )
        if (blockCharacteristic != null) bleDevice.peripheral.setNotify(blockCharacteristic)
        val controlCharacteristic = bleDevice.peripheral.findCharacteristic(
            UUID.fromString("f000ffc0-0451-4000-b000-000000000000"),
            UUID.fromString("f000ffc5-0451-4000-b000-000000000000")
        )
        if (controlCharacteristic != null) bleDevice.peripheral.setNotify(controlCharacteristic)
    }

    /**
     * Chooses the path from the services. MIDI with ffd0 starts the setup steps, MIDI without ffd0
     * is reported as unrecognized, and ffc0 without MIDI starts the transfer with an MTU request.
     * A device with none of these gets no event.
     */
    override fun onServicesDiscovered(peripheral: GattPeripheral) {
        var midiFlag = false
        var ffd0Flag = false
        var ffc0Flag = false
        for (service in peripheral.services) {
            if ("f000ffd0-0451-4000-b000-000000000000" == service.uuid.toString()) ffd0Flag = true
            if ("f000ffc0-0451-4000-b000-000000000000" == service.uuid.toString()) ffc0Flag = true
            if ("03b80e5a-ede8-4b33-a751-6ce34ec4c700" == service.uuid.toString()) midiFlag = true
        }
        if (midiFlag && ffd0Flag) {
            step = 1
            advanceState()
        } else if (midiFlag) {
            postEvent(UpdateState.UpdateStateUnrecognized)
        } else if (ffc0Flag) {
            if (peripheral.isDisconnected()) {
                BleLog.log(Log.ERROR, "i", "peripheral not connected")
            } else {
                peripheral.enqueue(MtuRequest(peripheral))
            }
        }
    }

    // --- State machine ---

    // Current setup step: 0 = none, otherwise 1..3 as handled by advanceState()
    var step = 0
    /**
     * Counters for the four register writes of step 1; they are reset before each batch, so step 2
     * starts once, when the sum reaches 4.
     */
    var writesAnswered = 0
    var writesFailed = 0
    /**
     * The last command handed to sendCommand; it stays non-null while it waits for a notification.
     */
    var pending: PendingCommand? = null

    private fun advanceState() {
        val current = step
        // Step 0 maps to -1, which does nothing, like any value other than 1, 2 or 3.
        val srcStep = if (current == 0) -1 else current
        if (srcStep == 1) {
            val number = bleDevice.productCode()
            // Without a product code the chain stops here and no later step runs.
            if (number != null) {
                val deviceId = number.toByte()
                writesAnswered = 0
                writesFailed = 0
                // Writes registers 7 to 10, each with six values of 255, addressed to the product
                // code as the device id.
                for (i in 0 until 4) {
                    val index = i + 7
                    val values = IntArray(6) { 255 }
                    val message = FrameCodec.buildWriteRegister(deviceId, index, values)
                    // Step 2 starts once all four messages were answered or timed out
                    requestQueue.enqueue(SysexMessage(message, bleDevice, { _: ByteArray ->
                        writesAnswered++
                        if (writesFailed + writesAnswered == 4) {
                            step = 2
                            advanceState()
                        }
                    }, {
                        writesFailed++
                        if (writesFailed + writesAnswered == 4) {
                            step = 2
                            advanceState()
                        }
                    }))
                }
            }
        } else if (srcStep != 2) {
            if (srcStep == 3) {
                postProgress(9)
                // Makes onScanResult choose a device by advertised service rather than by matching
                // the address against the current peripheral.
                searchByService = true
                // Writes 1 to ffd1, then cancels the connection 1.5 s later on the main thread.
                // With searchByService set, a reconnect after the disconnect goes to a device
                // advertising ffc0.
                val characteristic = bleDevice.peripheral.findCharacteristic(
                    UUID.fromString("f000ffd0-0451-4000-b000-000000000000"),
                    UUID.fromString("f000ffd1-0451-4000-b000-000000000000")
                )
                if (characteristic != null) {
                    bleDevice.peripheral.writeGattCharacteristic(
                        characteristic,
                        byteArrayOf(1),
                        WriteType.WITH_RESPONSE
                    )
                }
                mHandler.postDelayed(
                    {
                        BleService.get().cancelConnection(bleDevice.peripheral)
                    },
                    1500L
                )
            }
        } else {
            // Step 2 sends one action command, and both success and failure move to step 3.
            val number = bleDevice.productCode()
            if (number != null) {
                val dest = FrameCodec.buildActionCommand(number.toByte(), null, 4)
                requestQueue.enqueue(SysexMessage(dest, bleDevice, { _: ByteArray ->
                    step = 3
                    advanceState()
                }, {
                    step = 3
                    advanceState()
                }))
            }
        }
    }

    // --- Helpers ---

    fun start() = ensureConnected()

    /**
     * If the peripheral is already connected, onServicesDiscovered runs at once; otherwise
     * BleService is asked to connect.
     */
    private fun ensureConnected() {
        val service = BleService.get()
        val device = bleDevice.peripheral
        val map = service.connectionManager.connectedPeripherals
        if (ArrayList(map.values).contains(device)) {
            onServicesDiscovered(bleDevice.peripheral)
        } else {
            service.connect(bleDevice.peripheral)
            postProgress(6)
        }
    }

    /**
     * Sends opcode 4 without response; a reply with status 0 marks the transfer done.
     */
    fun sendEnableImage() {
        if (!enableSent) {
            postProgress(24)
            log("Send OAD enable image")
            sendCommand(
                "f000ffc5-0451-4000-b000-000000000000",
                byteArrayOf(4),
                WriteType.WITHOUT_RESPONSE
            )
            enableSent = true
        }
    }

    /**
     * Turns the numeric code into text through StatusText and fails the update with it.
     */
    private fun reportError(code: Int) {
        postEvent(UpdateState.UpdateStateFailed(StatusText.errorMessage(code)))
    }

    private fun postEvent(event: UpdateState) {
        currentState = event
    }

    /**
     * A progress event with no percentage, only a status code.
     */
    private fun postProgress(code: Int) {
        postEvent(UpdateState.UpdateStateDownloading(null, code))
    }

    private fun log(message: String?) {
        if (message != null) Log.d("oadhost", message)
    }

    // Re-sends the pending command until a response arrives
    val retry = Runnable { retryCommand() }
    /**
     * Counts the sends of the pending command. It carries over between commands until a response
     * or the give-up resets it.
     */
    var retrycounter = 0
    var transferDone = false
    /**
     * Sets how onScanResult matches a device: by advertised service when true, otherwise by the
     * address of bleDevice.
     */
    var searchByService = false
    var reconnectflag = false
    /**
     * Runs the retry and the delayed cancel on the main looper.
     */
    private val mHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Set when opcode 1 is sent and cleared in onMtuChanged, so repeated notification-state events
     * send it only once per MTU change.
     */
    var discovering = false

    /**
     * Replaces any pending command, so only the newest one is retried.
     */
    fun sendCommand(characteristic: String, data: ByteArray, type: WriteType) {
        pending = PendingCommand(characteristic, data, type)
        retryCommand()
    }

    /**
     * Each call first cancels the scheduled retry. A command is sent up to ten times, 500 ms
     * apart, with no notification between sends. The next call then clears it and cancels the
     * connection.
     */
    fun retryCommand() {
        val command = pending ?: return
        mHandler.removeCallbacks(retry)
        if (retrycounter == 10) {
            log("OTTO - send command, FAILED")
            pending = null
            retrycounter = 0
            BleService.get()
                .cancelConnection(bleDevice.peripheral)
        } else {
            // Schedules the next attempt before writing, so a write that gets no notification
            // within 500 ms is sent again.
            retrycounter++
            mHandler.postDelayed(retry, 500L)
            retryflag = true
            log("OTTO - send command, retrycounter = $retrycounter")
            val bleService = BleService.get()
            val peripheral = bleDevice.peripheral
            val serviceUuid = UUID.fromString("f000ffc0-0451-4000-b000-000000000000")
            // All commands go to the ffc0 service, and only the characteristic varies.
            val characteristicUuid = UUID.fromString(command.characteristicUUID)
            bleService.writeCharacteristic(peripheral, serviceUuid, characteristicUuid, command.data, command.writeType)
        }
    }

    /**
     * Marks that a retry is scheduled; the notification handler cancels the retry only when this
     * flag is set and pending is non-null.
     */
    var retryflag = false

    /**
     * Registers this object for BleService callbacks as soon as it is built. The property
     * initializers above run first, so mHandler and retry already exist.
     */
    init {
        BleService.get().addCallback(callback = this)
    }
}
