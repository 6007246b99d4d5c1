package app.devicedetail

import app.codec.FrameCodec
import app.protocol.Frame
import app.protocol.HexUtil
import util.IntArrays

/**
 * Callback for a read of register 7: posts 1 to `autoLearnGroupResult` when the
 * value is not three bytes long and its first byte is 0, otherwise 0.
 */
class AutoLearnGroupReadHandler(
    private val viewModel: DeviceViewModel,
) : (ByteArray) -> Unit {
    override fun invoke(response: ByteArray) {
        val parsed = FrameCodec.parse(HexUtil.encodeHex(response))
        if (parsed is Frame.ReadRegister && parsed.address == 7) {
            val value = parsed.value
            val success = if (value.size == 3) false else {
                // Example: value [0, 5] gives 1, while [0, 5, 9] gives 0 because of its length.
                if (value[0] >= IntArrays.values(2).size) false else value[0] == 0.toByte()
            }
            // Replies other than a register-7 read post nothing.
            viewModel.autoLearnGroupResult.value = DeviceViewModel.Result.Success(if (success) 1 else 0)
        }
    }
}
