package app.devicedetail

import app.codec.FrameCodec
import app.protocol.Frame
import app.protocol.HexUtil

class SettingPrefWriteHandler(
    private val viewModel: DeviceViewModel,
    private val index: Int,
) : (ByteArray) -> Unit {
    override fun invoke(response: ByteArray) {
        val parsed = FrameCodec.parse(HexUtil.encodeHex(response))
        // Only a register-12 write echo posts success; other replies leave settingPrefResult
        // unchanged.
        if (parsed is Frame.WriteRegister && parsed.address == 12) {
            viewModel.settingPrefResult.value = DeviceViewModel.Result.Success(index)
        }
    }
}
