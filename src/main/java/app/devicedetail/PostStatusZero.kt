package app.devicedetail

/** Posts status 0 to `autoLearnGroupResult`. */
class PostStatusZero(
    private val viewModel: DeviceViewModel,
) : () -> Unit {
    /**
     * Overwrites any Loading state previously posted to autoLearnGroupResult.
     */
    override fun invoke() {
        viewModel.autoLearnGroupResult.value = DeviceViewModel.Result.Success(0)
    }
}
