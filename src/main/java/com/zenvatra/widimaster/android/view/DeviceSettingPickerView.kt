/*
 * A labelled spinner row for one device setting. bind supplies the options, the starting position
 * and a LiveData of device results. Without the LiveData the row stays disabled. With it, a
 * PickerStateObserver is registered for as long as the view stays attached, and it updates
 * selectedPosition. A user pick calls onSelected(newPosition, lastReportedPosition).
 */
package com.zenvatra.widimaster.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import androidx.lifecycle.LiveData
import app.devicedetail.DeviceViewModel
import com.zenvatra.widimaster.android.R
import extensions.setClickListener
import kotlinx.android.synthetic.main.view_device_setting.view.*
import observers.PickerStateObserver

class DeviceSettingPickerView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs, 0) {

    companion object {
        const val DEFAULT_INT = 0
    }

    /**
     * Comes from the keyLabel attribute. 0 means no label is set.
     */
    private val labelResId: Int
    private var stateObserver: PickerStateObserver? = null
    private var stateLiveData: LiveData<DeviceViewModel.Result>? = null
    private var onItemSelectedCallback: ((Int, Int) -> Unit)? = null
    /**
     * Stays -1 until bind sets it; PickerStateObserver then keeps it at the value the device
     * reports.
     */
    var selectedPosition: Int = -1
    @JvmField
    var initialized = false

    init {
        // With a null context, ta is null and labelResId falls back to 0.
        val ta = context?.theme?.obtainStyledAttributes(attrs, R.styleable.DeviceSettingPickerView, DEFAULT_INT, DEFAULT_INT)
        labelResId = ta?.getResourceId(R.styleable.DeviceSettingPickerView_keyLabel, DEFAULT_INT) ?: DEFAULT_INT
        ta?.recycle()
        // Must run before tvLabel is used, since the synthetic views resolve from this inflated
        // layout.
        inflate(this.context, R.layout.view_device_setting, this)
        if (labelResId > DEFAULT_INT) {
            tvLabel.setText(labelResId)
        }
    }

    fun bind(
        options: List<String>,
        selectedOption: Int,
        result: LiveData<DeviceViewModel.Result>?,
        onSelected: (Int, Int) -> Unit,
        onClick: (() -> Unit)?
    ) {
        // The fields are stored before the early return, so they are set even when no LiveData is
        // given.
        stateLiveData = result
        onItemSelectedCallback = onSelected
        selectedPosition = selectedOption
        // init label view
        tvLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_help, 0)
        tvLabel.setClickListener(ClickListener(onClick))
        // without live data the picker stays disabled
        val stateLiveData = stateLiveData ?: run {
            isEnabled = false
            progressBar.visibility = View.INVISIBLE
            return
        }
        stateObserver = PickerStateObserver(this, 5)
        // observeForever is not tied to a lifecycle, so onDetachedFromWindow has to remove the
        // observer.
        stateLiveData.observeForever(stateObserver!!)
        // setup spinner
        val spinnerAdapter = ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, options)
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = spinnerAdapter
        // The selection is set before the listener is attached. A callback for the starting
        // position is still filtered out by the check below. Example: with selectedOption 2, a
        // callback for pos 2 is ignored.
        spinner.setSelection(selectedOption, true)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                pos: Int,
                id: Long
            ) {
                // The second argument is the last value the device reported, and choosing it again
                // is not reported.
                if (pos != selectedPosition) {
                    onSelected(pos, selectedPosition)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }
    }

    override fun onDetachedFromWindow() {
        // Views whose bind had no LiveData never registered an observer, so there is nothing to
        // remove for them.
        if (stateObserver != null && stateLiveData != null)
            stateLiveData?.removeObserver(stateObserver!!)
        super.onDetachedFromWindow()
    }

    override fun setEnabled(enabled: Boolean) {
        // Only the spinner is toggled. The whole row drops to 30% opacity when disabled.
        spinner.isEnabled = enabled
        alpha = if (enabled) 1f else 0.3f
    }

}
