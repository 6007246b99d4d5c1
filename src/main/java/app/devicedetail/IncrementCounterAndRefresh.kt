/*
 * Success hook of ClearGroupAddresses' writes: counts one success, then calls finishFirstBatch.
 */
package app.devicedetail

class IncrementCounterAndRefresh(
    private val viewModel: DeviceViewModel,
) : (ByteArray) -> Unit {
    override fun invoke(@Suppress("UNUSED_PARAMETER") response: ByteArray) {
        viewModel.firstBatchOkCount++
        viewModel.finishFirstBatch()
    }
}
