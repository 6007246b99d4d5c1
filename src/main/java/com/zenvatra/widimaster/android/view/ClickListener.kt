/*
 * Adapts an optional no-argument callback to a view click handler. A null callback does nothing.
 */
package com.zenvatra.widimaster.android.view

import android.view.View

class ClickListener(val onLabelClick: (() -> Unit)?) : (View) -> Unit {

    override fun invoke(view: View) {
        onLabelClick?.invoke()
    }

}
