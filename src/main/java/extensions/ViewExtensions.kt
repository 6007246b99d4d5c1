/*
 * Lets a Kotlin function type serve as a view's click listener.
 */
package extensions

import android.view.View

fun View.setClickListener(listener: (View) -> Unit) = setOnClickListener { listener(it) }
