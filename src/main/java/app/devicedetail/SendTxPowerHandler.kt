package app.devicedetail

import app.codec.FrameCodec
import com.zenvatra.widimaster.android.device.detail.DeviceDetailFragment

class SendTxPowerHandler(
    private val fragment: DeviceDetailFragment,
) : (Int, Int) -> Unit {
    /**
     * On success txPowerResult gets value, and on failure previous; toByte() keeps only value's low
     * 8 bits.
     */
    override fun invoke(value: Int, previous: Int) {
        val vm = fragment.deviceViewModel
        vm.txPowerResult.value = DeviceViewModel.Result.Loading
        val frame = FrameCodec.buildCommand(vm.midiDeviceId, 2, value.toByte())
        vm.sendCommand(frame, TxPowerWriteHandler(vm, value), TxPowerWriteFailed(vm, previous))
    }
}
