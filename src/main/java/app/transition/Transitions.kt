/*
 * Listener and transition types: a Transition keeps its listeners in insertion order, and
 * VisibilityTransition's cancel reports an end to each of them, while ViewUtilsBase declares view
 * operations for subclasses to supply.
 */
package app.transition

import android.graphics.Matrix
import android.view.View

abstract class TransitionListener {
    open fun onTransitionPause() {}
    open fun onTransitionResume() {}
    open fun onTransitionEnd(transition: Transition) {}
}

open class Transition {
    protected val listeners = ArrayList<TransitionListener>()

    /**
     * Returns this transition so calls chain; adding the same listener twice registers it twice.
     */
    fun addListener(listener: TransitionListener) = apply { listeners.add(listener) }

    fun removeListener(listener: TransitionListener) = apply { listeners.remove(listener) }
}

/** Cancelling ends the transition: every listener is told it ended. */
open class VisibilityTransition : Transition() {
    fun cancel() {
        // Loops over a copy, so a listener may remove itself inside onTransitionEnd.
        ArrayList(listeners).forEach { it.onTransitionEnd(this) }
    }
}

abstract class ViewUtilsBase {
    abstract fun getTransitionAlpha(view: View): Float
    abstract fun setTransitionAlpha(view: View, alpha: Float)
    abstract fun setLeftTopRightBottom(view: View, left: Int, top: Int, right: Int, bottom: Int)
    abstract fun setTransitionVisibility(view: View, visibility: Int)
    abstract fun transformMatrixToGlobal(view: View, matrix: Matrix)
    abstract fun transformMatrixToLocal(view: View, matrix: Matrix)
}
