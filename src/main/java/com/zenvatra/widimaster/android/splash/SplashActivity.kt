/*
 * Shows a full-screen splash layout, then after 1.5 s in the resumed state opens MainActivity and
 * finishes itself. The pending start is cancelled in onPause and posted again in onResume, so
 * every interruption restarts the full delay.
 */
package com.zenvatra.widimaster.android.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.zenvatra.widimaster.android.R
import com.zenvatra.widimaster.android.main.MainActivity
import kotlinx.android.synthetic.main.activity_splash.*

class SplashActivity : AppCompatActivity() {

    companion object {
        const val DEFAULT_FLAGS = 0
    }

    private val handler = Handler()
    private val delayedStartTask = Runnable {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // These flags lay the content out behind the status and navigation bars.
        container.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    override fun onPause() {
        handler.removeCallbacks(delayedStartTask)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The delay is 1500 ms and counts from each resume.
        handler.postDelayed(delayedStartTask, 1500)
    }

}
