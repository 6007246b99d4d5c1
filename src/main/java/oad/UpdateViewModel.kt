/*
 * Holds the firmware file, the progress and phase live data and the running transfer; when the
 * model is cleared, that transfer is removed as a callback from the BLE service.
 */
package oad

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ble.BleService
import ble.UpdatePhase
import firmware.FirmwareFile

/** State of the BLE firmware dialog's OAD transfer. */
class UpdateViewModel : ViewModel() {
    @JvmField var firmwareFile: FirmwareFile? = null
    @JvmField val progress = MutableLiveData<UpdateState>()
    @JvmField val bleState = MutableLiveData<UpdatePhase>()
    @JvmField var transfer: OadTransfer? = null

    override fun onCleared() {
        transfer?.let { BleService.get().removeCallback(it) }
    }
}
