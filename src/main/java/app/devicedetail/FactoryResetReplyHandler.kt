package app.devicedetail

import app.codec.FrameCodec
import app.protocol.Frame
import app.protocol.HexUtil

/**
 * Callback — reports true when the response parses to a
 * `Frame.Command` with action 4, and false otherwise.
 */
class FactoryResetReplyHandler(
    private val callback: (Boolean) -> Unit,
) : (ByteArray) -> Unit {
    override fun invoke(response: ByteArray) {
        val parsed = FrameCodec.parse(HexUtil.encodeHex(response))
        // Each branch calls the callback exactly once, so every reply yields an answer.
        when (parsed) {
            is Frame.Command -> callback(parsed.action == 4)
            else             -> callback(false)
        }
    }
}
