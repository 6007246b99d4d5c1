package app.devicedetail

 class PostDefaultAction(private val viewModel: DeviceViewModel) : () -> Unit {
    override fun invoke() {
        // Posts Idle, the same value ProductInfoHandler posts when a reply has no usable product.
        viewModel.bleRoleResult.value = DeviceViewModel.Result.Idle
    }
}
