package app.devicedetail

/**
 * No-argument hook that returns txPowerResult to Idle, clearing any earlier outcome.
 */
class ResetIdleStateAction(private val viewModel: DeviceViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.txPowerResult.value = DeviceViewModel.Result.Idle
    }
}
