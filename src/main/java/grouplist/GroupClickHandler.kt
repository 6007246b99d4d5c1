package grouplist

import app.coroutines.FragmentUtils
import com.zenvatra.widimaster.android.group.list.GroupListFragment
import model.Category

class GroupClickHandler(val fragment: GroupListFragment)
    : (Category) -> Unit {
    /**
     * Opens the add/edit screen with the clicked group's id as argument.
     */
    override fun invoke(group: Category) {
        val navController = FragmentUtils.findNavController(fragment)
        navController.navigate(AddEditGroupAction(group.title))
    }
}
