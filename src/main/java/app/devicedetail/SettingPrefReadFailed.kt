package app.devicedetail

 class SettingPrefReadFailed(private val viewModel: DeviceViewModel) : () -> Unit {
    override fun invoke() {
        // Posts Idle, the same value SettingPrefReadHandler posts when a reply has no usable
        // preference.
        viewModel.settingPrefResult.value = DeviceViewModel.Result.Idle
    }
}
