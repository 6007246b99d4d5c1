package app.devicedetail

class SettingPrefWriteFailed(
    private val viewModel: DeviceViewModel,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        // Failure path of SendSettingPrefHandler; index holds its previous argument.
        viewModel.settingPrefResult.value = DeviceViewModel.Result.Success(index)
    }
}
