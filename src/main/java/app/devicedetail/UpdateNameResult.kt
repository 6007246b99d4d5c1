package app.devicedetail

import app.codec.FrameCodec
import app.protocol.Frame
import app.protocol.HexUtil
import app.scan.ScanManager
import com.zenvatra.widi.WidiApplication
import com.zenvatra.widimaster.android.R

/** Callback — reports the result of a name update. */
class UpdateNameResult(
    private val viewModel: DeviceViewModel,
) : (ByteArray) -> Unit {
    override fun invoke(response: ByteArray) {
        val parsed = FrameCodec.parse(HexUtil.encodeHex(response))
        // Only a write-register echo for address 1 counts as success; any other reply is reported
        // as failure.
        if (parsed is Frame.WriteRegister && parsed.address == 1) {
            // Both outcomes use the Error state with close off, and carry the message to
            // show.
            viewModel.connectionState.value = DeviceViewModel.ConnectionState.Error(
                WidiApplication.instance
                    .getString(R.string.update_name_succeed),
                close = false,
            )
            // Scanning restarts only after success.
            ScanManager.get().scanning = true
        } else {
            viewModel.connectionState.value = DeviceViewModel.ConnectionState.Error(
                WidiApplication.instance
                    .getString(R.string.update_name_failed),
                close = false,
            )
        }
    }
}
