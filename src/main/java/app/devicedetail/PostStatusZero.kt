package app.devicedetail

/** Posts status 0 to `sendResult`. */
class PostStatusZero(
    private val viewModel: DeviceViewModel,
) : () -> Unit {
    /**
     * Overwrites any Loading state previously posted to sendResult.
     */
    override fun invoke() {
        viewModel.sendResult.value = DeviceViewModel.Result.Success(0)
    }
}
