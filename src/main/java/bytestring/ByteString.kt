package bytestring

import java.security.MessageDigest
import java.util.Base64
import util.SegmentUtils

/** An immutable run of bytes held in [data]. */
open class ByteString(@JvmField val data: ByteArray) {
    /** Cached hash code; 0 until computed. */
    var m = 0

    open val size: Int get() = data.size

    open fun h(): ByteArray = data.copyOf()

    open fun i(i: Int): Byte = data[i]

    open fun e(algorithm: String) = ByteString(MessageDigest.getInstance(algorithm).digest(data))

    open fun d(): String = Base64.getEncoder().encodeToString(data)

    open fun g(): String = data.joinToString("") { "%02x".format(it) }

    /** ASCII upper-case letters made lower-case. */
    open fun m() = ByteString(ByteArray(size) { data[it].let { b -> if (b in 65..90) (b + 32).toByte() else b } })

    open fun rangeEquals(offset: Int, other: ByteArray, otherOffset: Int, byteCount: Int) =
        offset >= 0 && offset <= size - byteCount && otherOffset >= 0 && otherOffset <= other.size - byteCount &&
            SegmentUtils.arrayRangeEquals(data, offset, other, otherOffset, byteCount)

    open fun k(other: ByteString, byteCount: Int) = other.rangeEquals(0, data, 0, byteCount)

    /** Appends the first [byteCount] bytes to [buffer], sharing this array. */
    open fun o(buffer: Buffer, byteCount: Int) =
        SegmentedByteString(arrayOf(data), intArrayOf(byteCount, 0)).o(buffer, byteCount)

    override fun equals(other: Any?) =
        other === this || other is ByteString && other.size == size && other.rangeEquals(0, data, 0, size)

    override fun hashCode(): Int {
        if (m == 0) m = data.contentHashCode()
        return m
    }

    override fun toString() = "[size=$size hex=${g()}]"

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
