package app.devicedetail

import app.codec.FrameCodec
import com.zenvatra.widimaster.android.device.detail.DeviceDetailFragment

class SendBleRoleHandler(
    private val fragment: DeviceDetailFragment,
) : (Int, Int) -> Unit {
    override fun invoke(address: Int, value: Int) {
        val vm = fragment.deviceViewModel
        vm.bleRoleResult.value = DeviceViewModel.Result.Loading
        val frame = FrameCodec.buildCommand(vm.midiDeviceId, 7, address.toByte())
        // On success bleRoleResult gets address, and on failure value; address is truncated to one
        // byte.
        vm.sendCommand(frame, BleRoleWriteHandler(vm, address), BleRoleWriteFailed(vm, value))
    }
}
