/*
 * Keeps a view group's overlay and removes views from it on request.
 */
package overlay

import android.view.View
import android.view.ViewGroup
import android.view.ViewGroupOverlay

class GroupOverlayHelper(group: ViewGroup) {
    @JvmField val overlay: ViewGroupOverlay = group.overlay

    fun remove(view: View) = overlay.remove(view)
}
