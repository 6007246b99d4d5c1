package app.group2

import android.os.Bundle
import com.zenvatra.widimaster.android.R
import navigation.NavigationDirection

data class AddEditGroupAction(val group: String? = "null") : NavigationDirection {
    override val actionId: Int = R.id.addEditGroup

    /**
     * Builds a new Bundle on each read. The "group" key carries the value, which may be null.
     */
    override val arguments: Bundle
        get() {
            val result = Bundle()
            result.putString("group", group)
            return result
        }

    override fun toString(): String = "AddEditGroup(group=$group)"
}
