/*
 * Checks the frame codec by encoding a register write and parsing hand-built replies for device id
 * 9, each holding a wire code and a result byte before its data.
 */
package app.codec

import app.protocol.Frame
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class FrameCodecTest {
    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02X".format(it) }

    /** A reply as the device sends it: command, wire code, result byte, data. */
    private fun reply(command: Int, code: Int, result: Int, data: ByteArray) =
        hex(FrameCodec.buildMessage(9, command.toByte(), byteArrayOf(code.toByte(), result.toByte()) + data, (data.size + 2).toByte()))

    @Test
    fun roundTrips() {
        // TX power (code 2) is register byte 1 on the wire; the value goes as count + nibbles.
        val request = FrameCodec.buildCommand(9, 2, 0x1F)
        assertEquals("F000215A0109" + "0301010F01" + "15" + "F7", hex(request))

        // The reply echoes request bytes 8 to 10 as its data; wire code 1 must map back to address
        // 2.
        val written = FrameCodec.parse(reply(3, 1, 0, request.copyOfRange(8, 11))) as Frame.WriteRegister
        assertEquals(2, written.address)
        assertArrayEquals(byteArrayOf(0x1F), written.value)

        val status = FrameCodec.parse(reply(1, 8, 0, byteArrayOf(1, 2, 0x20, 1, 0))) as Frame.ReadStatus
        assertEquals(9, status.address)
        // combineBytes of [1, 2] yields 0x21, so the first byte supplies the low nibble.
        assertEquals(0x21, FrameCodec.combineBytes(status.value.copyOfRange(0, 2)))
        assertEquals(4, (FrameCodec.parse(reply(4, 3, 0, ByteArray(0))) as Frame.Command).action)
        // copyOfRange(1, 9) drops the count in front and keeps eight nibbles, two per character of
        // 1.34.
        assertEquals("1.34", FrameCodec.toText(FrameCodec.nibbles("1.34".map { it.code }.toIntArray()).copyOfRange(1, 9)))
    }

    @Test
    fun nonZeroResultByteParsesAsFail() {
        // Result byte 5 must turn the reply into a failure carrying that same byte.
        val fail = FrameCodec.parse(reply(3, 1, 5, ByteArray(0))) as Frame.Fail
        assertEquals(5.toByte(), fail.errorCode)
    }
}
