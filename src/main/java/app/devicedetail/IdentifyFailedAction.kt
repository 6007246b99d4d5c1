/*
 * Clears the view model's command queue, then sets the connection state to
 * MidiWithoutDeviceService.
 */
package app.devicedetail

class IdentifyFailedAction(private val viewModel: DeviceViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.commandQueue.clear()
        viewModel.connectionState.value =
            DeviceViewModel.ConnectionState.MidiWithoutDeviceService
    }
}
