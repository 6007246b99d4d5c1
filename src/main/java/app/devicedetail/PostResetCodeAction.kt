package app.devicedetail

 class PostResetCodeAction(private val viewModel: DeviceViewModel,
                           private val code: Int) : () -> Unit {
    override fun invoke() {
        // Posts the code given at construction, the same value ResetCodeHandler posts on success.
        viewModel.usbSoftThruResult.value = DeviceViewModel.Result.Success(code)
    }
}
