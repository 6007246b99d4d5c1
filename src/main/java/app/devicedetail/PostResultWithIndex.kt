package app.devicedetail

/** Posts `index` to `bleRoleResult`. */
class PostResultWithIndex(
    private val viewModel: DeviceViewModel,
    private val index: Int,
) : () -> Unit {
    /**
     * Failure path of SendDeviceCommandSeven; index holds its value argument.
     */
    override fun invoke() {
        viewModel.bleRoleResult.value = DeviceViewModel.Result.Success(index)
    }
}
