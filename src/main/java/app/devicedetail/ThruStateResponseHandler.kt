/*
 * Handles the reply to a USB soft-thru read. The hex-encoded response is parsed, and only a
 * ReadRegister frame for address 15 changes usbSoftThruResult; any other frame leaves it as it
 * was. An accepted reply publishes Success with its first value as the state code. The upper bound
 * for that value is the size of IntArrays.values(2), so a first value equal to that size is
 * already rejected.
 */
package app.devicedetail

import app.codec.FrameCodec
import app.protocol.Frame
import app.protocol.HexUtil
import util.IntArrays

class ThruStateResponseHandler(private val viewModel: DeviceViewModel) :
    (ByteArray) -> Unit {
    override fun invoke(response: ByteArray) {
        val hexResponse = HexUtil.encodeHex(response)
        val frame = FrameCodec.parse(hexResponse)
        if (frame is Frame.ReadRegister && frame.address == 15) {
            val values = frame.value
            // A three-value reply, or a first value outside the known range, leaves
            // usbSoftThruResult Idle instead of reporting success.
            if (values.size == 3) {
                viewModel.usbSoftThruResult.value = DeviceViewModel.Result.Idle
                return
            } else if (frame.value[0] >= IntArrays.values(2).size) {
                viewModel.usbSoftThruResult.value = DeviceViewModel.Result.Idle
                return
            }
            val stateCode: Int = frame.value[0].toInt()
            viewModel.usbSoftThruResult.value = DeviceViewModel.Result.Success(stateCode)
        }
    }
}
