/*
 * Keeps the last capacity values emitted in a power-of-two array, indexing logical positions by
 * masking with size minus one. emit appends under the object lock, doubling the array when full
 * and dropping the oldest entry once count exceeds capacity; minIndex, the smaller of head and
 * tail, is the first live position. Capacity 0 stores nothing.
 */
package app.value

// central buffer for overflow handling
class RingBuffer<T>(
    val capacity: Int, bufferSize: Int, overflow: kotlinx.coroutines.channels.BufferOverflow
) : AbstractSharedValue() {

    var buffer: Array<Any?>? = null
    var head: Long = 0
    var tail: Long = 0
    var count: Int = 0

    val minIndex: Long get() = minOf(tail, head)

    fun dropOldest() {
        buffer!![minIndex.toInt() and (buffer!!.size - 1)] = null
        count--
        val newHead = minIndex + 1
        if (head < newHead) head = newHead
        if (tail < newHead) tail = newHead
    }

    fun push(value: Any?) {
        val current = buffer
        return when {
            current == null -> grow(null, 0, 2)
            count >= current.size -> grow(current, count, current.size * 2)
            else -> current
        }.let {
            // push runs before count++, so minIndex + count is the next free position: with
            // minIndex 5, count 1 and size 2, the value lands in slot 6 and 1 = 0.
            it[(minIndex + count).toInt() and (it.size - 1)] = value
        }
    }

    fun grow(oldBuffer: Array<Any?>?, oldSize: Int, newSize: Int): Array<Any?> {
        // Doubling from 2 keeps the size a power of two, which the mask needs; the check fails if
        // doubling overflows to a non-positive size.
        check(newSize > 0) { "Buffer size overflow" } // protect from size overflow
        val newBuffer = arrayOfNulls<Any>(newSize)
        this.buffer = newBuffer
        if (oldBuffer == null) return newBuffer
        val head = minIndex
        for (i in 0 until oldSize)
            newBuffer[(head + i).toInt() and (newSize - 1)] = oldBuffer[(head + i).toInt() and (oldBuffer.size - 1)]
        return newBuffer
    }

    fun emit(value: T) {
        val resumes = emptyArray<kotlin.coroutines.Continuation<Unit>?>()
        synchronized(this) {
            if (capacity != 0) {
                push(value)
                count++
                if (count > capacity) dropOldest()
                tail = minIndex + count
            }
        }
        // resume every waiting continuation
        for (continuation in resumes) {
            continuation?.resumeWith(Result.success(Unit))
        }
    }
}
