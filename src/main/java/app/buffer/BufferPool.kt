package app.buffer

/**
 * Three preallocated buffers with every byte set to 0xFF, each followed by its own Long stamp
 * field.
 */
class BufferPool {

    class Slot<T>(
        var value: T? = null
    )

    var firstStamp: Long = 0
    var largeBuffer = Slot(
        UByteArray(
            131072
        ) { 0xFFu }
    )

    var secondStamp: Long = 0

    var mediumBuffer = Slot(
        UByteArray(
            23548
        ) { 0xFFu }
    )

    var thirdStamp: Long = 0

    var smallBuffer = Slot(
        UByteArray(
            2044
        ) { 0xFFu }
    )
}
