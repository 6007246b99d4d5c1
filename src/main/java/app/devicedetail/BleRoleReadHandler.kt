package app.devicedetail

import app.codec.FrameCodec
import app.protocol.Frame
import app.protocol.HexUtil
import util.IntArrays

 class BleRoleReadHandler(private val viewModel: DeviceViewModel) : (ByteArray) -> Unit {
    override fun invoke(response: ByteArray) {
        val frame = FrameCodec.parse(HexUtil.encodeHex(response))
        if (frame is Frame.ReadRegister) {
            // Only a ReadRegister reply at 0x07 is handled. A three-byte value, or a first byte
            // past the size of the 2-value role list, posts Idle.
            if (frame.address == 0x07) {
                val role = frame.value
                if (role.size == 3) {
                    viewModel.bleRoleResult.value = DeviceViewModel.Result.Idle
                } else {
                    if (role[0] >= IntArrays.values(2).size) {
                        viewModel.bleRoleResult.value = DeviceViewModel.Result.Idle
                    } else {
                        viewModel.bleRoleResult.value = DeviceViewModel.Result.Success(role[0].toInt())
                    }
                }

            }
        }
    }
}
