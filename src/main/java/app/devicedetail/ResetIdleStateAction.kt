package app.devicedetail

/**
 * No-argument hook that returns firstResult to Idle, clearing any earlier outcome.
 */
class ResetIdleStateAction(private val viewModel: DeviceViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.firstResult.value = DeviceViewModel.Result.Idle
    }
}
