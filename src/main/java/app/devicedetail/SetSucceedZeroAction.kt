package app.devicedetail

class SetSucceedZeroAction(private val viewModel: DeviceViewModel) : () -> Unit {
    override fun invoke() {
        // Failure hook that reports Success(0), the value a failed batch reports.
        viewModel.autoLearnGroupResult.value = DeviceViewModel.Result.Success(0)
    }
}
