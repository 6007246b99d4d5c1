/*
 * Opens the default Realm when the ViewModel is created and closes it in onCleared when the
 * ViewModel is discarded.
 */
package grouplist

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import io.realm.Realm

class GroupListViewModel(application: Application) : AndroidViewModel(application) {
    val realm = Realm.getDefaultInstance()

    override fun onCleared() {
        realm.close()
    }
}
