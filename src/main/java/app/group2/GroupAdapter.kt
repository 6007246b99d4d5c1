package app.group2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenvatra.widimaster.android.R
import io.realm.OrderedRealmCollection
import io.realm.e0_2
import model.Category

class GroupAdapter(
    context: Context,
    collection: OrderedRealmCollection<Category?>?,
    val onItemClick: (Category) -> Unit
) : e0_2<Category, GroupAdapter.GroupViewHolder>(context, collection) {

    override fun g(parent: ViewGroup, i: Int): GroupViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_item_group, parent, false)
        return GroupViewHolder(view)
    }

    override fun f(viewHolder: GroupViewHolder, i: Int) {
        // Looks up the item only when k() is true. Otherwise the row binds a null group, so the
        // title is empty.
        val group = if (k()) f.get(i) else null
        viewHolder.a.apply {
            findViewById<TextView>(R.id.tvName).text = group?.title
            // A new listener is created on every bind, so a click acts on the group bound at this
            // position.
            setOnClickListener(GroupItemClickListener(group, this@GroupAdapter))
        }
    }

    inner class GroupViewHolder(view: View) : RecyclerView.b0_2(view)
}
