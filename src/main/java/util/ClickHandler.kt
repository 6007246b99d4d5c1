/*
 * Sets a click handler by passing it on to setClickListener.
 */
package util

import android.view.View
import extensions.setClickListener

fun View.setClickHandler(handler: (View) -> Unit) = setClickListener(handler)
