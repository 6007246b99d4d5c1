/*
 * Handles a dialog button click for the device detail fragment, with kind choosing the action.
 * Kinds 0 and 4 leave the screen by popping the back stack. Kinds 1 and 2 press the USB-firmware
 * or firmware update button, so the dialog starts the same flow a tap would. Any other kind closes
 * the dialog, marks the auto-learn result as loading and sends a command through the view model.
 */
package app.devicedetail;

import android.content.DialogInterface;
import android.widget.Button;

import com.zenvatra.widimaster.android.R;
import com.zenvatra.widimaster.android.device.detail.DeviceDetailFragment;

public final class DeviceActionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final DeviceDetailFragment fragment;

    public DeviceActionListener(DeviceDetailFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The which argument is never read, so the same action runs whichever button of the dialog
        // carries this listener.
        switch (this.kind) {
            case 0: {
                DeviceDetailFragment fragment = this.fragment;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                androidx.navigation.NavController navController = app.navigation.NavigationKt.findNavControllerOrNull(fragment);
                // If no NavController can be found, the click does nothing.
                if (navController == null) {
                    return;
                }
                navController.popBackStack();
                return;
            }
            case 1: {
                DeviceDetailFragment fragment = this.fragment;
                // performClick runs the button's own click listener, so this branch depends on
                // that listener having been set.
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                ((Button) fragment.findCachedViewById(R.id.btnUpdateUsbFirmware)).performClick();
                return;
            }
            case 2: {
                DeviceDetailFragment fragment = this.fragment;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                ((Button) fragment.findCachedViewById(R.id.btnUpdateFirmware)).performClick();
                return;
            }
            // Kind 4 is the Cancel button of the Bluetooth-disabled dialog built in
            // DeviceDetailObserver, and it leaves the screen just like kind 0.
            case 4: {
                DeviceDetailFragment fragment = this.fragment;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                androidx.navigation.NavController navController = app.navigation.NavigationKt.findNavControllerOrNull(fragment);
                if (navController == null) {
                    return;
                }
                navController.popBackStack();
                return;
            }
            default: {
                DeviceDetailFragment fragment = this.fragment;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                // The dialog may be null; then only the command path runs.
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                }
                DeviceViewModel deviceViewModel = fragment.deviceViewModel;
                // An unset deviceViewModel throws through
                // throwUninitializedPropertyAccessException, so the throw null after it is never
                // reached.
                if (deviceViewModel == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("deviceViewModel");
                    throw null;
                }
                // Loading is posted before the command goes out, so observers of
                // autoLearnGroupResult show the pending state until one of the two handlers passed
                // to sendCommand replaces it.
                deviceViewModel.autoLearnGroupResult.setValue(DeviceViewModel.Result.Loading.INSTANCE);
                // The frame carries the view model's MIDI device id, command code 7 and a single
                // zero argument.
                deviceViewModel.sendCommand(app.codec.FrameCodec.buildCommand(deviceViewModel.midiDeviceId, 7, (byte) 0), new ClearGroupAddresses(deviceViewModel), new PostStatusZero(deviceViewModel));
                return;
            }
        }
    }
}
