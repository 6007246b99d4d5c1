package app.devicedetail

import app.codec.FrameCodec
import app.protocol.Frame
import app.protocol.HexUtil

 /**
  * Posts Success(value) only for a WriteRegister response at address 0x0f; any other response posts
  * nothing.
  */
 class UsbSoftThruWriteHandler(private val viewModel: DeviceViewModel,
                               private val value: Int) : (ByteArray) -> Unit {
    override fun invoke(response: ByteArray) {
        val frame = FrameCodec.parse(HexUtil.encodeHex(response))
        if (frame is Frame.WriteRegister) {
            if (frame.address == 0x0f) {
                viewModel.usbSoftThruResult.value = DeviceViewModel.Result.Success(value)
            }
        }
    }
}
