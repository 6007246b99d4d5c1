package app.devicedetail

/**
 * Posts status 1 to autoLearnGroupResult; this is the removeGroupSettings failure path.
 */
class PostStatusOne(
    private val viewModel: DeviceViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.autoLearnGroupResult.value = DeviceViewModel.Result.Success(1)
    }
}
