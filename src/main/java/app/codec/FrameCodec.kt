package app.codec

import app.protocol.Frame
import app.protocol.HexUtil
import sysex.putSysexHeader

/**
 * Vendor sysex frames: F0, 4 vendor bytes, device id, command, payload, checksum (7-bit sum of the
 * command and payload), F7. Replies add a code and a result byte after the command. Register,
 * status and action codes are 1-based; the wire byte is code - 1.
 */
object FrameCodec {
    const val STATUS = 1
    const val READ_REGISTER = 2
    const val WRITE_REGISTER = 3
    const val ACTION = 4

    @JvmStatic
    fun buildMessage(deviceId: Byte, command: Byte, payload: ByteArray?, length: Byte): ByteArray {
        val n = length.toInt()
        val buf = ByteArray(n + 9)
        putSysexHeader(deviceId, buf)
        buf[6] = command
        payload?.copyInto(buf, 7, 0, n)
        buf[n + 7] = (buf.copyOfRange(6, n + 7).sum() and 0x7F).toByte()
        buf[n + 8] = 0xF7.toByte()
        return buf
    }

    private fun build(deviceId: Byte, command: Int, body: ByteArray) =
        buildMessage(deviceId, command.toByte(), body, body.size.toByte())

    /** A count byte, then each value as low and high nibble. */
    @JvmStatic
    fun nibbles(values: IntArray) = byteArrayOf(values.size.toByte()) +
        values.flatMap { listOf((it and 0xF).toByte(), (it shr 4 and 0xF).toByte()) }

    @JvmStatic
    fun buildRequest(deviceId: Byte, code: Int) = build(deviceId, STATUS, byteArrayOf((code - 1).toByte()))

    @JvmStatic
    fun buildReadRegister(deviceId: Byte, code: Int) = build(deviceId, READ_REGISTER, byteArrayOf((code - 1).toByte()))

    /** [register] is the wire index. */
    @JvmStatic
    fun buildWriteRegister(deviceId: Byte, register: Int, values: IntArray) =
        build(deviceId, WRITE_REGISTER, byteArrayOf(register.toByte()) + nibbles(values))

    @JvmStatic
    fun buildCommand(deviceId: Byte, code: Int, value: Byte) = buildWriteRegister(deviceId, code - 1, intArrayOf(value.toInt()))

    @JvmStatic
    fun buildActionCommand(deviceId: Byte, payload: ByteArray?, action: Int) = build(
        deviceId, ACTION,
        byteArrayOf((action - 1).toByte()) + (payload?.let { p -> nibbles(IntArray(p.size) { p[it].toInt() }) } ?: ByteArray(0))
    )

    /** Null when [hex] is not a reply frame; Fail for a non-zero result or an unknown command. */
    @JvmStatic
    fun parse(hex: String): Frame? {
        val b = HexUtil.decodeHex(hex)
        if (b.size < 11 || b[0] != 0xF0.toByte() || b[b.size - 1] != 0xF7.toByte()) return null
        if (b[8] != 0.toByte()) return Frame.Fail(b, b[8])
        val code = b[7] + 1
        val data = b.copyOfRange(9, b.size - 2)
        return when (b[6].toInt() and 0x0F) {
            STATUS -> Frame.ReadStatus(code, data)
            READ_REGISTER -> Frame.ReadRegister(code, decodeValue(data))
            WRITE_REGISTER -> Frame.WriteRegister(code, decodeValue(data))
            ACTION -> Frame.Command(code)
            else -> Frame.Fail(b, null)
        }
    }

    /** Inverse of [nibbles]. */
    @JvmStatic
    fun decodeValue(data: ByteArray): ByteArray {
        val n = if (data.isEmpty()) 0 else minOf(data[0].toInt(), (data.size - 1) / 2)
        return ByteArray(n) { ((data[2 * it + 1].toInt() and 0xF) or (data[2 * it + 2].toInt() shl 4)).toByte() }
    }

    /** Little-endian nibbles to an int. */
    @JvmStatic
    fun combineBytes(nibbles: ByteArray) = nibbles.foldIndexed(0) { i, acc, b -> acc or ((b.toInt() and 0xF) shl 4 * i) }

    /** Nibble pairs (low, high) to text, up to the first NUL. */
    @JvmStatic
    fun toText(bytes: ByteArray) = String(decodeValue(byteArrayOf((bytes.size / 2).toByte()) + bytes).takeWhile { it != 0.toByte() }.toByteArray())
}
