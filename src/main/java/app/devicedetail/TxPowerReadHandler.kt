package app.devicedetail

import app.codec.FrameCodec
import app.protocol.Frame
import app.protocol.HexUtil
import app.bluetooth.ServiceRegistrar

 class TxPowerReadHandler(private val viewModel: DeviceViewModel) : (ByteArray) -> Unit {
    override fun invoke(response: ByteArray) {
        val frame = FrameCodec.parse(HexUtil.encodeHex(response))
        if (frame is Frame.ReadRegister) {
            // Only a ReadRegister reply at 0x02 is handled. A three-byte value, or a first byte
            // past the size of ServiceRegistrar.gainValues(), posts Idle.
            if (frame.address == 0x02) {
                val values = frame.value
                if (values.size == 3) {
                    viewModel.txPowerResult.value = DeviceViewModel.Result.Idle
                } else {
                    if (values[0] >= ServiceRegistrar.gainValues().size) {
                        viewModel.txPowerResult.value = DeviceViewModel.Result.Idle
                    } else {
                        viewModel.txPowerResult.value = DeviceViewModel.Result.Success(values[0].toInt())
                    }
                }
            }
        }
    }
}
