package sysex

/** The 4 vendor bytes after F0; shared by every request and reply. */
private val VENDOR_HEADER = byteArrayOf(0x00, 0x21, 0x5A, 0x01)

/** Writes F0, the vendor bytes and the device id into buf[0..5]. */
fun putSysexHeader(deviceId: Byte, buf: ByteArray) {
    buf[0] = 0xF0.toByte()
    VENDOR_HEADER.copyInto(buf, 1)
    buf[5] = deviceId
}

/** A 32-bit word as one 4-bit group and four 7-bit groups, low first. */
fun Long.spacedMidiBytes() = byteArrayOf(
    (this and 0xF).toByte(),
    (this shr 4 and 0x7F).toByte(),
    (this shr 11 and 0x7F).toByte(),
    (this shr 18 and 0x7F).toByte(),
    (this shr 25 and 0x7F).toByte()
)
