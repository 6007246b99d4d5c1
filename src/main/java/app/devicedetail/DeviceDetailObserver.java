/*
 * Keeps the device detail screen in step with LiveData values from the view model, with each
 * instance watching one value and casting it to the type its kind expects. A peripheral sets the
 * activity title and the name row. A product type shows or hides the USB-related rows and the
 * Activate button, and it can mark the USB version as ready. A failed auto-learn navigates back to
 * the main screen. A false Bluetooth flag opens a dialog whose buttons are DeviceDialogListener
 * kind 2 and DeviceActionListener kind 4.
 */
package app.devicedetail;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ble.BlePeripheral;

import app.norverex.ProductType;

import com.zenvatra.widimaster.android.R;
import com.zenvatra.widimaster.android.device.detail.DeviceDetailFragment;
import com.zenvatra.widimaster.android.view.DeviceSettingPickerView;
import com.zenvatra.widimaster.android.view.KeyValueView;

/**
 * kind selects the observed value. 0 is the peripheral, 1 the product type and 2 the auto-learn
 * result. Any other kind observes the Bluetooth-enabled flag.
 */
public final class DeviceDetailObserver implements androidx.lifecycle.Observer<Object> {
    public final int kind;
    public final DeviceDetailFragment fragment;

    public DeviceDetailObserver(DeviceDetailFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        switch (this.kind) {
            case 0: {
                DeviceDetailFragment fragment = this.fragment;
                // The cast must match the LiveData this instance is registered on; a mismatched
                // kind throws ClassCastException.
                BlePeripheral blePeripheral = (BlePeripheral) value;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                // A null peripheral leaves the title and the name row as they were.
                if (blePeripheral != null) {
                    // getActivity returns null when the fragment is detached; the title is then
                    // skipped, but the name row is still set.
                    Activity activity = fragment.getActivity();
                    if (activity != null) {
                        activity.setTitle(blePeripheral.peripheral.getName());
                    }
                    ((KeyValueView) fragment.findCachedViewById(R.id.name)).setValue(blePeripheral.peripheral.getName());
                    return;
                }
                return;
            }
            case 1: {
                DeviceDetailFragment fragment = this.fragment;
                ProductType productType = (ProductType) value;
                // The product type must be non-null, because isBudFamily is called on it without a
                // check.
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                // The USB firmware button, USB version and USB soft-thru show only for the bud
                // family. Activate shows for just two product types.
                if (productType.isBudFamily()) {
                    ((Button) fragment.findCachedViewById(R.id.btnUpdateUsbFirmware)).setVisibility(View.VISIBLE);
                } else {
                    ((Button) fragment.findCachedViewById(R.id.btnUpdateUsbFirmware)).setVisibility(View.GONE);
                }
                ((KeyValueView) fragment.findCachedViewById(R.id.usbVersion)).setVisibility(productType.isBudFamily() ? View.VISIBLE : View.GONE);
                ((Button) fragment.findCachedViewById(R.id.btnActivate)).setVisibility(productType != ProductType.WidiMaster && productType != ProductType.WidiJack ? View.GONE : View.VISIBLE);
                ((DeviceSettingPickerView) fragment.findCachedViewById(R.id.usbSoftThru)).setVisibility(productType.isBudFamily() ? View.VISIBLE : View.GONE);
                // Products outside the bud family have no USB version row, so the ready flag is
                // set at once. For bud products only a received USB version sets it
                // (DeviceStateObserver kind 2).
                if (!productType.isBudFamily()) {
                    fragment.setUsbVersionReady(true);
                    return;
                }
                return;
            }
            case 2: {
                DeviceDetailFragment fragment = this.fragment;
                DeviceViewModel.Result result = (DeviceViewModel.Result) value;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Only Failure navigates; Loading, Success and any other result are ignored here.
                if (result instanceof DeviceViewModel.Result.Failure) {
                    androidx.navigation.NavController navController = app.navigation.NavigationKt.findNavControllerOrNull(fragment);
                    if (navController != null) {
                        // The bundle goes with the popToMain action as navigation arguments, with
                        // needToRefresh set to true.
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("needToRefresh", true);
                        navController.navigate(R.id.popToMain, bundle, null);
                        return;
                    }
                    return;
                }
                return;
            }
            default: {
                DeviceDetailFragment fragment = this.fragment;
                Boolean enable = (Boolean) value;
                // enable is unboxed, so the value must be non-null.
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Only false opens the dialog, and true does nothing. Each false update builds and
                // shows a new dialog.
                if (!enable.booleanValue()) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(fragment.requireContext());
                    builder.setTitle(R.string.bluetooth_disabled);
                    builder.setMessage(R.string.bluetooth_disabled_message);
                    // Enable asks the Bluetooth monitor to switch Bluetooth on
                    // (DeviceDialogListener kind 2), and Cancel pops back (DeviceActionListener
                    // kind 4).
                    builder.setPositiveButton(R.string.enable, new DeviceDialogListener(fragment, 2));
                    builder.setNegativeButton(R.string.cancel, new DeviceActionListener(fragment, 4));
                    builder.show();
                    return;
                }
                return;
            }
        }
    }
}
