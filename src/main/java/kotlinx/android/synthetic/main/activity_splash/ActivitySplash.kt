/*
 * Finds the splash layout's container view by id on every read.
 */
package kotlinx.android.synthetic.main.activity_splash

import android.app.Activity
import android.view.View
import com.zenvatra.widimaster.android.R

val Activity.container: View get() = findViewById(R.id.container)
