/*
 * Small helpers: coroutine mode checks and exception forwarding, 1-based code arrays, and bounds
 * and search helpers for segmented byte strings.
 */
package util

import bytestring.SegmentedByteString
import kotlin.coroutines.CoroutineContext

object CoroutineUtils {
    /** Modes 1 (cancellable) and 2 (cancellable, reusable). */
    fun isCancellableMode(mode: Int) = mode == 1 || mode == 2

    fun handleCoroutineException(context: CoroutineContext, exception: Throwable) =
        kotlinx.coroutines.handleCoroutineException(context, exception)
}

object IntArrays {
    /** The 1-based codes 1..n of an n-value enum. */
    @JvmStatic
    fun values(n: Int) = IntArray(n) { it + 1 }
}

object SegmentUtils {
    fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
        // Comparing size - offset with byteCount cannot overflow once offset is known to lie in
        // 0..size; size 12, offset 5, count 10 throws because 7 < 10.
        if (offset < 0 || byteCount < 0 || offset > size || size - offset < byteCount) {
            throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
        }
    }

    /** The segment holding byte [pos]. */
    fun segmentIndex(s: SegmentedByteString, pos: Int): Int {
        // With directory entries [4, 9], pos 3 searches 4 and finds index 0; pos 4 searches 5,
        // misses, and i.inv() gives insertion point 1.
        val i = s.directory.binarySearch(pos + 1, 0, s.segments.size)
        return if (i >= 0) i else i.inv()
    }

    /**
     * Compares byteCount bytes pairwise and stops at the first mismatch; bounds are not checked,
     * so a range past either array throws.
     */
    fun arrayRangeEquals(a: ByteArray, aOffset: Int, b: ByteArray, bOffset: Int, byteCount: Int) =
        (0 until byteCount).all { a[aOffset + it] == b[bOffset + it] }
}
