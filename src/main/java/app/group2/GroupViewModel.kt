package app.group2

import android.app.Application
import androidx.lifecycle.b_2
import io.realm.r_2

class GroupViewModel(application: Application) : b_2(application) {
    val realm = r_2.f0()

    /**
     * Closes the Realm instance opened when this view model was created.
     */
    override fun c() {
        realm.close()
    }
}
