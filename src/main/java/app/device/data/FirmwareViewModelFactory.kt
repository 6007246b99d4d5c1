/*
 * Builds `FirmwareViewModel` for any requested class, passing in the stored `Application`.
 */
package app.device.data

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class FirmwareViewModelFactory(
    private val application: Application
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        FirmwareViewModel(application) as T

}
