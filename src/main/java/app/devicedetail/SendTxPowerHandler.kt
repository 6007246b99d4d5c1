package app.devicedetail

import app.codec.FrameCodec
import com.zenvatra.widimaster.android.device.detail.DeviceDetailFragment

class SendTxPowerHandler(
    private val fragment: DeviceDetailFragment,
) : (Int, Int) -> Unit {
    /**
     * On success txPowerResult gets address, and on failure value; toByte() keeps only address's low
     * 8 bits.
     */
    override fun invoke(address: Int, value: Int) {
        val vm = fragment.deviceViewModel
        vm.txPowerResult.value = DeviceViewModel.Result.Loading
        val frame = FrameCodec.buildCommand(vm.midiDeviceId, 2, address.toByte())
        vm.sendCommand(frame, TxPowerWriteHandler(vm, address), TxPowerWriteFailed(vm, value))
    }
}
