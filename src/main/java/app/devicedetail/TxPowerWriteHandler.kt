package app.devicedetail

import app.codec.FrameCodec
import app.protocol.Frame
import app.protocol.HexUtil

class TxPowerWriteHandler(
    private val viewModel: DeviceViewModel,
    private val index: Int,
) : (ByteArray) -> Unit {
    override fun invoke(response: ByteArray) {
        val parsed = FrameCodec.parse(HexUtil.encodeHex(response))
        // Only a register-2 write echo posts success; other replies leave txPowerResult unchanged.
        if (parsed is Frame.WriteRegister && parsed.address == 2) {
            viewModel.txPowerResult.value = DeviceViewModel.Result.Success(index)
        }
    }
}
