package app.devicedetail

class SetSucceedZeroAction(private val viewModel: DeviceViewModel) : () -> Unit {
    override fun invoke() {
        // Failure hook that reports SUCCEED(0), the value a failed batch reports.
        viewModel.sendResult.value = DeviceViewModel.Result.SUCCEED(0)
    }
}
