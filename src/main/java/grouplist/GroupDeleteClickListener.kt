/*
 * Dialog button handler that deletes the group through the list view model's Realm.
 */
package grouplist

import android.content.DialogInterface
import com.zenvatra.widimaster.android.group.list.GroupListFragment
import model.Category

class GroupDeleteClickListener(private val group: Category?, private val fragment: GroupListFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Realm writes must run inside a transaction; a null group leaves it empty.
        fragment.groupListViewModel.realm.executeTransaction { group?.deleteFromRealm() }
    }
}
