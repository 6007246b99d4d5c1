package oad

import ble.UpdatePhase

/** Posts each OAD state to the view model; the completion status (25) ends the update. */
class UpdaterCallback(private val vm: UpdateViewModel) : (UpdateState) -> Unit {
    override fun invoke(state: UpdateState) {
        vm.progress.postValue(state)
        if (state is UpdateState.UpdateStateDownloading && state.status == 25) vm.bleState.postValue(UpdatePhase.END)
    }
}
