/*
 * Presents bytes held in several arrays as one ByteString without joining them. Reads,
 * comparisons, hashing, digests and buffer writes walk the segments through the directory offsets.
 * Text conversions first flatten everything into a new array through toByteArray. For example, a
 * first segment of 4 bytes starting at position 2 and a second of 3 bytes starting at position 0
 * give directory [4, 7, 2, 0] and size 7.
 */
package bytestring

import java.security.MessageDigest
import kotlin.math.min
import util.SegmentUtils

/**
 * A byte string stored across several arrays. The first half of [directory] holds the cumulative
 * end offset of each segment, the second half the start position of each segment in its array.
 */
class SegmentedByteString(
    @Transient @JvmField val segments: Array<ByteArray>,
    @Transient @JvmField val directory: IntArray
) : ByteString(EMPTY) {

    /**
     * This is the last cumulative end. With no segments, it would index -1 and throw.
     */
    override val size get() = directory[segments.size - 1]

    fun toByteArray(): ByteArray {
        val result = ByteArray(size)

        var writeIndex = 0
        // This is the logical end of the previous segment, so segmentEnd - previousEnd is each
        // segment's length.
        var previousEnd = 0

        for (i in segments.indices) {
            val segmentBegin = directory[segments.size + i]
            val segmentEnd = directory[i]

            // In the example, this copies 4 bytes from the first array at 2, then 3 bytes from the
            // second array at 0.
            segments[i].copyInto(result, writeIndex, segmentBegin, segmentBegin + segmentEnd - previousEnd)

            writeIndex += segmentEnd - previousEnd
            previousEnd = segmentEnd
        }

        return result
    }

    fun toByteString(): ByteString {
        return ByteString(toByteArray())
    }

    override fun internalArray(): ByteArray = toByteArray()

    /**
     * Bounds are checked first. In the example, pos 5 lies in segment 1, whose logical offset is 4
     * and array start is 0, so the byte is segments[1][1].
     */
    override fun internalGet(pos: Int): Byte {
        SegmentUtils.checkOffsetAndCount(size.toLong(), pos.toLong(), 1L)

        val segment = SegmentUtils.segmentIndex(this, pos)
        val segmentOffset = if (segment == 0) 0 else directory[segment - 1]
        val segmentPos = directory[segments.size + segment]
        return segments[segment][pos - segmentOffset + segmentPos]
    }

    override fun hashCode(): Int {
        // cachedHashCode caches the hash, and 0 means not yet computed. A string whose hash really
        // is 0 is recomputed on every call.
        var result = cachedHashCode

        if (result == 0) {
            result = 1

            var previousEnd = 0

            for (i in segments.indices) {
                val segmentBegin = directory[segments.size + i]
                val segmentEnd = directory[i]

                // Bytes are hashed in logical order as 31 * result + byte, so the value depends on
                // the content and not on where the segments split.
                for (j in segmentBegin until (segmentEnd - previousEnd) + segmentBegin)
                    result = 31 * result + segments[i][j]

                previousEnd = segmentEnd
            }

            cachedHashCode = result
        }

        return result
    }

    /**
     * Each segment's slice is fed straight to MessageDigest without flattening. An unknown
     * algorithm name makes getInstance throw NoSuchAlgorithmException.
     */
    override fun digest(algorithm: String): ByteString {
        val messageDigest = MessageDigest.getInstance(algorithm)

        var previousEnd = 0

        for (i in segments.indices) {
            val segmentBegin = directory[segments.size + i]
            val segmentEnd = directory[i]

            messageDigest.update(segments[i], segmentBegin, segmentEnd - previousEnd)

            previousEnd = segmentEnd
        }

        return ByteString(messageDigest.digest())
    }

    override fun equals(other: Any?): Boolean = when {
        other === this -> true
        // Sizes are compared first, so rangeEquals is only asked to compare exactly size bytes.
        other is ByteString && other.size == size && rangeEquals(other, size) -> true
        else -> false
    }

    /**
     * This and the next three flatten through toByteArray, which allocates a new array on each
     * call.
     */
    override fun toString(): String = toByteString().toString()

    override fun base64(): String = toByteString().base64()

    override fun hex(): String = toByteString().hex()

    override fun toAsciiLowercase(): ByteString = toByteString().toAsciiLowercase()

    override fun rangeEquals(
        offset: Int,
        other: ByteArray,
        otherOffset: Int,
        byteCount: Int
    ): Boolean {
        // Ranges out of bounds on either side return false instead of throwing. A byteCount of 0
        // with valid offsets returns true.
        if (offset < 0 || offset > size - byteCount || otherOffset < 0 || otherOffset > other.size - byteCount) {
            return false
        }

        var currentPosition = offset
        val end = offset + byteCount
        var segment = SegmentUtils.segmentIndex(this, offset)

        var otherPosition = otherOffset

        while (currentPosition < end) {
            val segmentOffset = if (segment == 0) 0 else directory[segment - 1]
            val segmentSize = directory[segment] - segmentOffset
            val segmentPos = directory[segments.size + segment]
            // Compares up to whichever comes first, the end of this segment or the requested end,
            // then continues in the next segment.
            val toCompare = min(end, segmentOffset + segmentSize) - currentPosition

            if (!SegmentUtils.arrayRangeEquals(
                    segments[segment],
                    segmentPos + (currentPosition - segmentOffset),
                    other,
                    otherPosition,
                    toCompare
                )
            ) {
                return false
            }

            otherPosition += toCompare
            currentPosition += toCompare
            segment++
        }

        return true
    }

    // Compares the first byteCount bytes of this string with the start of other
    override fun rangeEquals(other: ByteString, byteCount: Int): Boolean {

        // A byteCount larger than size returns false. Bounds on other are left to
        // other.rangeEquals, called once per segment slice.
        if (0 <= size - byteCount) {
            var target = 0
            var currentPosition = 0

            val end = byteCount
            var segment = SegmentUtils.segmentIndex(this, 0)

            while (currentPosition < end) {
                val segmentOffset = if (segment == 0) 0 else directory[segment - 1]
                val segmentSize = directory[segment] - segmentOffset
                val segmentPos = directory[segments.size + segment]
                val toCompare = min(end, segmentOffset + segmentSize) - currentPosition

                if (!other.rangeEquals(
                        target,
                        segments[segment],
                        segmentPos + (currentPosition - segmentOffset),
                        toCompare
                    )
                ) {
                    return false
                }

                target += toCompare
                currentPosition += toCompare
                ++segment
            }
            return true
        } else {
            return false
        }
    }

    // Appends the segments to the buffer, sharing their arrays
    override fun write(buffer: Buffer, byteCount: Int) {
        // byteCount must not exceed size, or the loop reads past the first half of the directory.
        val end = byteCount
        var currentPosition = 0
        var segment = SegmentUtils.segmentIndex(this, 0)

        while (currentPosition < end) {
            val segmentOffset = if (segment == 0) 0 else directory[segment - 1]
            val segmentSize = directory[segment] - segmentOffset
            val segmentPos = directory[segments.size + segment]
            val difference = (currentPosition - segmentOffset).toLong()
            val to = min(end, segmentOffset + segmentSize) - currentPosition

            val segmentData = segments[segment]
            val position = (segmentPos + difference).toInt()
            // The new Segment points into the existing segment array at the computed position
            // rather than copying the bytes.
            val newSegment = Segment(segmentData, position, position + to, true, false)

            val head = buffer.head

            // An empty buffer gets the segment as a one-element ring linked to itself. Otherwise
            // it is pushed after the tail, head.prev, so segments keep their order.
            if (head == null) {
                newSegment.prev = newSegment
                newSegment.next = newSegment
                buffer.head = newSegment
            } else {
                val tail = head.prev
                tail!!.push(newSegment)
            }

            currentPosition += to
            ++segment
        }

        // The buffer size grows once by the full count, after every segment has been linked.
        buffer.size += byteCount
    }
}
