/*
 * Adapts a required no-argument callback to a view click handler.
 */
package com.zenvatra.widimaster.android.view

import android.view.View

class InfoClickListener(private val onInfoClick: () -> Unit) : (View) -> Unit {

    override fun invoke(view: View) {
        onInfoClick()
    }

}
