// Stand-in for the status enums, write types and logger of the BLE library that app.bluetooth copies
// (not on Maven Central); written from the app's callers.
package app.bluetooth

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.util.Log

enum class GattStatus(val value: Int) {
    SUCCESS(0), UNKNOWN(-1);

    companion object {
        @JvmStatic fun fromValue(value: Int) = values().firstOrNull { it.value == value } ?: UNKNOWN
    }
}

enum class ConnectionStatus(val value: Int) {
    SUCCESS(0), UNKNOWN(-1);

    companion object {
        @JvmStatic fun fromValue(value: Int) = values().firstOrNull { it.value == value } ?: UNKNOWN
    }
}

enum class BondState(val value: Int) {
    NONE(BluetoothDevice.BOND_NONE), BONDING(BluetoothDevice.BOND_BONDING), BONDED(BluetoothDevice.BOND_BONDED);

    companion object {
        @JvmStatic fun fromValue(value: Int) = values().firstOrNull { it.value == value } ?: NONE
    }
}

/** GATT write type. */
enum class WriteType(val writeType: Int) {
    WITH_RESPONSE(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT),
    WITHOUT_RESPONSE(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE)
}

object BleLog {
    @JvmStatic fun log(priority: Int, tag: String, message: String) {
        Log.println(priority, tag, message)
    }
}
