package app.devicedetail

/**
 * Failure path of the action-7 send in GroupAutoLearnPrompt; posts status 1.
 */
class PostStatusOneAgain(
    private val viewModel: DeviceViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.autoLearnGroupResult.value = DeviceViewModel.Result.Success(1)
    }
}
