package app.devicedetail

/** Posts `index` to `txPowerResult`. */
class TxPowerWriteFailed(
    private val viewModel: DeviceViewModel,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        // Failure path of SendTxPowerHandler; index holds its previous argument.
        viewModel.txPowerResult.value = DeviceViewModel.Result.Success(index)
    }
}
