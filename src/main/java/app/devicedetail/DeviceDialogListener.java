/*
 * Handles a dialog button click for the device detail fragment, with kind choosing the action.
 * Kind 0 opens the system details page for this app, kind 1 runs the fragment's permission check
 * again, and kind 2 asks the Bluetooth monitor to enable Bluetooth. Any other kind closes the
 * dialog and posts Success(0) as the auto-learn result. The which argument is never read.
 */
package app.devicedetail;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import ble.BluetoothStateMonitor;

import com.zenvatra.widimaster.android.device.detail.DeviceDetailFragment;

public final class DeviceDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final DeviceDetailFragment fragment;

    public DeviceDialogListener(DeviceDetailFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0: {
                androidx.fragment.app.Fragment host = this.fragment;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(host, "this$0");
                // The data URI uses the "package" scheme and this app's package name, so the
                // settings screen opens on this app. requireContext throws if the fragment is not
                // attached.
                host.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS").setData(Uri.fromParts("package", host.requireContext().getPackageName(), null)));
                return;
            }
            case 1: {
                DeviceDetailFragment fragment = this.fragment;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.checkPermissions();
                return;
            }
            case 2: {
                DeviceDetailFragment fragment = this.fragment;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                BluetoothStateMonitor bluetoothManager = fragment.bluetoothManager;
                // bluetoothManager must be set by the time the Enable button is tapped.
                if (bluetoothManager != null) {
                    bluetoothManager.enableBluetooth();
                    return;
                } else {
                    // Reached only when bluetoothManager is null.
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("bluetoothManager");
                    throw null;
                }
            }
            default: {
                DeviceDetailFragment fragment = this.fragment;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                // The dialog may be null; then only the result is posted.
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                }
                DeviceViewModel deviceViewModel = fragment.deviceViewModel;
                if (deviceViewModel != null) {
                    // Success(0) is posted directly and no command is sent, unlike
                    // DeviceActionListener's default kind, which posts Loading and sends one.
                    deviceViewModel.autoLearnGroupResult.setValue(new DeviceViewModel.Result.Success(0));
                    return;
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("deviceViewModel");
                    throw null;
                }
            }
        }
    }
}
