/*
 * onCreate obtains a per-address DeviceViewModel and an activity-scoped FirmwareViewModel.
 * onViewCreated wires observers, setting pickers and buttons, then checkPermissions starts
 * connecting once the Bluetooth permission is held. refreshState combines the product, both ready
 * flags and the latest firmware codes to enable the USB update button and show the update prompt.
 * A BluetoothStateMonitor lives from view creation to onDestroy, and views are cached by id until
 * the view is destroyed.
 */
package com.zenvatra.widimaster.android.device.detail

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import app.bluetooth.ServiceRegistrar
import app.device.data.FirmwareViewModel
import app.device.data.FirmwareViewModelFactory
import app.devicedetail.*
import app.util.toVersionCode
import app.viewmodel.ViewModelFactory
import base.AppFragment
import ble.BluetoothStateMonitor
import com.zenvatra.widimaster.android.R
import com.zenvatra.widimaster.android.view.DeviceSettingPickerView
import com.zenvatra.widimaster.android.view.KeyValueView
import extensions.setClickListener
import java.lang.ref.WeakReference
import kotlin.properties.Delegates

/** One device (nav argument "address"): connection state, identity, settings and actions. */
class DeviceDetailFragment : AppFragment() {
    lateinit var deviceViewModel: DeviceViewModel
    lateinit var bluetoothManager: BluetoothStateMonitor
    private lateinit var firmwareViewModel: FirmwareViewModel
    @JvmField
    var usbFirmwareUpdateEnabled = false
    /**
     * Set by refreshState just before the update prompt; while true, no further prompt is shown.
     */
    var isUpdating = false
    /**
     * Delegates.observable calls refreshState on every assignment, even with an unchanged value.
     */
    var firmwareReady by Delegates.observable(false) { _, _, _ -> refreshState() }
    var usbVersionReady by Delegates.observable(false) { _, _, _ -> refreshState() }
    /**
     * Found views by id; cleared in onDestroyView so views of a destroyed layout are not reused.
     */
    private val viewCache = HashMap<Int, View>()

    override fun getLayoutResId() = R.layout.fragment_device_detail

    /**
     * Null when there is no view or no such id; misses are not cached, so later calls look again.
     */
    fun findCachedViewById(id: Int): View? =
        viewCache[id] ?: view?.findViewById<View>(id)?.also { viewCache[id] = it }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment and built from the required "address" argument; a missing
        // argument throws at the !!.
        deviceViewModel = ViewModelProvider(this, ViewModelFactory(requireArguments().getString("address")!!))[DeviceViewModel::class.java]
        // Scoped to the activity, so it is shared with other fragments there and outlives this
        // one.
        firmwareViewModel = ViewModelProvider(requireActivity(), FirmwareViewModelFactory(requireActivity().application))[FirmwareViewModel::class.java]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val vm = deviceViewModel
        val owner = viewLifecycleOwner
        // Observers use viewLifecycleOwner, so they stop with the view and are added again on the
        // next onViewCreated.
        vm.peripheralState.observe(owner, DeviceDetailObserver(this, 0))
        vm.productLiveData.observe(owner, DeviceDetailObserver(this, 1))
        vm.autoLearnGroupResult.observe(owner, DeviceDetailObserver(this, 2))
        vm.connectionState.observe(owner, DeviceStateObserver(this, 0))
        vm.settingsLiveData.observe(owner, DeviceStateObserver(this, 1))
        vm.versionLiveData.observe(owner, DeviceStateObserver(this, 2))
        firmwareViewModel.state.observe(owner, DeviceStateObserver(this, 3))
        // Registers a broadcast receiver at once; onDestroy frees it.
        bluetoothManager = BluetoothStateMonitor(WeakReference(requireContext()))
        bluetoothManager.state?.observe(owner, DeviceDetailObserver(this, 3))
        (findCachedViewById(R.id.name) as KeyValueView).apply {
            setOnInfoClick(ShowNameDialog(this@DeviceDetailFragment))
            setValueClickListener(ShowEditNameDialog(this@DeviceDetailFragment))
        }
        picker(R.id.txPower).bind(ServiceRegistrar.gainValues().map { ServiceRegistrar.gainLabel(it) }, 0, vm.txPowerResult, SendTxPowerHandler(this), TxPowerInfoDialog(this))
        picker(R.id.bleRole).bind(labels(ServiceRegistrar::bleRoleKey), 0, vm.bleRoleResult, SendBleRoleHandler(this), BleRoleInfoDialog(this))
        picker(R.id.settingPref).bind(labels(ServiceRegistrar::preferenceKey), 0, vm.settingPrefResult, SendSettingPrefHandler(this), PreferenceInfoDialog(this))
        picker(R.id.usbSoftThru).bind(labels(ServiceRegistrar::onOffKey), 0, vm.usbSoftThruResult, SendSoftThruValueHandler(this), ShowSoftThruDialogAction(this))
        picker(R.id.autoLearnGroup).bind(labels(ServiceRegistrar::onOffKey), 0, vm.autoLearnGroupResult, GroupAutoLearnPrompt(this), AutoLearnInfoDialog(this))
        findCachedViewById(R.id.btnUpdateFirmware)!!.setClickListener(UpdateBleFirmwareClickHandler(this))
        findCachedViewById(R.id.btnUpdateUsbFirmware)!!.setClickListener(UpdateUsbFirmwareClickHandler(this))
        findCachedViewById(R.id.btnActivate)!!.setClickListener(ActivateClickHandler(this))
        findCachedViewById(R.id.btnRemoveGroupSettings)!!.setClickListener(RemoveGroupSettingsClickHandler(this))
        findCachedViewById(R.id.btnFactoryReset)!!.setClickListener(FactoryResetClickHandler(this))
        findCachedViewById(R.id.tvActions)!!.setClickListener(ShowExplanationDialog(this))
        checkPermissions()
    }

    private fun picker(id: Int) = findCachedViewById(id) as DeviceSettingPickerView

    /**
     * Looks up the string resources named key(1) and key(2) at run time; an unknown name gives id
     * 0 and getString throws Resources.NotFoundException.
     */
    private fun labels(key: (Int) -> String) =
        (1..2).map { getString(resources.getIdentifier(key(it), "string", requireContext().packageName)) }

    /**
     * API 31 and later check BLUETOOTH_CONNECT; older versions check ACCESS_FINE_LOCATION.
     */
    private val permissions = arrayOf(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Manifest.permission.BLUETOOTH_CONNECT else Manifest.permission.ACCESS_FINE_LOCATION)

    /**
     * Connecting starts only from here, once the permission is held; otherwise the answer comes
     * back to onRequestPermissionsResult.
     */
    fun checkPermissions() {
        if (ContextCompat.checkSelfPermission(requireContext(), permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            deviceViewModel.startConnecting()
        } else {
            requestPermissions(permissions, PERMISSION_REQUEST)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode != PERMISSION_REQUEST) return
        // An empty grantResults, as after an interrupted request, counts as denied.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            // Re-checks instead of connecting directly, so connecting starts from one place.
            checkPermissions()
        } else {
            // Not cancelable: the user must pick settings, retry or cancel.
            AlertDialog.Builder(requireContext()).setCancelable(false)
                .setTitle(R.string.error).setMessage(R.string.bluetooth_permission_error)
                .setPositiveButton(R.string.menu_settings, DeviceDialogListener(this, 0))
                .setNeutralButton(R.string.retry, DeviceDialogListener(this, 1))
                .setNegativeButton(R.string.cancel, DeviceActionListener(this, 0))
                .show()
        }
    }

    /** Once metadata and the device's versions are known: enables the USB update and offers an update once. */
    fun refreshState() {
        val product = deviceViewModel.productLiveData.value
        // Does nothing until the product, both ready flags and a view are all present.
        if (product == null || !firmwareReady || !usbVersionReady || view == null) return
        // USB applies only to bud-family products; a missing device version counts as -1, so any
        // non-negative latest code is newer. Example: latest 140 against "1.3.4" (134) makes usb
        // true.
        val usb = product.isBudFamily() &&
            firmwareViewModel.getLatestVersionCode(product, "usb") > (deviceViewModel.versionLiveData.value?.toVersionCode() ?: -1)
        // BLE compares against settings.fw, again -1 when absent.
        val ble = firmwareViewModel.getLatestVersionCode(product, "ble") > (deviceViewModel.settings.fw?.toVersionCode() ?: -1)
        // The button below additionally needs connectionState to be Ready.
        usbFirmwareUpdateEnabled = usb
        (findCachedViewById(R.id.btnUpdateUsbFirmware) as Button).isEnabled =
            usb && deviceViewModel.connectionState.value == DeviceViewModel.ConnectionState.Ready
        // Nothing is offered while isUpdating is set or when neither image is newer.
        if (isUpdating || !(usb || ble)) return
        isUpdating = true
        // When both are newer, BLE wins: its message and action number 2 are used, otherwise USB's
        // with 1.
        AlertDialog.Builder(requireContext()).setTitle(R.string.update_available)
            .setMessage(if (ble) R.string.update_available_ble else R.string.update_available_usb)
            .setPositiveButton(R.string.update, DeviceActionListener(this, if (ble) 2 else 1))
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun onDestroy() {
        // onDestroy can run without onViewCreated ever having run, leaving the monitor unset.
        if (::bluetoothManager.isInitialized) bluetoothManager.free()
        super.onDestroy()
    }

    private companion object {
        /**
         * Matched in onRequestPermissionsResult; other request codes are ignored.
         */
        const val PERMISSION_REQUEST = 19
    }
}
