/*
 * Hex-encodes the reply, parses it with FrameCodec, and passes true to the callback only for a
 * Command frame whose action is 3; any other frame passes false.
 */
package app.devicedetail

import app.codec.FrameCodec
import app.protocol.Frame
import app.protocol.HexUtil

class ActivateReplyHandler(val callback: (Boolean) -> Unit) : (ByteArray) -> Unit {
    override fun invoke(response: ByteArray) {
        val hexResponse = HexUtil.encodeHex(response)
        val frame = FrameCodec.parse(hexResponse)
        if (frame is Frame.Command && frame.action == 3) {
            callback.invoke(true)
        } else {
            callback.invoke(false)
        }
    }
}
