/*
 * Runs as a task once Bluetooth is off and no automatic disconnects have arrived. It marks every
 * connected and connecting peripheral as disconnected with a SUCCESS status, then empties the
 * manager's peripheral, connect-attempt and reconnect-callback maps and clears its
 * bluetoothOffRunnable slot.
 */
package app.bluetooth;

import android.util.Log;

import java.util.Objects;

public final class BluetoothOffDisconnector implements Runnable {
    public final ConnectionManager manager;

    public BluetoothOffDisconnector(ConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        BleLog.log(Log.ERROR, "b", "bluetooth turned off but no automatic disconnects happening, so doing it ourselves");
        Objects.requireNonNull(manager);
        ConnectionStatus status = ConnectionStatus.SUCCESS;
        BleLog.log(Log.DEBUG, "b", "disconnect all peripherals because bluetooth is off");
        for (BlePeripheral peripheral : manager.connectedPeripherals.values()) {
            // The GATT is dropped first, so completeDisconnect has no connection left to close.
            peripheral.gatt = null;
            peripheral.completeDisconnect(true, status);
        }
        // Each map is cleared only after its loop ends, so the values view is never changed while
        // it is being iterated.
        manager.connectedPeripherals.clear();
        for (BlePeripheral peripheral : manager.connectingPeripherals.values()) {
            peripheral.gatt = null;
            peripheral.completeDisconnect(true, status);
        }
        manager.connectingPeripherals.clear();
        manager.connectAttempts.clear();
        manager.reconnectCallbacks.clear();
        this.manager.bluetoothOffRunnable = null;
    }
}
