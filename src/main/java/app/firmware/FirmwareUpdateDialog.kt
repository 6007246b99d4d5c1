/*
 * Runs a non-cancelable firmware-update dialog for one BLE peripheral. onViewCreated fills a
 * product spinner whose first entry is a prompt and wires ProductSelectedListener to filter
 * firmwares in FirmwareViewModel. It also observes the filtered list to fill the version spinner,
 * with FirmwareVersionSelectedListener attached. updateStartButton, called from those paths,
 * enables Start only when a real product is chosen and versions exist; startFirmwareUpdate then
 * locks the controls and asks the view model to download. All view access goes through
 * findViewCached, whose cache lasts only as long as the view.
 */
package app.firmware

import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import ble.BlePeripheral
import com.zenvatra.widi.model.Firmware
import app.actions.ClickAction
import app.base.BaseDialogFragment
import oad.UpdateViewModel
import app.device.data.FirmwareViewModel
import app.device.data.FirmwareViewModelFactory
import app.norverex.ProductType
import app.dispatch.ViewEvent

/**
 * Picks a product and firmware version and starts the update for device; a known productCode
 * preselects the product. The empty constructor is the system's, for recreating the dialog.
 */
class FirmwareUpdateDialog() : BaseDialogFragment() {
    /**
     * Set only by the secondary constructor; a system-recreated instance leaves it uninitialized,
     * which onViewCreated checks before touching it.
     */
    lateinit var device: BlePeripheral
    /**
     * Compared against ProductType.code to preselect the product; null leaves the prompt selected.
     */
    @JvmField var productCode: Byte? = null
    @JvmField var resultCallback: @JvmSuppressWildcards ((Boolean) -> Unit)? = null

    constructor(device: BlePeripheral, productCode: Byte?, resultCallback: (Boolean) -> Unit) : this() {
        this.device = device
        this.productCode = productCode
        this.resultCallback = resultCallback
    }

    lateinit var firmwareViewModel: FirmwareViewModel
    lateinit var updateViewModel: UpdateViewModel
    val handler = Handler(Looper.getMainLooper())
    /**
     * Lazy so the tvKeepScreenOn lookup waits until setBlinking first runs, after the view exists;
     * the text pulses alpha between 0.4 and 1.0 over 800 ms, reversing without end.
     */
    val blinkAnimator: Lazy<ObjectAnimator> = lazy {
        ObjectAnimator
            .ofFloat(findViewCached<View>(com.zenvatra.widimaster.android.R.id.tvKeepScreenOn) as TextView, "alpha", 0.4f, 1.0f).apply {
                setDuration(800)
                repeatMode = ObjectAnimator.REVERSE
                repeatCount = ObjectAnimator.INFINITE
            }
    }
    /**
     * Maps view id to view and stores only views actually found; onDestroyView and clearViewCache
     * empty it so a new view hierarchy never gets views from the old one.
     */
    var viewCache: LinkedHashMap<Int, View> = LinkedHashMap()

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setStyle(DialogFragment.STYLE_NORMAL, 0)
        // Both the fragment flag and the current dialog are set, so back presses and outside
        // touches do not close it.
        isCancelable = false
        dialog?.setCancelable(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A recreated copy has no device to update, so it closes.
        if (!::device.isInitialized) return dismiss()
        // The literal host text inside the string resource becomes a clickable URLSpan;
        // LinkMovementMethod is what lets taps on the span open the link.
        val spannableString: SpannableString = SpannableString(getString(com.zenvatra.widimaster.android.R.string.fw_update_history_hyperlink))
        val index = spannableString.indexOf("synth-web.example")
        spannableString.setSpan(URLSpan("https://www.vendor-site.example/firmware/"),
            index, index + "synth-web.example".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        (findViewCached<View>(com.zenvatra.widimaster.android.R.id.tvHyperlink) as TextView).movementMethod = LinkMovementMethod()
        (findViewCached<View>(com.zenvatra.widimaster.android.R.id.tvHyperlink) as TextView).text = spannableString
        context?.let {
            // Position 0 is the prompt, so spinner position p stands for ProductType.values()[p -
            // 1]; ProductSelectedListener and updateStartButton rely on this offset.
            val products: MutableList<String> = mutableListOf(" - ") // default item
            for (item in ProductType.values()) {
                products.add(item.label)
            }
            val adapter = ArrayAdapter(it, android.R.layout.simple_spinner_item, products).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
            (findViewCached<View>(com.zenvatra.widimaster.android.R.id.spProduct) as Spinner).adapter = adapter
            (findViewCached<View>(com.zenvatra.widimaster.android.R.id.spProduct) as Spinner).onItemSelectedListener = ProductSelectedListener(this)

            // Preselection adds 1 for the prompt: a code matching the enum entry at index 2
            // selects position 3, while no match gives indexOf(null) = -1, so position 0, the
            // prompt.
            productCode?.let { code ->
                val productSpinner = (findViewCached<View>(com.zenvatra.widimaster.android.R.id.spProduct) as Spinner)
                productSpinner.setSelection(
                    ProductType.values().indexOf(
                        ProductType.values().firstOrNull { it.code == code }
                    ) + 1
                )
            }
        }

        val factory: FirmwareViewModelFactory = FirmwareViewModelFactory(activity?.application!!)
        // Both view models are scoped to this fragment, and the listeners reach them through these
        // owner fields.
        firmwareViewModel = ViewModelProvider(
            this,
            factory)
            .get(FirmwareViewModel::class.java)
        updateViewModel = ViewModelProvider(this).get(UpdateViewModel::class.java)
        (findViewCached<View>(com.zenvatra.widimaster.android.R.id.tvName) as TextView).text = device.resolveName(requireContext())
        (findViewCached<View>(com.zenvatra.widimaster.android.R.id.tvAddress) as TextView).text = device.peripheral.address
        (findViewCached<View>(com.zenvatra.widimaster.android.R.id.tvChangelogs) as TextView).visibility = View.GONE
        (findViewCached<View>(com.zenvatra.widimaster.android.R.id.btnCancel) as ImageButton).setOnClickListener(ViewEvent(this, 1))

        // Observe ViewModel state
        firmwareViewModel.state.observe(this, FirmwareStateObserver(this, 0))

        // Observe firmware list
        firmwareViewModel.filteredFirmwares.observe(this) { firmwares ->
            if (firmwares.isEmpty()) {
                (findViewCached<View>(com.zenvatra.widimaster.android.R.id.spFwVersion) as Spinner).adapter = null
                (findViewCached<View>(com.zenvatra.widimaster.android.R.id.spFwVersion) as Spinner).onItemSelectedListener = null
                // With the version adapter cleared, this sees no versions and disables Start, so
                // stale versions cannot be picked.
                updateStartButton()
                return@observe
            }
            // Versions keep the list's order, so a spinner position indexes firmwares directly.
            val versionList = firmwares.map { firmware: Firmware -> firmware.version }

            context?.let {
                val adapter = ArrayAdapter(it, android.R.layout.simple_spinner_item, versionList).apply {
                    setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                }
                (findViewCached<View>(com.zenvatra.widimaster.android.R.id.spFwVersion) as Spinner).adapter = adapter
                (findViewCached<View>(com.zenvatra.widimaster.android.R.id.spFwVersion) as Spinner).onItemSelectedListener = FirmwareVersionSelectedListener(this, firmwares)
            }
            // immediately check update
            updateStartButton()
        }

        // Setup Buttons
        (findViewCached<View>(com.zenvatra.widimaster.android.R.id.btnStart) as AppCompatButton).setOnClickListener(ClickAction(this, 1))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun getLayoutId(): Int {
        return com.zenvatra.widimaster.android.R.layout.fragment_dialog_fw_update
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(viewId: Int): T? {
        var view = viewCache[viewId]
        if (view == null) {
            view = this.view?.findViewById(viewId)
            viewCache[viewId] = view ?: return null
        }
        return view as T?
    }

    fun setBlinking(on: Boolean) {
        // Reading value creates the animator on first use, even when only cancelling.
        if (on) blinkAnimator.value.start() else blinkAnimator.value.cancel()
    }

    fun updateStartButton() {
        // Example: a product at position 2 with three versions enables Start; the prompt at 0, or
        // a null version adapter (null == true is false), disables it. Throws if any of these
        // views is missing.
        findViewCached<AppCompatButton>(com.zenvatra.widimaster.android.R.id.btnStart)!!.isEnabled =
            (findViewCached<Spinner>(com.zenvatra.widimaster.android.R.id.spProduct))!!.selectedItemPosition > 0 &&
                    (findViewCached<Spinner>(com.zenvatra.widimaster.android.R.id.spFwVersion))!!.adapter?.count?.let { it > 0 } == true
    }

    /**
     * INVISIBLE hides the progress bar but keeps its layout space.
     */
    fun showStatus(status: String) {
        (findViewCached<View>(com.zenvatra.widimaster.android.R.id.progressBar) as ProgressBar).visibility = View.INVISIBLE
        (findViewCached<View>(com.zenvatra.widimaster.android.R.id.tvStatus) as TextView).text = status
    }

    fun startFirmwareUpdate() {
        // Controls are locked and cancel is hidden before the download starts, so the chosen
        // product and version cannot change mid-update; without a context no download starts.
        findViewCached<AppCompatButton>(com.zenvatra.widimaster.android.R.id.btnStart)!!.isEnabled = false
        findViewCached<Spinner>(com.zenvatra.widimaster.android.R.id.spFwVersion)!!.isEnabled = false
        findViewCached<Spinner>(com.zenvatra.widimaster.android.R.id.spProduct)!!.isEnabled = false
        findViewCached<ImageButton>(com.zenvatra.widimaster.android.R.id.btnCancel)!!.visibility = View.GONE
        context?.let {
            firmwareViewModel.downloadFirmware(it)
        }
    }
}
