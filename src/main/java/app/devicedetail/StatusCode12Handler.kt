package app.devicedetail

import codec.FrameCodec
import app.protocol.Frame
import app.protocol.HexUtil

 class StatusCode12Handler(private val viewModel: DeviceViewModel) : (ByteArray) -> Unit {
    override fun invoke(response: ByteArray) {
        val frame = FrameCodec.decode(HexUtil.encodeHex(response))
        if (frame is Frame.ReadRegister) {
            // Only a ReadRegister reply at 0x0c is handled. A three-byte value, or a first byte
            // past the size of q.f_2.d(2), posts Idle.
            if (frame.address == 0x0c) {
                val status12 = frame.value
                if (status12.size == 3) {
                    viewModel.thirdResult.k(DeviceViewModel.Result.Idle)
                } else {
                    if (status12[0] >= q.f_2.d(2).size) {
                        viewModel.thirdResult.k(DeviceViewModel.Result.Idle)
                    } else {
                        viewModel.thirdResult.k(DeviceViewModel.Result.Success(status12[0].toInt()))
                    }
                }
            }
        }
    }
}
