package app.devicedetail

/**
 * Posts 1 (auto-learn on) to the auto-learn result; failure hook of turning auto-learn off.
 */
class PostStatusOne(
    private val viewModel: DeviceViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.autoLearnGroupResult.value = DeviceViewModel.Result.Success(1)
    }
}
