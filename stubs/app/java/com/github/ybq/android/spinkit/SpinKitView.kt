// Stand-in for SpinKit's SpinKitView (com.github.ybq:Android-SpinKit, not on Maven Central):
// the app only shows and hides it, so a plain indeterminate ProgressBar serves.
package com.github.ybq.android.spinkit

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

class SpinKitView(context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs)
