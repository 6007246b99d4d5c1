/*
 * Runs a firmware upgrade and a USB status query over BLE sysex, as a ViewModel whose LiveData
 * state reports idle, status text, progress and completion. A caller sets stage and calls
 * advance(), which builds the message for that stage with buildSysex and sends it through
 * sendSysex. Each reply arrives through SysexListener; parseCmeSysex checks it, moves stage on and
 * calls advance() again. A status reply received while stage is not 10 sets stage 1, which starts
 * the start, confirm, set-address, load-LSBs, load-MSBs loop over 256-byte rows in three firmware
 * regions until readMemory finds no data and the finish command goes out. The fields stage,
 * address and region are shared by the parser, advance and buildSysex, and building the confirm
 * message resets address and region.
 */
package midi

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ble.PeripheralCallback
import ble.BleService
import app.buffer.BufferPool
import app.coroutines.FragmentUtils
import app.protocol.HexUtil
import ble.BlePeripheral
import com.zenvatra.widimaster.android.R
import sysex.putSysexHeader
import sysex.spacedMidiBytes

class MidiController : ViewModel() {

    /**
     * Observers see Idle from init, then STATUS text, PROGRESS percentages and Done as replies are
     * handled.
     */
    @JvmField val state = MutableLiveData<State>()
    /**
     * Gives the device id that buildSysex needs and the peripheral that sendSysex writes to; while
     * it is null, advance() sends nothing.
     */
    @JvmField var connection: BlePeripheral? = null

    /**
     * Gives the region sizes that end each region and scale progress, and the byte slots that
     * readMemory reads words from; when it is null, every size counts as 0.
     */
    @JvmField var firmware: BufferPool? = null

    // 1 start, 2 confirm, 5 set address, 6 load row LSBs, 7 load row MSBs and program,
    // 9 USB status request, 10 idle
    @JvmField var stage: Int = 10
    /**
     * Byte address of the current row. It is set to 486539264 when the confirm message is built,
     * grows by 256 per programmed row and jumps to the next region's base once a region is
     * complete.
     */
    private var address: Long = 0
    /**
     * Region that address lies in: 1 program flash, 2 boot flash, 3 config bits, matching the
     * slots readMemory picks. The value 4 marks that all three are written.
     */
    private var region: Int = 1
    /**
     * Main-looper handler, used only to schedule and cancel timeoutTask.
     */
    private val handler = Handler(Looper.getMainLooper())
    private inner class SysexListener : PeripheralCallback() {
        override fun onMessageReceived(peripheral: app.bluetooth.BlePeripheral, value: ByteArray) {
            // Any incoming message cancels the timeout posted by sendSysex, even one that is then
            // dropped as too short.
            handler.removeCallbacks(timeoutTask)
            // Skip messages shorter than an ICSP reply
            if (value.size < 11) {
                return
            }
            log(String.format("MidiController: Received sysex %s", HexUtil.encodeHexWithSpaces(value)))
            parseCmeSysex(value)
        }
    }

    private val sysexListener = SysexListener()

    init {
        state.value = State.Idle
        // Registered for the whole life of the ViewModel; onCleared removes the same listener
        // instance.
        BleService.get().addCallback(sysexListener)
    }

    /**
     * Pairs with the registration in init, so BleService stops calling this listener once the
     * ViewModel is cleared.
     */
    override fun onCleared() = BleService.get().removeCallback(sysexListener)

    /**
     * Checks one reply and moves stage on. Upgrade replies (any command id other than 1) carry the
     * code at byte 7, a byte at 8 that must be 0, a checksum at 9 and 0xF7 at 10. Status replies
     * (id 1) are at least 16 bytes, with the checksum at 14. Every rejected reply returns before
     * advance(), so nothing further is sent for it.
     */
    private fun parseCmeSysex(data: ByteArray) {
            val command_id = data[6].toInt() and 0x0F
            val cmd_code = data[7]
            if (command_id != 0x01) {
                // Drop unknown commands and messages without the end byte
                if (cmd_code >= 10 || data[10] != 0xf7.toByte()) {
                    return
                }

                // Validate checksum
                var checkSum: Byte = 0
                for (i in 6..8) {
                    // Seven-bit sum over bytes 6 to 8. For example, 5, 7 and 0 add to 12, so byte
                    // 9 must be 12; the and 0x7F keeps each partial sum within a sysex data byte.
                    checkSum = ((checkSum + data[i]) and 0x7F).toByte()
                }
                if (checkSum != data[9]) {
                    return
                }

                // A nonzero byte 8 drops the reply without advancing.
                if (data[8] != 0x00.toByte()) {
                    return
                }

                when {
                    cmd_code == 0x00.toByte() -> {
                        log("MidiController: parseCmeSysex SYSX_CMD_ICSP_PIC_START")
                        // Each reply code selects the next stage advance() will send: start leads
                        // to confirm, confirm to set address, set address to row LSBs, and LSBs to
                        // MSBs.
                        stage = 2
                    }
                    cmd_code == 0x01.toByte() -> {
                        log("MidiController: parseCmeSysex SYSX_CMD_ICSP_PIC_CONFIRM")
                        stage = 5
                    }
                    cmd_code == 0x05.toByte() -> {
                        log("MidiController: parseCmeSysex SYSX_CMD_ICSP_PIC_SET_ADDRESS")
                        stage = 6
                    }
                    cmd_code == 0x06.toByte() -> {
                        log("MidiController: parseCmeSysex SYSX_CMD_ICSP_PIC_LOAD_ROW_LSBS")
                        stage = 7
                    }
                    cmd_code == 0x07.toByte() -> {
                        log("MidiController: parseCmeSysex SYSX_CMD_ICSP_PIC_LOAD_ROW_MSBS_AND_PROGRAM")
                        // One programmed row covers 256 bytes: the LSB message carries 32 words
                        // read at address and the MSB message 32 words read at address + 128.
                        address += 256
                        // Move on to the next region once the current one is written;
                        // the upload stops after the last region
                        var nextChunk = true
                        when(region) {
                            1 -> {
                                // The sizes act as byte lengths of each region, so region 1 ends
                                // once 486539264 + programFlashSize is reached. With no firmware every
                                // size counts as 0 and each region ends after one row.
                                if (address - 486539264 >= (firmware?.programFlashSize ?: 0L)) {
                                    region = 2
                                    // Base address of the next region; stage 5 then sends it as a
                                    // set-address message.
                                    address = 532676608
                                }
                            }
                            2 -> {
                                if (address - 532676608 >= (firmware?.bootFlashSize ?: 0L)) {
                                    region = 3
                                    address = 532682496
                                }
                            }
                            3 -> {
                                if (address - 532682496 >= (firmware?.configBitsSize ?: 0L)) {
                                    region = 4
                                    address = 532683007
                                    // With nextChunk false, stage stays 7. advance() then asks
                                    // readMemory for address + 128, which lies outside every slot
                                    // range, gets 0 and sends the finish command instead of
                                    // another row.
                                    nextChunk = false
                                }
                            }
                        }
                        log(String.format("MidiController: increaseFwAddress %x", address.toInt()))
                        if (nextChunk) { stage = 5 }
                    }
                    cmd_code == 0x09.toByte() -> {
                        log("MidiController: parseCmeSysex SYSX_CMD_ICSP_PIC_FINISH")
                        // The finish reply returns before advance(), so no further message goes
                        // out.
                        state.value = State.Done
                        return
                    }
                    else -> return
                }
            } else {
                // For status request
                if (cmd_code != 0x08.toByte()) {
                    return
                }
                log("MidiController: parseCmeSysex SYSX_CMD_STATUS_USB_IC")

                // For status request returned data first verify the length and end byte
                if (data.size < 16 || data[15] != 0xf7.toByte()) {
                    return
                }

                // For status request returned data validate checksum
                var checkSum: Byte = 0
                for (i in 6..13) {
                    checkSum = ((checkSum + data[i]) and 0x7F).toByte()
                }
                if (checkSum != data[14]) {
                    return
                }

                var status: String

                // Parse status
                val usbid = ((data[9].toInt() and 0x0F) + (data[10].toInt() shl 4 and 0xF0)).toByte()
                if (usbid == 0x00.toByte()) {
                    status = FragmentUtils.getString(R.string.icsp_usb_status_unknown)?: ""
                } else {
                    // Built the same way from bytes 12 and 13, but formatted high nibble first, so
                    // 0x45 prints as 4 then 5.
                    val id = ((data[12].toInt() and 0x0F) + (data[13].toInt() shl 4 and 0xF0)).toByte()
                    // Bit 0x20 of byte 11 chooses attached or unattached, and bit 0x40 then
                    // chooses host or device.
                    if ((data[11].toInt() and 0x20) != 0) {
                        if ((data[11].toInt() and 0x40) != 0) {
                            // USB host detected
                            status = FragmentUtils.getString(R.string.icsp_usb_status_host_with_attached)?: ""
                            status = String.format(status, usbid.toInt() and 0x0F, usbid.toInt() shr 4 and 0x0F, id.toInt() shr 4 and 0x0F, id.toInt() and 0x0F)
                        } else {
                            // USB device detected
                            status = FragmentUtils.getString(R.string.icsp_usb_status_device_attached_to)?: ""
                            status = String.format(status, usbid.toInt() and 0x0F, usbid.toInt() shr 4 and 0x0F, id.toInt() shr 4 and 0x0F, id.toInt() and 0x0F)
                        }
                    } else {
                        // Disconnected
                        status = FragmentUtils.getString(R.string.icsp_usb_status_unattached)?: ""
                        status = String.format(status, usbid.toInt() and 0x0F, usbid.toInt() shr 4 and 0x0F)
                    }
                }
                state.value = State.STATUS(status)

                // Nothing more to do while no upgrade is in progress
                if (stage == 10) { return; }
                // A status reply seen during any stage other than 10 restarts the upgrade from the
                // start command, whatever step was in progress.
                stage = 1
            }

            // Cycle through the ICSP sysex sending process.
            advance()
    }

    /**
     * Builds and sends the message for the current stage. It does nothing when connection or its
     * productCode is null, or when stage has no case here, such as 10. Stages 6 and 7 fall back to
     * the finish command when readMemory returns 0, which happens once address lies outside all
     * firmware slots.
     */
    fun advance() {
        val deviceId = connection?.productCode()
        var midiToSend: ByteArray?

        deviceId?.let {
            when (stage) {
                1 ->
                    run {
                        midiToSend = buildSysex(
                            it,
                            5,
                            0,
                            null,
                            0
                        )
                    }
                2 ->
                    run {
                        midiToSend = buildSysex(
                            it,
                            5,
                            1,
                            null,
                            0
                        )
                    }
                // Stage 9 sends the status request with command 1; its reply sets stage 1, since
                // stage is then not 10.
                9 ->
                    run {
                        midiToSend = buildSysex(
                            it,
                            1,
                            8,
                            null,
                            0)
                    }
                5 ->
                    run {
                        // The confirm reply moved stage here; address was already reset by
                        // buildSysex when the confirm message was built at stage 2.
                        midiToSend = buildSysex(
                            it,
                            5,
                            5,
                            longArrayOf(address),
                            1
                        )
                    }
                6 ->
                    run {
                        // Zero-filled, so any word readMemory cannot read from the slot is sent as
                        // 0.
                        val memoryBlock = LongArray(32) { 0L }
                        val bytesRead = readMemory(address, memoryBlock)
                        if (bytesRead > 0) {
                            midiToSend = buildSysex(
                                it,
                                5,
                                6,
                                memoryBlock,
                                bytesRead.toByte()
                            )
                        } else {
                            val text = FragmentUtils.getString(R.string.icsp_state_finishing_upgrade)
                                ?: ""
                            state.value = State.STATUS(text)
                            midiToSend = buildSysex(
                                it,
                                5,
                                9,
                                null,
                                0
                            )
                        }
                    }
                7 ->
                    run {
                        val memoryBlock = LongArray(32) { 0L }
                        val bytesRead = readMemory(address + 128, memoryBlock)
                        if (bytesRead > 0) {
                            // At least 1, so an upgrade without firmware divides safely.
                            val total = maxOf(1L, (firmware?.programFlashSize ?: 0L) +
                                    (firmware?.bootFlashSize ?: 0L) +
                                    (firmware?.configBitsSize ?: 0L))

                            when (region) {
                                1 -> {
                                    // Progress counts the bytes of earlier regions plus the offset
                                    // inside this one. For example, in region 2 with programFlashSize
                                    // 1000 and total 2000, address 532676608 + 500 gives (500 +
                                    // 1000) * 100 / 2000 = 75.
                                    state.value = State.PROGRESS((((address - 486539264) * 100) / total).toInt())
                                    var text = FragmentUtils.getString(R.string.icsp_state_flash_at_address) ?: ""
                                    text = String.format(text, address.toInt())
                                    state.postValue(State.STATUS(text))
                                }
                                2 -> {
                                    // Adds the full program flash size to the offset inside boot
                                    // flash, so the percentage continues where region 1 stopped.
                                    val percent = (address + (firmware?.programFlashSize ?: 0L) - 532676608) * 100
                                    state.value = State.PROGRESS((percent / total).toInt())
                                    var text = FragmentUtils.getString(R.string.icsp_state_boot_at_address) ?: ""
                                    text = String.format(text, address.toInt())
                                    state.postValue(State.STATUS(text))
                                }
                                3 -> {
                                    // Offset inside config bits plus both earlier sizes. For
                                    // example, programFlashSize 1000, bootFlashSize 600, total
                                    // 2000 and address 532682496 + 200 give 1800 * 100 / 2000 =
                                    // 90.
                                    val percent = (address + (firmware?.programFlashSize ?: 0L) + (firmware?.bootFlashSize ?: 0L) - 532682496) * 100
                                    state.value = State.PROGRESS((percent / total).toInt())
                                    var text = FragmentUtils.getString(R.string.icsp_state_config_at_address) ?: ""
                                    text = String.format(text, address.toInt())
                                    state.postValue(State.STATUS(text))
                                }
                            }
                            midiToSend = buildSysex(
                                it,
                                5,
                                7,
                                memoryBlock,
                                bytesRead.toByte()
                            )
                        } else {
                            val text = FragmentUtils.getString(R.string.icsp_state_finishing_upgrade)
                                ?: ""
                            state.value = State.STATUS(text)
                            midiToSend = buildSysex(
                                it,
                                5,
                                9,
                                null,
                                0
                            )
                        }
                    }

                else -> return
            }
            // A null result from buildSysex is ignored by sendSysex.
            sendSysex(midiToSend)
        }
    }

    /**
     * Posts a 5000 ms timeout before writing; the next incoming message on the listener cancels
     * it. Nothing is written when connection or its peripheral is null, but the timeout is still
     * posted.
     */
    private fun sendSysex(bytes: ByteArray?) {
        if (bytes == null) return

        log(String.format("MidiController: Queue send %s", HexUtil.encodeHexWithSpaces(bytes)))
        handler.postDelayed(timeoutTask, 5000)

        connection?.peripheral?.let { BleService.get().sendSysex(it, bytes) }
    }

    /**
     * On expiry it only logs; stage stays the same and nothing is resent.
     */
    private val timeoutTask = Runnable {
        log("MidiController: Timeout, nothing to do !")
    }

    /**
     * Fills block with 32 little-endian 32-bit words read from address in the firmware slot whose
     * range holds it, and returns 32. When address is in no range, it returns 0 and leaves block
     * untouched.
     */
    private fun readMemory(address: Long, block: LongArray): Long
    {
        // Select the firmware slot that holds the given address
        val slot: BufferPool.Pointer<ByteArray>?
        val wordCount: Int
        val minAddress: Int

        // Ranges are tested config, then boot, then program. minAddress is the slot's base, so
        // address - minAddress is the byte offset into that slot.
        when {
            address >= 532682496 && address < 532683007 -> {
                slot = firmware?.configBits
                minAddress = 532682496
                wordCount = 511
            }
            address >= 532676608 && address < 532682495 -> {
                slot = firmware?.bootFlash
                minAddress = 532676608
                wordCount = 5887
            }
            address >= 486539264 && address < 486670335 -> {
                slot = firmware?.programFlash
                minAddress = 486539264
                wordCount = 32768
            }
            else -> return 0
        }

        val sizePerMessage = 32

        for (i in 0 until sizePerMessage) {
            // Prevent bleeding over between the memory regions
            if (address - minAddress + i * 4 >= wordCount * 4) {
                block[i] = 4294967296 - 1
                continue
            }

            var back: Long = 0

            // The byte at offset + 3 is the most significant, so bytes 0x11, 0x22, 0x33, 0x44 give
            // 0x44332211. When firmware, the slot or its array is null, block[i] keeps the value
            // the caller put there.
            slot?.pointee?.get((address + i * 4 + 3 - minAddress).toInt())?.let {
                back = (it.toLong() and 0xFF shl 24 and 0xFFFFFFFF) +
                        (slot?.pointee?.get((address + i * 4 + 2 - minAddress).toInt())!!.toLong() and 0xFF shl 16 and 0xFFFFFFFF) +
                        (slot?.pointee?.get((address + i * 4 + 1 - minAddress).toInt())!!.toLong() and 0xFF shl 8 and 0xFFFFFFFF) +
                        (slot?.pointee?.get((address + i * 4 - minAddress).toInt())!!.toLong() and 0xFF)

                block[i] = back
            }
        }

        // Always 32 here, even when some words were padded.
        return sizePerMessage.toLong()
    }

    /**
     * Builds one sysex message in a 256-byte buffer: command at byte 6, subcommand at 7, payload
     * from index 8, then the checksum and 0xF7. Only command 5 with subcommands 0, 1, 5, 6, 7 or
     * 9, and command 1 with subcommand 8, are built; anything else returns null.
     */
    private fun buildSysex(deviceId: Byte, command: Int, subCommand: Byte, block: LongArray?, blockSize: Byte): ByteArray? {
        if (command != 5 && command != 1) {
            return null
        }

        val messageBytes = ByteArray(256)

        for (i in 0..255) messageBytes[i] = 0x00

        // Write the sysex header for the device
        putSysexHeader(deviceId, messageBytes)

        // Only the low nibble of command is kept, matching the and 0x0F the parser applies to byte
        // 6 of replies.
        messageBytes[6] = (command and 0x0F).toByte()
        messageBytes[7] = subCommand
        var index = 8
        when (command) {
            5 ->
                when (subCommand.toInt()) {
                    0 ->
                        {
                            log("MidiController: prepareMidiSysexWithCommandId SYSX_CMD_ICSP_PIC_START")
                        }
                    1 ->
                        {
                            log("MidiController: prepareMidiSysexWithCommandId SYSX_CMD_ICSP_PIC_CONFIRM")
                            // Resetting here ties the start of the row loop to sending confirm, so
                            // confirm must be built before any set-address message.
                            address = 486539264
                            region = 1
                        }
                    5 ->
                        {
                            log("MidiController: prepareMidiSysexWithCommandId SYSX_CMD_ICSP_PIC_SET_ADDRESS")
                            // The address goes out as the first five bytes of spacedMidiBytes;
                            // block must be non-null for this subcommand.
                            val spaced = block!![0].spacedMidiBytes()
                            for (i in 0 until 5) {
                                messageBytes[index++] = spaced[i]
                            }
                        }
                    6 ->
                        {
                            log("MidiController: prepareMidiSysexWithCommandId SYSX_CMD_ICSP_PIC_LOAD_ROW_LSBS")
                            // Word count first, then five bytes per word. 32 words give 8 + 1 +
                            // 160 = 169 bytes before the checksum and 0xF7, 171 in all, which fits
                            // the 256-byte buffer.
                            messageBytes[index++] = blockSize
                            for (i in 0 until blockSize) {
                                val word = block!![i]
                                // One 4-bit group followed by four 7-bit groups
                                val spaced = byteArrayOf(
                                    (word and 0xF).toByte(),
                                    (word shr 4 and 0x7F).toByte(),
                                    (word shr 11 and 0x7F).toByte(),
                                    (word shr 18 and 0x7F).toByte(),
                                    (word shr 25 and 0x7F).toByte()
                                )
                                // Together the groups cover all 32 bits, each below 0x80;
                                // 0xFFFFFFFF is sent as 0x0F, 0x7F, 0x7F, 0x7F, 0x7F.
                                spaced.forEach { elem ->
                                    messageBytes[index++] = elem
                                }
                            }
                        }
                    7 ->
                        {
                            log("MidiController: prepareMidiSysexWithCommandId SYSX_CMD_ICSP_PIC_LOAD_ROW_MSBS_AND_PROGRAM")
                            messageBytes[index++] = blockSize
                            // Same layout as the LSB case; only the subcommand byte differs.
                            for (i in 0 until blockSize) {
                                val word = block!![i]
                                // One 4-bit group followed by four 7-bit groups
                                val spaced = byteArrayOf(
                                    (word and 0xF).toByte(),
                                    (word shr 4 and 0x7F).toByte(),
                                    (word shr 11 and 0x7F).toByte(),
                                    (word shr 18 and 0x7F).toByte(),
                                    (word shr 25 and 0x7F).toByte()
                                )
                                spaced.forEach { elem ->
                                    messageBytes[index++] = elem
                                }
                            }
                        }
                    9 ->
                        {
                            log("MidiController: prepareMidiSysexWithCommandId SYSX_CMD_ICSP_PIC_FINISH")
                        }
                    else -> return null
                }
            1 ->
                when (subCommand.toInt()) {
                    8 ->
                        {
                            log("MidiController: prepareMidiSysexWithCommandId SYSX_CMD_STATUS_USB_IC")
                        }
                    else -> return null
                }
            else -> return null
        }

        // Finally, calculate checksum of the message and add it
        var checksum: Byte = 0

        // Header and checksum bytes are not taken into account in the calculation
        var from = 6
        val to = index
        // Sums from byte 6 through the last payload byte. This is the same 7-bit sum the parser
        // checks on replies.
        for (i in from until to) {
            checksum = ((checksum + messageBytes[i]) and 0x7F).toByte()
        }
        messageBytes[index++] = checksum;
        messageBytes[index++] = 0xF7.toByte();

        // Returns only the used bytes; a message with no payload is 8 bytes plus the checksum and
        // 0xF7, 10 in all.
        return messageBytes.copyOfRange(0, index) // Grab the meaningful bytes
    }

    /**
     * Values published through state; STATUS and PROGRESS carry the text and percentage built in
     * parseCmeSysex and advance.
     */
    sealed class State {
        object Idle : State()
        data class STATUS(@JvmField val message: String) : State()
        data class PROGRESS(@JvmField val progress: Int) : State()
        object Done : State()
        data class ERROR(@JvmField val errorMessage: String) : State()
    }

    /**
     * Writes debug-level logcat output under the tag MidiController.
     */
    fun log(text: String) {
        Log.d("MidiController", text)
    }
}
