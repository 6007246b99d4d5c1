/*
 * Passes the clicked group to the adapter's onItemClick; a null group makes the click do nothing.
 */
package grouplist

import android.view.View
import model.Category

class GroupItemClickListener(private val group: Category?, private val adapter: GroupAdapter) : View.OnClickListener {
    override fun onClick(v: View) {
        group?.let(adapter.onItemClick)
    }
}
