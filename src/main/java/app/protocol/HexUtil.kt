package app.protocol

internal object HexUtil {

    /**
     * An array of hex digit characters arranged in order so that the index of the character in the
     * array is its value in hex, i.e. the character at index `0xA` is `A`, the character at index
     * `0xD` is `D`.
     */
    @JvmField
    val HEX_DIGITS = "0123456789ABCDEF".toCharArray()

    @JvmStatic
    fun decodeHex(s: String): ByteArray {
        // Expects an even-length string of uppercase hex digits, two characters per byte: "0AFF"
        // gives bytes 0x0A, 0xFF.
        val ret = ByteArray(s.length / 2)
        for (i in 0 until s.length step 2) {
            ret[i shr 1] =
                ((HEX_DIGITS.indexOf(s[i]) shl 4) or HEX_DIGITS.indexOf(s[i + 1]))
                    .toByte()
        }
        return ret
    }

    @JvmStatic
    fun
        encodeHex(bytes: ByteArray): String
    {
        val buf = StringBuffer()
        // Masking with 0xF0 before shifting drops sign extension, so byte -1 becomes "FF" and not
        // an index error.
        bytes.forEach { value ->
            buf.append(HEX_DIGITS[(value.toInt() and 0xF0) ushr 4])
            buf.append(HEX_DIGITS[value.toInt() and 0x0F])
        }
        return buf.toString()
    }

    @JvmStatic
    fun encodeHexWithSpaces(bytes: ByteArray): String {
        val buf = StringBuffer()
        bytes.forEach { x ->
            buf.append(HEX_DIGITS[(x.toInt() and 0xF0) ushr 4])
            buf.append(HEX_DIGITS[x.toInt() and 0x0F])
            // Every byte, including the last, is followed by a space: {0x0A, 0xFF} gives "0A FF ".
            buf.append(" ")
        }
        return buf.toString()
    }

    /** 9 bytes of 7 bits, least significant first, to the 8 bytes of that 63-bit number, LSB first. */
    @JvmStatic
    fun sn_decode(bytes: ByteArray): ByteArray {
        var v = 0L
        bytes.forEachIndexed { i, b -> v = v or ((b.toLong() and 0x7F) shl 7 * i) }
        return ByteArray(8) { (v shr 8 * it).toByte() }
    }

    /** [sn_decode] with the bytes MSB first. */
    @JvmStatic
    fun sn_legacy_flash_decode(bytes: ByteArray) = sn_decode(bytes).reversedArray()
}
