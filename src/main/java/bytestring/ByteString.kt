package bytestring

import java.security.MessageDigest
import java.util.Base64
import util.SegmentUtils

/** An immutable run of bytes held in [data]. */
open class ByteString(@JvmField val data: ByteArray) {
    /** Cached hash code; 0 until computed. */
    var cachedHashCode = 0

    open val size: Int get() = data.size

    open fun internalArray(): ByteArray = data.copyOf()

    open fun internalGet(pos: Int): Byte = data[pos]

    open fun digest(algorithm: String) = ByteString(MessageDigest.getInstance(algorithm).digest(data))

    open fun base64(): String = Base64.getEncoder().encodeToString(data)

    open fun hex(): String = data.joinToString("") { "%02x".format(it) }

    /** ASCII upper-case letters made lower-case. */
    open fun toAsciiLowercase() = ByteString(ByteArray(size) { data[it].let { b -> if (b in 65..90) (b + 32).toByte() else b } })

    open fun rangeEquals(offset: Int, other: ByteArray, otherOffset: Int, byteCount: Int) =
        offset >= 0 && offset <= size - byteCount && otherOffset >= 0 && otherOffset <= other.size - byteCount &&
            SegmentUtils.arrayRangeEquals(data, offset, other, otherOffset, byteCount)

    open fun rangeEquals(other: ByteString, byteCount: Int) = other.rangeEquals(0, data, 0, byteCount)

    /** Appends the first [byteCount] bytes to [buffer], sharing this array. */
    open fun write(buffer: Buffer, byteCount: Int) =
        SegmentedByteString(arrayOf(data), intArrayOf(byteCount, 0)).write(buffer, byteCount)

    override fun equals(other: Any?) =
        other === this || other is ByteString && other.size == size && other.rangeEquals(0, data, 0, size)

    override fun hashCode(): Int {
        if (cachedHashCode == 0) cachedHashCode = data.contentHashCode()
        return cachedHashCode
    }

    override fun toString() = "[size=$size hex=${hex()}]"

    companion object {
        @JvmField val EMPTY = ByteArray(0)
    }
}

/** Bytes held as a circular list of segments from [head]. */
class Buffer {
    @JvmField var head: Segment? = null
    @JvmField var size = 0L
}

class Segment(
    @JvmField val data: ByteArray,
    @JvmField var pos: Int,
    @JvmField var limit: Int,
    @JvmField var shared: Boolean,
    @JvmField var owner: Boolean
) {
    @JvmField var next: Segment? = null
    @JvmField var prev: Segment? = null

    /** Links [segment] in after this one and returns it. */
    fun push(segment: Segment): Segment {
        segment.prev = this
        segment.next = next
        next!!.prev = segment
        next = segment
        return segment
    }
}

open class Timeout
