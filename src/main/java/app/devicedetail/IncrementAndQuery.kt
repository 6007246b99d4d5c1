package app.devicedetail

import kotlin.jvm.internal.Ref

/** Increments `counter`, then calls `finishSecondBatch`. */
class IncrementAndQuery(
    private val counter: Ref.IntRef,
    private val imuCounter: Ref.IntRef,
    private val monitor: Ref.BooleanRef,
    private val viewModel: DeviceViewModel,
) : () -> Unit {
    override fun invoke() {
        // Counted first, so finishSecondBatch sees this completion included.
        counter.element++
        viewModel.finishSecondBatch(counter, imuCounter, monitor)
    }
}
