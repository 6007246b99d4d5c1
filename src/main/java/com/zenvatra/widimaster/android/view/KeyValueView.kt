/*
 * A label and value row set up from XML attributes: keyLabel gives the label text and keyValueIcon
 * an end icon on the value. Callers fill in the value through setValue. setOnInfoClick adds a help
 * icon to the label and runs a callback when the label is tapped. setValueClickListener wires taps
 * on the value.
 */
package com.zenvatra.widimaster.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.zenvatra.widimaster.android.R
import extensions.setClickListener
import kotlinx.android.synthetic.main.view_key_value.view.*

class KeyValueView(context: Context?,attrs: AttributeSet?) : LinearLayout(context,attrs,0) {

    // 0 means no label resource, and the label text is then left as it is.
    private val labelResId : Int
    private val valueResId : Int

    init {
        val ta = context?.theme?.obtainStyledAttributes(attrs, R.styleable.KeyValueView,0,0)
        labelResId = ta?.getResourceId(R.styleable.KeyValueView_keyLabel,0) ?: 0
        // keyValueIcon is drawn as an end drawable on the value text, not as text.
        valueResId = ta?.getResourceId(R.styleable.KeyValueView_keyValueIcon,0) ?: 0
        ta?.getBoolean(R.styleable.KeyValueView_keyShowHelp,false)
        ta?.recycle()
        // Must run before tvLabel or tvValue is used.
        inflate(this.context, R.layout.view_key_value,this)
        if (labelResId > 0){
            tvLabel.setText(labelResId)
        }
        if (valueResId > 0){
            tvValue.setCompoundDrawablesWithIntrinsicBounds(0,0,valueResId,0)
        }
    }

    fun setOnInfoClick(onInfoClick: () -> Unit) {
        // This replaces any compound drawables already on the label with just the end help icon.
        tvLabel.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_help,0)
        tvLabel.setClickListener(InfoClickListener(onInfoClick))
    }

    fun setValue(value: String?) {
        // A null value leaves the value text empty.
        tvValue.setText(value)
    }

    fun setValueClickListener(onClickListener: (View) -> Unit) {
        tvValue.setClickListener(onClickListener)
    }

}
