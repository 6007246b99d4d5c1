/*
 * View extensions that find a key-value row's label and value text by id on each read.
 */
package kotlinx.android.synthetic.main.view_key_value.view

import android.view.View
import android.widget.TextView
import com.zenvatra.widimaster.android.R

val View.tvLabel: TextView get() = findViewById(R.id.tvLabel)
val View.tvValue: TextView get() = findViewById(R.id.tvValue)
