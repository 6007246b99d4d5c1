package app.devicedetail;

import app.bluetooth.BlePeripheral;

import app.norverex.ProductIdentifier;

/**
 * kind 0 reports a connection failure. Any other kind starts product identification.
 */
public final class ConnectionRunnable implements Runnable {
    public final int kind;
    public final DeviceViewModel viewModel;

    public ConnectionRunnable(DeviceViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                DeviceViewModel viewModel = this.viewModel;
                g5.e_2.s(viewModel, "this$0");
                androidx.lifecycle.r_2<DeviceViewModel.ConnectionState> connectionState = viewModel.connectionState;
                StringBuilder builder = a7.b0_2.u("Can't connect to ");
                BlePeripheral blePeripheral = viewModel.peripheral;
                a7.i_2 peripheral;
                String name;
                // With no peripheral the name is null, and StringBuilder appends the text "null".
                if (blePeripheral != null && (peripheral = blePeripheral.peripheral) != null) {
                    name = peripheral.o();
                } else {
                    name = null;
                }
                // close is true, so OK on the error dialog (DeviceNameDialogListener kind 0) also
                // leaves the screen.
                connectionState.k(new DeviceViewModel.ConnectionState.Error(builder.append(name).toString(), true));
                return;
            }
            default: {
                DeviceViewModel viewModel = this.viewModel;
                g5.e_2.s(viewModel, "this$0");
                BlePeripheral blePeripheral = viewModel.peripheral;
                // Without a peripheral nothing is identified.
                if (blePeripheral != null) {
                    new ProductIdentifier(viewModel.commandQueue).identifyPeripheral(blePeripheral, new ProductSelectedHandler(viewModel), new ReconnectAction(viewModel));
                    return;
                }
                return;
            }
        }
    }
}
