package app.devicedetail

import app.codec.FrameCodec
import com.zenvatra.widimaster.android.device.detail.DeviceDetailFragment

class SendBleRoleHandler(
    private val fragment: DeviceDetailFragment,
) : (Int, Int) -> Unit {
    override fun invoke(value: Int, previous: Int) {
        val vm = fragment.deviceViewModel
        vm.bleRoleResult.value = DeviceViewModel.Result.Loading
        val frame = FrameCodec.buildCommand(vm.midiDeviceId, 7, value.toByte())
        // On success bleRoleResult gets value, and on failure previous; value is truncated to one
        // byte.
        vm.sendCommand(frame, BleRoleWriteHandler(vm, value), BleRoleWriteFailed(vm, previous))
    }
}
