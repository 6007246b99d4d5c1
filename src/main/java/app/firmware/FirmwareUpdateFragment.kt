/*
 * Runs the USB firmware update dialog. On view creation it gets the firmware and MIDI view models,
 * shows the adapter name, and lets UpdateStateObserver kinds 0 and 1 react to their state streams.
 * The firmware list feeds a spinner whose selection goes to the view model, and the start button
 * is enabled only while that list has entries. Looked-up views are kept in a cache that the base
 * class clears with the view. finishWithResult dismisses first and posts the result afterwards.
 */
package app.firmware

import android.animation.ObjectAnimator
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.ViewModelProvider
import app.base.BaseDialogFragment
import app.device.data.FirmwareViewModel
import app.device.data.FirmwareViewModelFactory
import ble.BlePeripheral
import com.zenvatra.widimaster.android.R
import midi.MidiController

/**
 * USB (ICSP) firmware update of a bud-family adapter; resultCallback gets true once the update is confirmed.
 * The empty constructor is the system's, for recreating the dialog.
 */
class FirmwareUpdateFragment() : BaseDialogFragment() {
    lateinit var blePeripheral: BlePeripheral
    @JvmField var productCode: Byte = 0
    @JvmField var resultCallback: @JvmSuppressWildcards ((Boolean) -> Unit)? = null

    constructor(blePeripheral: BlePeripheral, productCode: Byte, resultCallback: ((Boolean) -> Unit)?) : this() {
        this.blePeripheral = blePeripheral
        this.productCode = productCode
        this.resultCallback = resultCallback
    }

    lateinit var firmwareViewModel: FirmwareViewModel
    lateinit var midiController: MidiController
    @JvmField var updateDialog: Dialog? = null
    /**
     * Main-looper handler. finishWithResult and the success alert post their result tasks here, so
     * they run after the current click or callback returns.
     */
    val handler = Handler(Looper.getMainLooper())
    private val viewCache = LinkedHashMap<Int, View>()
    /**
     * Created on first use of setBlinking, so the keep-screen-on text must already be in the view.
     * It fades alpha between 0.4 and 1.0 over 800 ms each way and reverses without end.
     */
    private val blinkAnimator by lazy {
        ObjectAnimator.ofFloat(findViewCached<TextView>(R.id.tvKeepScreenOn), "alpha", 0.4f, 1.0f).apply {
            duration = 800
            repeatMode = ObjectAnimator.REVERSE
            repeatCount = ObjectAnimator.INFINITE
        }
    }

    override fun getLayoutId() = R.layout.fragment_dialog_usb_fw_update

    override fun clearViewCache() = viewCache.clear()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside taps do not close the dialog, so they cannot cut off an update.
        isCancelable = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A recreated copy has no adapter to update, so it closes.
        if (!::blePeripheral.isInitialized) return dismiss()
        firmwareViewModel = ViewModelProvider(this, FirmwareViewModelFactory(requireActivity().application))
            .get(FirmwareViewModel::class.java)
        midiController = ViewModelProvider(this).get(MidiController::class.java)
        findViewCached<TextView>(R.id.tvName)!!.text = blePeripheral.resolveName(requireContext())
        firmwareViewModel.state.observe(viewLifecycleOwner, UpdateStateObserver(this, 0))
        midiController.state.observe(viewLifecycleOwner, UpdateStateObserver(this, 1))
        // Rebuilds the spinner adapter and its listener each time the filtered list changes. The
        // listener captures that same list, so positions index the entries the adapter shows.
        firmwareViewModel.filteredFirmwares.observe(viewLifecycleOwner) { firmwares ->
            val spinner = findViewCached<Spinner>(R.id.spFwVersion)!!
            spinner.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, firmwares).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) =
                    firmwareViewModel.selectFirmware(firmwares[position])

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
            findViewCached<AppCompatButton>(R.id.btnStart)!!.isEnabled = firmwares.isNotEmpty()
        }
        findViewCached<ImageButton>(R.id.btnCancel)!!.setOnClickListener(FirmwareClickListener(this, 0))
        findViewCached<AppCompatButton>(R.id.btnStart)!!.setOnClickListener(FirmwareClickListener(this, 1))
    }

    /**
     * Returns the cached view when there is one; otherwise it searches the current view and caches
     * any non-null result. When there is no view and the cache is empty, it returns null.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(viewId: Int): T? =
        (viewCache[viewId] ?: view?.findViewById<View>(viewId)?.also { viewCache[viewId] = it }) as T?

    fun <T : View> findView(viewId: Int): T? = findViewCached(viewId)

    fun setBlinking(on: Boolean) {
        if (on) blinkAnimator.start() else blinkAnimator.cancel()
    }

    // Closes the dialog and hands the result to resultCallback.
    fun finishWithResult(result: Boolean) {
        dismiss()
        handler.post(InstallationTokenTask(this, result, 0))
    }
}
