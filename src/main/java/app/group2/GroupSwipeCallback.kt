package app.group2

import android.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.t_2
import com.zenvatra.widimaster.android.R
import com.zenvatra.widimaster.android.group.list.GroupListFragment

class GroupSwipeCallback(val fragment: GroupListFragment) : t_2.g_2() {
    /**
     * Left empty; this callback only reacts through i.
     */
    override fun h(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.b0_2,
        target: RecyclerView.b0_2?
    ) {
    }

    override fun i(viewHolder: RecyclerView.b0_2) {
        // Adapter position of the swiped item, or -1 when it is not bound to the current adapter
        var pos = -1
        if (viewHolder.s != null) {
            val recyclerView = viewHolder.r
            if (recyclerView != null) {
                val adapter = recyclerView.adapter
                if (adapter != null) {
                    val position = viewHolder.r.I(viewHolder)
                    // Keeps the position only when the holder is bound to the adapter the
                    // RecyclerView currently holds; otherwise pos stays -1.
                    if (position != -1 && viewHolder.s === adapter) {
                        pos = position
                    }
                }
            }
        }
        // The group is null when k() is false, and the message then shows a null title.
        val group = fragment.groupListAdapter.let { adapter ->
            if (adapter.k()) adapter.f[pos] else null
        }
        AlertDialog.Builder(fragment.U())
            .setTitle(R.string.group_delete_confirmation_title)
            .setMessage(String.format(fragment.r(R.string.group_delete_confirmation_message), group?.title))
            .setNegativeButton(R.string.cancel, GroupCancelClickListener(fragment, pos))
            .setPositiveButton(R.string.delete, GroupDeleteClickListener(group, fragment))
            .show()
    }
}
