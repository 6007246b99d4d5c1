/*
 * A card view that shows one DeviceInfo, or an empty placeholder slot, and starts drag-and-drop
 * carrying that device. Callers set device and emptyMode and then call refreshAppearance, which
 * reads both to choose the text, text size, background color and opacity. Nothing updates the card
 * on its own when those fields change. beginDeviceDrag turns the device into JSON with Gson, puts
 * it in plain-text ClipData and starts a system drag with the dragged view as local state. Drop
 * targets can then read the device from the clip text and the source view from
 * DragEvent.getLocalState.
 */
package com.zenvatra.widimaster.android.group

import android.content.ClipData
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.zenvatra.widimaster.android.R
import app.device.DeviceInfo
import drag.DeviceLongClickListener
import java.io.IOException
import java.io.StringWriter
import com.google.gson.Gson
import com.google.gson.JsonIOException

class DeviceDraggableView: CardView {
    /**
     * A null device means this card is an empty placeholder slot rather than a real device.
     */
    var device: DeviceInfo? = null
    /**
     * Only 1 and 3 change the placeholder text in refreshAppearance. Any other value leaves tvName
     * with whatever text it already had.
     */
    var emptyMode = 0

    /**
     * Inflates the item layout into this card, then hands the card itself to
     * DeviceLongClickListener as its long-click handler.
     */
    constructor(context: Context, attributeSet: AttributeSet?): super(context, attributeSet, 0) {
        inflate(context, R.layout.view_item_draggable_device, this)
        setOnLongClickListener(DeviceLongClickListener(this))
    }

    @Suppress("DEPRECATION")
    fun refreshAppearance() {
        if (device == null) {
            findViewById<TextView>(R.id.tvName).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelSize(R.dimen.group_device_item_empty_text_size).toFloat()
                                                           )
            // With emptyMode 1 the text becomes R.string.drag_drop_central_here; with emptyMode 3
            // it becomes R.string.group_peripherals_info.
            if (emptyMode == 1) {
                findViewById<TextView>(R.id.tvName).setText(R.string.drag_drop_central_here)
            }
            if (emptyMode == 3) {
                findViewById<TextView>(R.id.tvName).setText(R.string.group_peripherals_info)
            }
            // getColor(int, Theme) exists only from API 23 (M), so older devices use the
            // one-argument form.
            setCardBackgroundColor(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) resources.getColor(R.color.card_device_empty_bg, null)
                else resources.getColor(R.color.card_device_empty_bg)
                                  )
            // Placeholders are drawn at half opacity; the else branch sets real devices back to
            // full opacity.
            alpha = 0.5f
        }
        else {
            findViewById<TextView>(R.id.tvName).text = device?.deviceName
            findViewById<TextView>(R.id.tvName).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelSize(R.dimen.group_device_item_default_text_size).toFloat()
                                                           )
            setCardBackgroundColor(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) resources.getColor(R.color.card_device_default_bg, null)
                else resources.getColor(R.color.card_device_default_bg)
                                  )
            alpha = 1.0f
        }
    }

    companion object {
        // Starts dragging the view with the device serialized as JSON in the clip data.
        @JvmStatic
        fun beginDeviceDrag(deviceView: DeviceDraggableView, view: View) {
            // This is null when there is no device, and then the ClipData label is null too.
            val deviceName = deviceView.device?.deviceName
            val gson = Gson()
            val device = deviceView.device
            val deviceJson: String
            // A missing device is written as Gson's JsonNull, so the clip text is the JSON literal
            // null rather than an empty string.
            if (device == null) {
                val writer = StringWriter()
                try {
                    gson.toJson(com.google.gson.JsonNull.INSTANCE, gson.newJsonWriter(writer))
                } catch (e: IOException) {
                    // Any IOException from the writer is rethrown as Gson's unchecked
                    // JsonIOException.
                    throw JsonIOException(e)
                }
                deviceJson = writer.toString()
            }
            else {
                val writer = StringWriter()
                try {
                    // Passing DeviceInfo::class.java makes Gson serialize by the declared type,
                    // not by the runtime class.
                    gson.toJson(device, DeviceInfo::class.java, gson.newJsonWriter(writer))
                } catch (e: IOException) {
                    throw JsonIOException(e)
                }
                deviceJson = writer.toString()
            }
            val clipData = ClipData.newPlainText(deviceName, deviceJson)
            // The drag shadow is drawn from the view argument, which need not be deviceView.
            val shadowBuilder = View.DragShadowBuilder(view)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // startDragAndDrop exists only from API 24 (N). Flags 0 keeps the drag inside this
                // app's window, and view is passed as the local state.
                view.startDragAndDrop(clipData, shadowBuilder, view, 0)
            }
            else {
                @Suppress("DEPRECATION")
                view.startDrag(clipData, shadowBuilder, view, 0)
            }
        }
    }
}
