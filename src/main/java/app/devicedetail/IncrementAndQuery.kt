/*
 * Failure counterpart of ReadResponseSum: bumps the shared failCount, then passes all three Ref
 * holders to finishSecondBatch.
 */
package app.devicedetail

import kotlin.jvm.internal.Ref

/** Increments `failCount`, then calls `finishSecondBatch`. */
class IncrementAndQuery(
    private val failCount: Ref.IntRef,
    private val okCount: Ref.IntRef,
    private val needToSendSeven: Ref.BooleanRef,
    private val viewModel: DeviceViewModel,
) : () -> Unit {
    override fun invoke() {
        failCount.element++
        viewModel.finishSecondBatch(failCount, okCount, needToSendSeven)
    }
}
