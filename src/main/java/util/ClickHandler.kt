package util

import android.view.View

fun View.setClickHandler(handler: (View) -> Unit) = setOnClickListener { handler(it) }
