/*
 * Models each kind of protocol frame as a data class under one sealed parent, so a when over Frame
 * must cover every kind. Each toString prints array contents instead of array identity, but the
 * generated equals still compares the ByteArray fields by reference.
 */
package app.protocol

sealed class Frame {
    data class ReadStatus(
        val address: Int,
        val value: ByteArray,
    ) : Frame() {
        /**
         * Returns the same array as value, not a copy.
         */
        val payload get() = value
        override fun toString() =
            "READ_STATUS(address=$address, value=${value.contentToString()})"
    }

    data class Command(
        val action: Int,
    ) : Frame() {
        override fun toString() = "COMMAND(action=$action)"
    }

    data class ReadRegister(
        val address: Int,
        val value: ByteArray,
    ) : Frame() {
        override fun toString() =
            "READ_REGISTER(address=$address, value=${value.contentToString()})"
    }

    data class WriteRegister(
        val address: Int,
        val value: ByteArray,
    ) : Frame() {
        override fun toString() =
            "WRITE_REGISTER(address=$address, value=${value.contentToString()})"
    }

    /**
     * Keeps the raw response bytes together with an error code that may be null.
     */
    data class Fail(
        val response: ByteArray,
        val errorCode: Byte?,
    ) : Frame() {
        override fun toString() =
            "FAIL(response=${response.contentToString()}, errorCode=$errorCode)"
    }
}
