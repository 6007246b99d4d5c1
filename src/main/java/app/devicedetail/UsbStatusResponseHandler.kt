/*
 * Parses a status reply. For a ReadStatus frame at address 9, it logs the status name and
 * publishes a version built from response bytes 9 and 10, so the response needs at least 11 bytes.
 * The low nibble is shown first and the next nibble second: 0x21 becomes "1.2".
 */
package app.devicedetail

import app.codec.FrameCodec
import app.oad.OadCodes
import app.protocol.Frame
import app.protocol.HexUtil

class UsbStatusResponseHandler(private val viewModel: DeviceViewModel) : (ByteArray) -> Unit {
    override fun invoke(response: ByteArray) {
        val hexResponse = HexUtil.encodeHex(response)
        val frame = FrameCodec.parse(hexResponse)
        if (frame is Frame.ReadStatus && frame.address == 9) {
            val status = frame.address
            print(String.format("Received USB_STATUS %s", OadCodes.sysxStatusName(status)))
            val version = FrameCodec.combineBytes(byteArrayOf(response[9], response[10]))
            viewModel.versionLiveData.value =
                String.format("%d.%d", version.toInt() and 0x0F, version.toInt() shr 4 and 0x0F)
        }
    }
}
