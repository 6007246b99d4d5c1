/*
 * Handles the reply to a BLE role write. The reply is turned to hex and parsed by FrameCodec; only
 * a write echo whose 1-based address is 7 (wire byte 6, as buildCommand sends it) posts the
 * requested index.
 */
package app.devicedetail

import app.codec.FrameCodec
import app.protocol.Frame
import app.protocol.HexUtil

class BleRoleWriteHandler(
    private val viewModel: DeviceViewModel,
    private val index: Int,
) : (ByteArray) -> Unit {
    override fun invoke(response: ByteArray) {
        val parsed = FrameCodec.parse(HexUtil.encodeHex(response))
        // Other replies leave bleRoleResult unchanged, so it can stay Loading.
        if (parsed is Frame.WriteRegister && parsed.address == 7) {
            viewModel.bleRoleResult.value = DeviceViewModel.Result.Success(index)
        }
    }
}
