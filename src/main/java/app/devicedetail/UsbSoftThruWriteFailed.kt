package app.devicedetail

 class UsbSoftThruWriteFailed(private val viewModel: DeviceViewModel,
                              private val previous: Int) : () -> Unit {
    override fun invoke() {
        // Posts the previous value given at construction; UsbSoftThruWriteHandler posts the new
        // value on success.
        viewModel.usbSoftThruResult.value = DeviceViewModel.Result.Success(previous)
    }
}
