package app.devicedetail

 class PostStatusAction(private val viewModel: DeviceViewModel) : () -> Unit {
    override fun invoke() {
        // Posts Idle, the same value StatusCode12Handler posts when a reply has no usable status.
        viewModel.settingPrefResult.value = DeviceViewModel.Result.Idle
    }
}
