package app.devicedetail

import codec.FrameCodec
import app.protocol.Frame
import app.protocol.HexUtil

 class StatusCode2Handler(private val viewModel: DeviceViewModel) : (ByteArray) -> Unit {
    override fun invoke(response: ByteArray) {
        val frame = FrameCodec.decode(HexUtil.encodeHex(response))
        if (frame is Frame.ReadRegister) {
            // Only a ReadRegister reply at 0x02 is handled. A three-byte value, or a first byte
            // past the size of a7.b0_2.f(), posts Idle.
            if (frame.address == 0x02) {
                val status2 = frame.value
                if (status2.size == 3) {
                    viewModel.firstResult.k(DeviceViewModel.Result.Idle)
                } else {
                    if (status2[0] >= a7.b0_2.f().size) {
                        viewModel.firstResult.k(DeviceViewModel.Result.Idle)
                    } else {
                        viewModel.firstResult.k(DeviceViewModel.Result.Success(status2[0].toInt()))
                    }
                }
            }
        }
    }
}
