/*
 * Puts versionLiveData back to its initial placeholder "-" when invoked.
 */
package app.devicedetail

class ResetVersionAction(private val viewModel: DeviceViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.versionLiveData.value = "-"
    }
}
