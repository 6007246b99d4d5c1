package app.devicedetail

/**
 * No-argument hook that puts usbSoftThruResult back to Idle when it runs.
 */
class UsbSoftThruReadFailed(private val viewModel: DeviceViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.usbSoftThruResult.value = DeviceViewModel.Result.Idle
    }
}
