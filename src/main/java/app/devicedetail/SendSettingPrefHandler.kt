package app.devicedetail

import app.codec.FrameCodec
import com.zenvatra.widimaster.android.device.detail.DeviceDetailFragment

class SendSettingPrefHandler(
    private val fragment: DeviceDetailFragment,
) : (Int, Int) -> Unit {
    override fun invoke(value: Int, previous: Int) {
        val vm = fragment.deviceViewModel
        vm.settingPrefResult.value = DeviceViewModel.Result.Loading
        val frame = FrameCodec.buildCommand(vm.midiDeviceId, 12, value.toByte())
        // On success settingPrefResult gets value, and on failure previous; value is truncated to
        // one byte.
        vm.sendCommand(frame, SettingPrefWriteHandler(vm, value), SettingPrefWriteFailed(vm, previous))
    }
}
