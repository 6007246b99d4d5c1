package app.devicedetail

/**
 * No-argument hook that puts configResult back to Idle when it runs.
 */
class SetLoadingStateAction(private val viewModel: DeviceViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.configResult.value = DeviceViewModel.Result.Idle
    }
}
