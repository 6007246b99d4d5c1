package app.devicedetail

import app.codec.FrameCodec
import app.protocol.Frame
import app.protocol.HexUtil
import kotlin.jvm.internal.Ref

class ReadResponseSum(
    private val counter: Ref.IntRef,
    private val monitor: Ref.BooleanRef,
    private val imuCounter: Ref.IntRef,
    private val viewModel: DeviceViewModel,
) : (ByteArray) -> Unit {
    override fun invoke(response: ByteArray) {
        // Counted before parsing, so replies that fail to parse still count.
        counter.element++
        val parsed = FrameCodec.parse(HexUtil.encodeHex(response))
        // Example: bytes [2, -3] sum to -1, so the flag stays set.
        if (parsed is Frame.ReadRegister && parsed.value.sum() > 0) {
            // A positive sum of the signed value bytes clears the flag.
            monitor.element = false
        }
        viewModel.finishSecondBatch(imuCounter, counter, monitor)
    }
}
