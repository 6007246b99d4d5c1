package app.buffer

/**
 * Three preallocated buffers with every byte set to 0xFF, each followed by its own Long size
 * field.
 */
class BufferPool {

    class Pointer<T>(
        @JvmField var pointee: T? = null
    )

    @JvmField var programFlashSize: Long = 0
    @JvmField var programFlash = Pointer(
        ByteArray(
            131072
        ) { -1 }
    )

    @JvmField var bootFlashSize: Long = 0

    @JvmField var bootFlash = Pointer(
        ByteArray(
            23548
        ) { -1 }
    )

    @JvmField var configBitsSize: Long = 0

    @JvmField var configBits = Pointer(
        ByteArray(
            2044
        ) { -1 }
    )
}
