/*
 * Defers one of two callbacks by storing three untyped objects whose meaning depends on kind. Kind
 * 0 treats them as a GroupViewModel.PeripheralCallback, a BlePeripheral and a GATT characteristic,
 * and it enables notifications for that characteristic. Any other kind treats them as an
 * OwnedCallback, a Callback and a Throwable, and it reports the failure. Objects that do not match
 * the kind fail with ClassCastException when run.
 */
package app.group;

import android.bluetooth.BluetoothGattCharacteristic;

import app.bluetooth.BlePeripheral;
import app.http.Callback;
import app.http.OwnedCallback;

import kotlin.jvm.internal.Intrinsics;

public final class PeripheralCallbackRunnable implements Runnable {
    public final Object characteristic;
    public final Object owner;
    public final Object peripheral;
    public final int kind;

    public PeripheralCallbackRunnable(Object owner, Object peripheral, Object characteristic, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.peripheral = peripheral;
        this.characteristic = characteristic;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                GroupViewModel.PeripheralCallback peripheralCallback = (GroupViewModel.PeripheralCallback) this.owner;
                BlePeripheral blePeripheral = (BlePeripheral) this.peripheral;
                BluetoothGattCharacteristic bluetoothGattCharacteristic = (BluetoothGattCharacteristic) this.characteristic;
                Intrinsics.checkNotNullParameter(peripheralCallback, "this$0");
                Intrinsics.checkNotNullParameter(blePeripheral, "$peripheral");
                Intrinsics.checkNotNullParameter(bluetoothGattCharacteristic, "$characteristic");
                peripheralCallback.enableNotifications(blePeripheral, bluetoothGattCharacteristic);
                return;
            default:
                OwnedCallback ownedCallback = (OwnedCallback) this.owner;
                Callback callback = (Callback) this.peripheral;
                Throwable error = (Throwable) this.characteristic;
                // The failure is reported with the owning callback's outer value as the first
                // argument, not with the OwnedCallback itself.
                callback.onFailure(ownedCallback.outer, error);
                return;
        }
    }
}
