package app.protocol

/**
 * Each subclass overrides toString so byte arrays print their elements instead of an array
 * identity.
 */
sealed class Frame {
    data class ReadStatus(
        val address: StatusCode,
        val value: ByteArray,
    ) : Frame() {
        override fun toString() =
            "READ_STATUS(address=$address, value=${value.contentToString()})"
    }

    data class Command(
        val commandAction: CommandAction,
    ) : Frame() {
        override fun toString() = "COMMAND(commandAction=$commandAction)"
    }

    data class ReadRegister(
        val address: RegisterCode,
        val value: ByteArray,
    ) : Frame() {
        override fun toString() =
            "READ_REGISTER(address=$address, value=${value.contentToString()})"
    }

    data class WriteRegister(
        val address: RegisterCode,
        val value: ByteArray,
    ) : Frame() {
        override fun toString() =
            "WRITE_REGISTER(address=$address, value=${value.contentToString()})"
    }

    /**
     * errorCode is nullable, so a failure can be recorded with its raw response and no code.
     */
    data class Fail(
        val response: ByteArray,
        val errorCode: Byte?,
    ) : Frame() {
        override fun toString() =
            "FAIL(response=${response.contentToString()}, errorCode=$errorCode)"
    }
}
