/*
 * Reports a failed connection or starts identifying the connected product, depending on kind, and
 * runs on whatever thread posts it. Kind 0 writes an Error connection state into the view model's
 * LiveData, so every observer of that state sees the failure. Any other kind hands the view
 * model's peripheral and command queue to ProductIdentifier, with handlers built on the same view
 * model.
 */
package app.devicedetail;

import ble.BlePeripheral;

import app.norverex.ProductIdentifier;

public final class ConnectionRunnable implements Runnable {
    public final int kind;
    public final DeviceViewModel viewModel;

    public ConnectionRunnable(DeviceViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final void run() {
        // Only kind 0 reports the failure; every other value takes the default branch and runs
        // identification.
        switch (this.kind) {
            case 0: {
                DeviceViewModel viewModel = this.viewModel;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(viewModel, "this$0");
                androidx.lifecycle.MutableLiveData<DeviceViewModel.ConnectionState> connectionState = viewModel.connectionState;
                StringBuilder builder = app.bluetooth.ServiceRegistrar.newBuilder("Can't connect to ");
                BlePeripheral blePeripheral = viewModel.peripheral;
                app.bluetooth.BlePeripheral peripheral;
                String name;
                // The name comes from the inner peripheral. If the wrapper or its inner peripheral
                // is null, name stays null and StringBuilder.append writes the text "null", giving
                // "Can't connect to null".
                if (blePeripheral != null && (peripheral = blePeripheral.peripheral) != null) {
                    name = peripheral.getName();
                } else {
                    name = null;
                }
                connectionState.setValue(new DeviceViewModel.ConnectionState.Error(builder.append(name).toString(), true));
                return;
            }
            default: {
                DeviceViewModel viewModel = this.viewModel;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(viewModel, "this$0");
                BlePeripheral blePeripheral = viewModel.peripheral;
                // With no peripheral set, the runnable does nothing and no handler is called.
                if (blePeripheral != null) {
                    new ProductIdentifier(viewModel.commandQueue).identifyPeripheral(blePeripheral, new ProductSelectedHandler(viewModel), new IdentifyFailedAction(viewModel));
                    return;
                }
                return;
            }
        }
    }
}
