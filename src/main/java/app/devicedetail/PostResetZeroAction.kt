package app.devicedetail

 class PostResetZeroAction(private val viewModel: DeviceViewModel) : () -> Unit {
    override fun invoke() {
        // Reports on sendResult with a fixed 0x00, unlike PostResetCodeAction, which reports on
        // configResult.
        viewModel.sendResult.value = DeviceViewModel.Result.Success(0x00)
    }
}
