/*
 * Wraps a library peripheral with the scan result it was found in, plus fields the app tracks for
 * it. Two entries are equal when their device address and resolved name match.
 */
package ble

import android.annotation.SuppressLint
import android.bluetooth.le.ScanResult
import android.content.Context
import app.norverex.ProductType
import com.zenvatra.widi.WidiApplication
import com.zenvatra.widimaster.android.R
import java.util.Date

@SuppressLint("MissingPermission")
data class BlePeripheral(
    @JvmField val peripheral: app.bluetooth.BlePeripheral,
    val scanResult: ScanResult
) {
    var productType: ProductType? = null
    fun productCode(): Byte? = productType?.code

    var retryCount = 0
    var lastSeen: Date? = null

    /**
     * Tries the advertised name first, then the peripheral's name, then the device's name, and
     * finally the localized unknown string.
     */
    fun resolveName(context: Context): String = scanResult.scanRecord?.deviceName
        ?: peripheral.name
        ?: scanResult.device.name
        ?: context.getString(R.string.unknown)

    override fun equals(other: Any?): Boolean {
        val context = WidiApplication.appContext
        return other is BlePeripheral
                && other.scanResult.device.address == this.scanResult.device.address
                && other.resolveName(context) == this.resolveName(context)
    }

    /**
     * Every instance returns the same hash, which stays consistent with equals and leaves equals
     * to tell entries apart.
     */
    override fun hashCode(): Int =  BlePeripheral::class.java.hashCode()
}
