package grouplist

import android.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.ItemTouchHelper
import com.zenvatra.widimaster.android.R
import com.zenvatra.widimaster.android.group.list.GroupListFragment

class GroupSwipeCallback(val fragment: GroupListFragment) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
    /**
     * Moves are refused; this callback only reacts through onSwiped.
     */
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false


    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Adapter position of the swiped item, or NO_POSITION when it is not bound to the current
        // adapter
        var pos = RecyclerView.NO_POSITION
        if (viewHolder.bindingAdapter != null) {
            val recyclerView = viewHolder.itemView.parent as? RecyclerView
            if (recyclerView != null) {
                val adapter = recyclerView.adapter
                if (adapter != null) {
                    val position = recyclerView.getChildAdapterPosition(viewHolder.itemView)
                    // Keeps the position only when the holder is bound to the adapter the
                    // RecyclerView currently holds; otherwise pos stays NO_POSITION.
                    if (position != RecyclerView.NO_POSITION && viewHolder.bindingAdapter === adapter) {
                        pos = position
                    }
                }
            }
        }
        // The group is null when the data is not valid, and the message then shows a null name.
        val group = fragment.groupListAdapter.let { adapter ->
            adapter.getItem(pos)
        }
        AlertDialog.Builder(fragment.requireContext())
            .setTitle(R.string.group_delete_confirmation_title)
            .setMessage(String.format(fragment.getString(R.string.group_delete_confirmation_message), group?.summary))
            .setNegativeButton(R.string.cancel, GroupCancelClickListener(fragment, pos))
            .setPositiveButton(R.string.delete, GroupDeleteClickListener(group, fragment))
            .show()
    }
}
