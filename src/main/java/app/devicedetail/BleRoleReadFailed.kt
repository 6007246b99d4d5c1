package app.devicedetail

 class BleRoleReadFailed(private val viewModel: DeviceViewModel) : () -> Unit {
    override fun invoke() {
        // Posts Idle, the same value BleRoleReadHandler posts when a reply has no usable role.
        viewModel.bleRoleResult.value = DeviceViewModel.Result.Idle
    }
}
