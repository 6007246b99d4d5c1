/*
 * Navigation directions for the popToMain action. On each call, it puts needToRefresh (false by
 * default) into a fresh Bundle under the key "needToRefresh".
 */
package app.devicedetail

import android.os.Bundle
import androidx.navigation.NavDirections
import com.zenvatra.widimaster.android.R

data class PopToMain(val needToRefresh: Boolean = false) : NavDirections {
    override fun getActionId(): Int =
        R.id.popToMain
    override fun getArguments(): Bundle
        {
            val result = Bundle()
            result.putBoolean("needToRefresh", this.needToRefresh)
            return result
        }
}
