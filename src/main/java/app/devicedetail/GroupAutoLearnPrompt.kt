/*
 * Handles a new auto-learn position: turning it on shows a confirmation dialog whose buttons go to
 * DeviceDialogListener and DeviceActionListener, while turning it off sends a command whose reply
 * runs RemoveGroupSettingsOnReply and whose failure restores 1 through PostStatusOne.
 */
package app.devicedetail

import androidx.appcompat.app.AlertDialog
import app.codec.FrameCodec
import com.zenvatra.widimaster.android.R
import com.zenvatra.widimaster.android.device.detail.DeviceDetailFragment

/**
 * Receives the picked position (1 = on) and the previous one; the previous one is not read here.
 */
class GroupAutoLearnPrompt(
    private val fragment: DeviceDetailFragment,
) : (Int, Int) -> Unit {
    /**
     * Any positive value, not just 1, takes the dialog branch.
     */
    override fun invoke(value: Int, previous: Int) {
        // Turning auto-learn on asks for confirmation first.
        if (value > 0) {
            val ctx = fragment.requireContext()
            AlertDialog.Builder(ctx)
                .setMessage(R.string.group_auto_info_message)
                .setNegativeButton(
                    R.string.cancel,
                    DeviceDialogListener(fragment, 3),
                )
                .setPositiveButton(
                    R.string.ok,
                    DeviceActionListener(fragment, 5),
                )
                .show()
        } else {
            val vm = fragment.deviceViewModel
            // Loading stays until PostStatusZero or PostStatusOne replaces it.
            vm.autoLearnGroupResult.value = DeviceViewModel.Result.Loading
            val frame = FrameCodec.buildCommand(vm.midiDeviceId, 7, 1)
            vm.sendCommand(frame, RemoveGroupSettingsOnReply(vm), PostStatusOne(vm))
        }
    }
}
