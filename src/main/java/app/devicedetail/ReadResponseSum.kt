/*
 * Reply hook of a second-batch read: counts every reply as ok, may clear needToSendSeven, then
 * calls finishSecondBatch with the shared Ref holders.
 */
package app.devicedetail

import app.codec.FrameCodec
import app.protocol.Frame
import app.protocol.HexUtil
import kotlin.jvm.internal.Ref

class ReadResponseSum(
    private val okCount: Ref.IntRef,
    private val needToSendSeven: Ref.BooleanRef,
    private val failCount: Ref.IntRef,
    private val viewModel: DeviceViewModel,
) : (ByteArray) -> Unit {
    override fun invoke(response: ByteArray) {
        okCount.element++
        val parsed = FrameCodec.parse(HexUtil.encodeHex(response))
        // Bytes are signed: [0x01, 0xFF] sums to 1 + (-1) = 0, so the flag stays set.
        if (parsed is Frame.ReadRegister && parsed.value.sum() > 0) {
            // A positive sum of the signed value bytes clears the flag.
            needToSendSeven.element = false
        }
        viewModel.finishSecondBatch(failCount, okCount, needToSendSeven)
    }
}
