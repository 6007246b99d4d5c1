/*
 * Keeps a view in the scene root's overlay for the length of a visibility transition. On pause it
 * takes the view out of the overlay. On resume it adds the view back only if it still has no
 * parent, and otherwise cancels the transition. On end it clears the save_overlay_view tag on
 * overlayView, removes the view and unregisters this listener.
 */
package app.transition;

import android.view.View;
import android.view.ViewGroup;

import com.zenvatra.widimaster.android.R;

import overlay.GroupOverlayHelper;

public final class OverlayTransitionListener
extends TransitionListener {
    public final VisibilityTransition transition;
    public final View view;
    public final View overlayView;
    public final ViewGroup sceneRoot;

    public OverlayTransitionListener(VisibilityTransition transition, ViewGroup sceneRoot, View view, View overlayView) {
        this.transition = transition;
        this.sceneRoot = sceneRoot;
        this.view = view;
        this.overlayView = overlayView;
    }

    @Override
    public final void onTransitionPause() {
        new GroupOverlayHelper(this.sceneRoot).remove(this.view);
    }

    @Override
    public final void onTransitionResume() {
        // Re-attach the view to the overlay unless it has been given another parent meanwhile
        if (this.view.getParent() == null) {
            new GroupOverlayHelper(this.sceneRoot).overlay.add(this.view);
        } else {
            this.transition.cancel();
        }
    }

    @Override
    public final void onTransitionEnd(Transition transition) {
        this.overlayView.setTag(R.id.save_overlay_view, null);
        new GroupOverlayHelper(this.sceneRoot).remove(this.view);
        // Removing itself ensures this listener does not run again if the transition object is
        // reused.
        transition.removeListener(this);
    }
}
