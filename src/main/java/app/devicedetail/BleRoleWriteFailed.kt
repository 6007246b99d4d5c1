package app.devicedetail

/** Posts `index` to `bleRoleResult`. */
class BleRoleWriteFailed(
    private val viewModel: DeviceViewModel,
    private val index: Int,
) : () -> Unit {
    /**
     * Failure path of SendBleRoleHandler; index holds its previous argument.
     */
    override fun invoke() {
        viewModel.bleRoleResult.value = DeviceViewModel.Result.Success(index)
    }
}
