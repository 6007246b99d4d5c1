/*
 * Callback that ignores the ByteArray it receives, prints an abort message and sets the given
 * event on the view model's eventLiveData.
 */
package app.group

class ForcePeripheralSuccessAction(
    private val viewModel: GroupViewModel,
    private val event: GroupViewModel.ConfigEvent,
) : (ByteArray) -> Unit {

    override fun invoke(value: ByteArray) {
        System.out.print("Abort flow - Force peripheral success")
        viewModel.eventLiveData.value = event
    }

}
