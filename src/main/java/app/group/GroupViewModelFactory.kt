/*
 * Supplies GroupViewModel instances to ViewModelProvider, passing on a nullable group id and a
 * shared FirmwareViewModel.
 */
package app.group

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.device.data.FirmwareViewModel

class GroupViewModelFactory(
    private val groupId: String?,
    private val firmwareViewModel: FirmwareViewModel,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // It ignores modelClass and always builds a GroupViewModel.
        @Suppress("UNCHECKED_CAST")
        return GroupViewModel(
            groupId,
            firmwareViewModel,
        ) as T
    }
}
