package app.devicedetail

import codec.FrameCodec
import app.protocol.Frame
import app.protocol.HexUtil

 class ProductInfoHandler(private val viewModel: DeviceViewModel) : (ByteArray) -> Unit {
    override fun invoke(response: ByteArray) {
        val frame = FrameCodec.decode(HexUtil.encodeHex(response))
        if (frame is Frame.ReadRegister) {
            // Only a ReadRegister reply at 0x07 is handled. A three-byte value, or a first byte
            // past the size of q.f_2.d(2), posts Idle.
            if (frame.address == 0x07) {
                val product = frame.value
                if (product.size == 3) {
                    viewModel.secondResult.k(DeviceViewModel.Result.Idle)
                } else {
                    if (product[0] >= q.f_2.d(2).size) {
                        viewModel.secondResult.k(DeviceViewModel.Result.Idle)
                    } else {
                        viewModel.secondResult.k(DeviceViewModel.Result.Success(product[0].toInt()))
                    }
                }

            }
        }
    }
}
