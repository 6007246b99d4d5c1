package app.devicedetail

import app.codec.FrameCodec
import app.protocol.Frame
import app.protocol.HexUtil
import util.IntArrays

 class SettingPrefReadHandler(private val viewModel: DeviceViewModel) : (ByteArray) -> Unit {
    override fun invoke(response: ByteArray) {
        val frame = FrameCodec.parse(HexUtil.encodeHex(response))
        if (frame is Frame.ReadRegister) {
            // Only a ReadRegister reply at 0x0c is handled. A three-byte value, or a first byte
            // past the size of the 2-value preference list, posts Idle.
            if (frame.address == 0x0c) {
                val values = frame.value
                if (values.size == 3) {
                    viewModel.settingPrefResult.value = DeviceViewModel.Result.Idle
                } else {
                    if ((values[0].toInt() and 0xFF) >= IntArrays.values(2).size) {
                        viewModel.settingPrefResult.value = DeviceViewModel.Result.Idle
                    } else {
                        viewModel.settingPrefResult.value = DeviceViewModel.Result.Success(values[0].toInt())
                    }
                }
            }
        }
    }
}
