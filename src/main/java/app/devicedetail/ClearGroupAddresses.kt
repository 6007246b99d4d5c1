package app.devicedetail

import app.codec.FrameCodec

/**
 * Callback — resets the first-batch counters and writes zeros to
 * registers 7..10. Success increments `firstBatchOkCount`, failure
 * increments `firstBatchFailCount`; each result then calls
 * `finishFirstBatch`.
 */
class ClearGroupAddresses(
    private val viewModel: DeviceViewModel,
) : (ByteArray) -> Unit {
    override fun invoke(@Suppress("UNUSED_PARAMETER") response: ByteArray) {
        // Cleared before sending so this batch's counts start from zero.
        viewModel.firstBatchOkCount = 0
        viewModel.firstBatchFailCount = 0

        // Four writes go out back to back; each completion updates one counter and calls
        // finishFirstBatch.
        for (offset in 0 until 4) {
            // IntArray(6) is six zeros.
            val frame = FrameCodec.buildWriteRegister(
                viewModel.midiDeviceId,
                7 + offset,
                IntArray(6),
            )
            viewModel.sendCommand(
                frame,
                IncrementCounterAndRefresh(viewModel),
                IncrementFailCountAndRefresh(viewModel),
            )
        }
    }
}
