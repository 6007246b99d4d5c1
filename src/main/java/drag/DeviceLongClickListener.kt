/*
 * A long press starts a device drag through DeviceDraggableView and consumes the event by
 * returning true.
 */
package drag

import android.view.View
import com.zenvatra.widimaster.android.group.DeviceDraggableView

class DeviceLongClickListener(private val view: DeviceDraggableView) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        DeviceDraggableView.beginDeviceDrag(view, v)
        return true
    }
}
