package app.devicedetail

 class PostResetZeroAction(private val viewModel: DeviceViewModel) : () -> Unit {
    override fun invoke() {
        // Reports on autoLearnGroupResult with a fixed 0x00, unlike UsbSoftThruWriteFailed, which reports on
        // usbSoftThruResult.
        viewModel.autoLearnGroupResult.value = DeviceViewModel.Result.Success(0x00)
    }
}
