package app.devicedetail

import android.os.Bundle
import androidx.navigation.NavDirections
import com.zenvatra.widimaster.android.R

/**
 * Navigation directions to main; the flag travels under the key "needToRefresh".
 */
data class PopToMain(val needToRefresh: Boolean = false) : NavDirections {
    override val actionId: Int
        get() = R.id.popToMain
    override val arguments: Bundle
        get() {
            val result = Bundle()
            result.putBoolean("needToRefresh", this.needToRefresh)
            return result
        }
}
