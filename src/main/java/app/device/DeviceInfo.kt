/*
 * Holds a peripheral's display name and address plus connection flags: built from a live
 * BlePeripheral it is marked connected, from a bare name and address not connected, and bonded
 * stays null.
 */
package app.device

import com.zenvatra.widi.WidiApplication
import ble.BlePeripheral

class DeviceInfo {

    var deviceName: String? = null
    var address: String? = null
    var connected: Boolean? = null
    var bonded: Boolean? = null

    constructor(device: BlePeripheral) {
        deviceName = device.resolveName(WidiApplication.appContext)
        address = device.peripheral.address
        connected = true
    }

    constructor(deviceName: String?, address: String?) {
        this.deviceName = deviceName
        this.address = address
        connected = false
    }
}
