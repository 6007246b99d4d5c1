/*
 * Handles two kinds of dialog OK button, using an extra argument whose type depends on kind. Kind
 * 0 gets the Error connection state shown by DeviceStateObserver and closes the dialog, popping
 * the back stack when the state's close flag is set. Any other kind gets the rename dialog's view
 * and checks that the name in etName is 1 to 15 characters long. A valid name is encoded into a
 * payload of nibbles and sent as a write-register message through the view model; an invalid one
 * brings up an error dialog.
 */
package app.devicedetail;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.zenvatra.widimaster.android.R;
import com.zenvatra.widimaster.android.device.detail.DeviceDetailFragment;

import java.util.ArrayList;
import java.util.Arrays;

public final class DeviceNameDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    /**
     * Holds a ConnectionState for kind 0 and the View that contains etName for any other kind, and
     * onClick casts it to match.
     */
    public final Object argument;
    public final DeviceDetailFragment fragment;

    public DeviceNameDialogListener(Object argument, DeviceDetailFragment fragment, int kind) {
        this.kind = kind;
        this.argument = argument;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                // The argument must be a ConnectionState.Error, because the close flag is read
                // through that cast below.
                DeviceViewModel.ConnectionState state = (DeviceViewModel.ConnectionState) this.argument;
                DeviceDetailFragment fragment = this.fragment;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                // The dialog is dismissed first, so it closes whether or not the screen is left.
                dialog.dismiss();
                if (((DeviceViewModel.ConnectionState.Error) state).close) {
                    try {
                        androidx.navigation.NavController navController = app.navigation.NavigationKt.findNavControllerOrNull(fragment);
                        if (navController != null) {
                            navController.popBackStack();
                            return;
                        }
                        return;
                    } catch (IllegalStateException ignored) {
                        return;
                    }
                } else {
                    return;
                }
            }
            default: {
                View view = (View) this.argument;
                DeviceDetailFragment fragment = this.fragment;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                String name = ((EditText) view.findViewById(R.id.etName)).getText().toString();
                // Example: "Studio" has 6 characters and passes; an empty name or a 16-character
                // name skips to the error dialog and sends nothing.
                if (name.length() > 0 && name.length() <= 15) {
                    DeviceViewModel deviceViewModel = fragment.deviceViewModel;
                    if (deviceViewModel != null) {
                        String newName = ((EditText) view.findViewById(R.id.etName)).getText().toString();
                        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(newName, "name");
                        byte midiDeviceId = deviceViewModel.midiDeviceId;
                        byte command = (byte) app.codec.FrameCodec.WRITE_REGISTER;
                        ArrayList<Byte> nibbles = new ArrayList<>();
                        // The length check above already limits the name to 15 characters, so the
                        // cap of 32 does not shorten it here and min equals the name length.
                        int min = Math.min(newName.length(), 32);
                        int index = 0;
                        // Each character is sent as two 4-bit nibbles, low nibble first.
                        while (true) {
                            if (index >= min) {
                                break;
                            }
                            Character character = Character.valueOf(newName.charAt(index));
                            boolean notTerminator = false;
                            if (!character.equals("\\0")) {
                                notTerminator = true;
                            }
                            if (!notTerminator) {
                                break;
                            }
                            // Casting the char to byte keeps only its low 8 bits. Example: 'A' is
                            // 0x41 and gives the nibbles 0x1 and then 0x4; the & 0xf keeps each
                            // nibble in 0..15 even when the byte is negative.
                            byte charByte = (byte) newName.charAt(index);
                            nibbles.add(Byte.valueOf((byte) (charByte & 0xf)));
                            nibbles.add(Byte.valueOf((byte) ((((byte) newName.charAt(index)) >> 4) & 0xf)));
                            index++;
                        }
                        byte[] encoded = kotlin.collections.CollectionsKt.toByteArray(nibbles);
                        // The payload is two header bytes followed by two nibbles per character.
                        // Example: "Studio" gives 12 nibbles, so length is 14 and payload[1] is 6.
                        int length = encoded.length + 2;
                        byte[] payload = new byte[length];
                        payload[0] = (byte) 0;
                        // The second header byte is the character count, not the nibble count.
                        payload[1] = (byte) newName.length();
                        kotlin.collections.ArraysKt.copyInto(encoded, payload, 2, 0, encoded.length);
                        // The payload length is passed to buildMessage again as a byte, next to
                        // the handlers for the name update succeeding and failing.
                        deviceViewModel.sendCommand(app.codec.FrameCodec.buildMessage(midiDeviceId, command, payload, (byte) length), new UpdateNameResult(deviceViewModel), new UpdateNameFailed(deviceViewModel));
                        return;
                    }
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("deviceViewModel");
                    throw null;
                }
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(fragment.requireContext());
                String message = fragment.getString(R.string.error_name_not_valid);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.error_name_not_valid)");
                // The limit is formatted into the message text and must stay equal to the 15 in
                // the check above.
                String format = String.format(message, Arrays.copyOf(new Object[]{Integer.valueOf(15)}, 1));
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
                builder.setMessage(format);
                builder.setPositiveButton(R.string.ok, null);
                builder.show();
                return;
            }
        }
    }
}
