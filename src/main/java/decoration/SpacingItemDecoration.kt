/*
 * Spaces RecyclerView rows apart by setting only each item's bottom offset.
 */
package decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** An 8 dp gap below every item. */
class SpacingItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // 8 dp in pixels, truncated: density 1.33 gives 10.64, so 10.
        outRect.bottom = (8 * view.resources.displayMetrics.density).toInt()
    }
}
