/*
 * Failure hook of ClearGroupAddresses' writes: counts one failure, then calls finishFirstBatch.
 */
package app.devicedetail

class IncrementFailCountAndRefresh(
    private val viewModel: DeviceViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.firstBatchFailCount++
        viewModel.finishFirstBatch()
    }
}
