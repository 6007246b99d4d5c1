/*
 * Zero-argument callback that prints an abort message and sets the given event on the view model's
 * eventLiveData.
 */
package app.group

class ForcePeripheralFailAction(
    private val viewModel: GroupViewModel,
    private val event: GroupViewModel.ConfigEvent,
) :
    () -> Unit {

    override fun invoke() {
        System.out.print("Abort flow - Force peripheral fail")
        viewModel.eventLiveData.value = event
    }

}
