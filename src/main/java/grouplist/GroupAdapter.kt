/*
 * Binds a live Realm collection of Category rows to RecyclerView items and shows each row's
 * summary in tvName. Automatic updates are turned on, so the list follows Realm changes. Each bind
 * installs a GroupItemClickListener that holds the row's group and this adapter.
 */
package grouplist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenvatra.widimaster.android.R
import io.realm.OrderedRealmCollection
import io.realm.RealmRecyclerViewAdapter
import model.Category

class GroupAdapter(
    context: Context,
    collection: OrderedRealmCollection<Category?>?,
    val onItemClick: (Category) -> Unit
) : RealmRecyclerViewAdapter<Category, GroupAdapter.GroupViewHolder>(context, collection, true) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        // attachToRoot is false because the RecyclerView attaches the item view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_item_group, parent, false)
        return GroupViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: GroupViewHolder, position: Int) {
        // Looks up the item only when the data is valid. Otherwise the row binds a null group, so
        // the title is empty.
        val group = getItem(position)
        viewHolder.itemView.apply {
            findViewById<TextView>(R.id.tvName).text = group?.summary
            // The listener is replaced on every bind, so a recycled view never keeps the previous
            // row's group.
            setOnClickListener(GroupItemClickListener(group, this@GroupAdapter))
        }
    }

    inner class GroupViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
