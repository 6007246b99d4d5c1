/*
 * On a click, sends an action command with code 0x03 carrying the device's serial number decoded
 * from hex, or null when none is stored. The reply goes to ActivateReplyHandler and failure to
 * FalseCallbackAction, which both report through one ActivationSnackbar.
 */
package app.devicedetail

import android.view.View
import app.codec.FrameCodec
import app.util.toVersionCode
import app.protocol.HexUtil
import com.zenvatra.widimaster.android.device.detail.DeviceDetailFragment

 class ActivateClickHandler(private val fragment: DeviceDetailFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        val viewModel = fragment.deviceViewModel
        val callback = ActivationSnackbar(fragment)
        // A null fw counts as version 0, so it takes the snPriorFw104 branch.
        val fw = viewModel.settings.fw
        // Firmware 104 and older uses the serial number stored in snPriorFw104
        val sn = if ((fw?.toVersionCode() ?: 0) <= 104) {
            viewModel.settings.snPriorFw104
        } else {
            viewModel.settings.sn
        }
        viewModel.sendCommand(
            FrameCodec.buildActionCommand(
                viewModel.midiDeviceId,
                if (sn != null) HexUtil.decodeHex(sn) else null,
                0x03
            ),
            ActivateReplyHandler(callback),
            FalseCallbackAction(callback)
        )
    }
}
