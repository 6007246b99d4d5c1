/*
 * Callback base for BLE peripheral events; a subclass overrides only the events it handles. Data
 * events pass the bytes as a ByteArray beside the characteristic and a GattStatus.
 */
package ble

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.le.ScanResult
import app.bluetooth.BlePeripheral
import app.bluetooth.ConnectionStatus
import app.bluetooth.GattStatus

/** BleService events; every method does nothing unless overridden. */
abstract class PeripheralCallback {
    /**
     * Each hit comes with the platform ScanResult as well as the peripheral.
     */
    open fun onScanResult(peripheral: BlePeripheral, scanResult: ScanResult) {}
    open fun onConnectionFailed(peripheral: BlePeripheral, status: ConnectionStatus) {}
    open fun onDisconnected(peripheral: BlePeripheral, status: ConnectionStatus) {}
    open fun onServicesDiscovered(peripheral: BlePeripheral) {}
    open fun onCharacteristicChanged(peripheral: BlePeripheral, value: ByteArray, characteristic: BluetoothGattCharacteristic, status: GattStatus) {}
    open fun onNotificationStateUpdate(peripheral: BlePeripheral, characteristic: BluetoothGattCharacteristic, status: GattStatus) {}
    /**
     * Reports only a status; the new MTU value is not passed.
     */
    open fun onMtuChanged(peripheral: BlePeripheral, status: GattStatus) {}
    /** A whole sysex reply, reassembled from its BLE-MIDI packets. */
    open fun onMessageReceived(peripheral: BlePeripheral, value: ByteArray) {}
}
