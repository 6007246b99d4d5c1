/*
 * Navigates from the scan screen to device detail, passing the tapped peripheral's address as the
 * "address" argument that DeviceDetailFragment requires.
 */
package devicelist

import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import ble.BlePeripheral
import com.zenvatra.widimaster.android.R
import com.zenvatra.widimaster.android.device.add.ScannedDeviceFragment

/** Opens the device screen for the tapped device. */
class ScannedDeviceClickListener(private val fragment: ScannedDeviceFragment) : (BlePeripheral) -> Unit {
    override fun invoke(item: BlePeripheral) {
        NavHostFragment.findNavController(fragment).navigate(R.id.toDeviceDetail, bundleOf("address" to item.peripheral.address))
    }
}
