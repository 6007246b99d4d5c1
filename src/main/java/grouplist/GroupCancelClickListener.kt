/*
 * Dialog button handler: notifyItemChanged at pos makes the adapter rebind that row, restoring it
 * after a swipe.
 */
package grouplist

import android.content.DialogInterface
import com.zenvatra.widimaster.android.group.list.GroupListFragment

/** Puts the swiped row back. */
class GroupCancelClickListener(private val fragment: GroupListFragment, private val pos: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        fragment.groupListAdapter.notifyItemChanged(pos)
    }
}
