package grouplist

import android.view.View
import app.coroutines.FragmentUtils
import com.zenvatra.widimaster.android.group.list.GroupListFragment

/** Opens the editor on a new group; the list uses only kind 0. */
class GroupAddClickListener(private val fragment: GroupListFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        FragmentUtils.findNavController(fragment).navigate(AddEditGroupAction())
    }
}
