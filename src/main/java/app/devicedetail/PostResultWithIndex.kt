package app.devicedetail

/** Posts `index` to `secondResult`. */
class PostResultWithIndex(
    private val viewModel: DeviceViewModel,
    private val index: Int,
) : () -> Unit {
    /**
     * Failure path of SendDeviceCommandSeven; index holds its value argument.
     */
    override fun invoke() {
        viewModel.secondResult.value = DeviceViewModel.Result.Success(index)
    }
}
