/*
 * Navigation action to the add/edit group destination, passing group as the "group" string in its
 * arguments Bundle.
 */
package grouplist

import android.os.Bundle
import com.zenvatra.widimaster.android.R
import androidx.navigation.NavDirections

/**
 * The default is the text "null", not a null value.
 */
data class AddEditGroupAction(val group: String? = "null") : NavDirections {
    override fun getActionId(): Int = R.id.addEditGroup

    override fun getArguments(): Bundle
        {
            val result = Bundle()
            result.putString("group", group)
            return result
        }

    override fun toString(): String = "AddEditGroup(group=$group)"
}
