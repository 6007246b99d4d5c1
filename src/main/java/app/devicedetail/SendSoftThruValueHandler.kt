/*
 * Writes a new USB soft-thru value. It first marks usbSoftThruResult Loading, then enqueues
 * command 0x0F with the value truncated to one byte (256 becomes 0). The write handlers receive
 * the new value and the previous value.
 */
package app.devicedetail

import app.codec.FrameCodec
import com.zenvatra.widimaster.android.device.detail.DeviceDetailFragment

class SendSoftThruValueHandler(val fragment: DeviceDetailFragment) :
    (Int, Int) -> Unit {
    override fun invoke(value: Int, previous: Int) {
        val vm = fragment.deviceViewModel
        vm.usbSoftThruResult.value = DeviceViewModel.Result.Loading
        vm.sendCommand(
            FrameCodec.buildCommand(vm.midiDeviceId, 0x0F, value.toByte()),
            UsbSoftThruWriteHandler(vm, value),
            UsbSoftThruWriteFailed(vm, previous)
        )
    }
}
