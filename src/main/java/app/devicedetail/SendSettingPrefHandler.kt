package app.devicedetail

import app.codec.FrameCodec
import com.zenvatra.widimaster.android.device.detail.DeviceDetailFragment

class SendSettingPrefHandler(
    private val fragment: DeviceDetailFragment,
) : (Int, Int) -> Unit {
    override fun invoke(address: Int, value: Int) {
        val vm = fragment.deviceViewModel
        vm.settingPrefResult.value = DeviceViewModel.Result.Loading
        val frame = FrameCodec.buildCommand(vm.midiDeviceId, 12, address.toByte())
        // On success settingPrefResult gets address, and on failure value; address is truncated to one
        // byte.
        vm.sendCommand(frame, SettingPrefWriteHandler(vm, address), SettingPrefWriteFailed(vm, value))
    }
}
