/*
 * View extensions that find a setting row's label, spinner and progress bar by id each time they
 * are read; nothing is cached.
 */
package kotlinx.android.synthetic.main.view_device_setting.view

import android.view.View
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import com.zenvatra.widimaster.android.R

val View.tvLabel: TextView get() = findViewById(R.id.tvLabel)
val View.spinner: Spinner get() = findViewById(R.id.spinner)
val View.progressBar: ProgressBar get() = findViewById(R.id.progressBar)
