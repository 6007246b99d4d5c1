/*
 * Lists nearby devices from a shared scan and runs the scan only once permissions are granted and
 * Bluetooth is on. onViewCreated connects the list adapter to the activity-scoped ScanViewModel
 * results and creates a BluetoothStateMonitor whose state shows or hides the enable-Bluetooth
 * button. It also asks for scan permissions with code 17. The scan is started through the
 * ScanManager.HOLDER singleton from a granted permission result, from onResume, and from a
 * successful enable result with code 18. onStart restarts a scan that is already running, which
 * relies on onViewCreated having set scannerViewModel first.
 */
package com.zenvatra.widimaster.android.device.add

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ble.BluetoothStateMonitor
import com.zenvatra.widimaster.android.R
import decoration.SpacingItemDecoration
import devicelist.ScannedDeviceAdapter
import devicelist.ScannedDeviceClickListener
import app.scan.ScanManager
import app.scan.ScanViewModel
import java.lang.ref.WeakReference
import base.AppFragment

class ScannedDeviceFragment : AppFragment() {
    /**
     * Comes from the activity's ViewModelProvider, so it is shared with other fragments of that
     * activity and outlives this view.
     */
    private lateinit var scannerViewModel: ScanViewModel
    /**
     * Rebuilt on every onViewCreated and fed each new results list through submitList.
     */
    lateinit var scannedDeviceAdapter: ScannedDeviceAdapter
    /**
     * Assigned only in onViewCreated and freed in onDestroy; it is null before the first view,
     * which is why every scan start checks it.
     */
    var bluetoothMonitor: BluetoothStateMonitor? = null
        private set

    override val layoutId: Int
        get() = R.layout.fragment_add_device

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 18: request to enable Bluetooth
        if (requestCode == 18 && resultCode == Activity.RESULT_OK) {
            ScanManager.HOLDER.get().startScan()
        }
    }

    override fun onDestroy() {
        // Frees the monitor made by the latest onViewCreated and is skipped when no view was ever
        // created.
        if (bluetoothMonitor != null) {
            bluetoothMonitor!!.free()
        }
        super.onDestroy()
    }

    /**
     * A granted request 17 starts the scan while Bluetooth is on; a refusal shows a dialog that
     * sends the user back or to app settings.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        // 17: scan permission request
        if (requestCode == 17) {
            // An empty grantResults, which Android delivers when the request is interrupted,
            // counts as a refusal, and every requested permission must be granted.
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                // With Bluetooth off, the scan waits for onResume or for the enable result with
                // code 18.
                if (null != bluetoothMonitor && bluetoothMonitor!!.isEnabled) ScanManager.HOLDER.get().startScan()
            } else {
                // The dialog cannot be dismissed, so the user must either leave the screen or open
                // this app's details page in settings.
                AlertDialog.Builder(requireContext()).setCancelable(false)
                    .setTitle(R.string.error).setMessage(R.string.bluetooth_permission_error)
                    .setNegativeButton(R.string.cancel) { _, _ ->
                        requireActivity().onBackPressed()
                    }.setPositiveButton(R.string.menu_settings) { _, _ ->
                        startActivity(
                            Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", requireContext().packageName, null)
                            )
                        )
                    }.show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs again when the user returns from settings or the enable prompt, so the scan resumes
        // once Bluetooth is on.
        if (null != bluetoothMonitor && bluetoothMonitor!!.isEnabled) ScanManager.HOLDER.get()
            .startScan()
    }

    override fun onStart() {
        super.onStart()
        val holder = ScanManager.HOLDER
        // Clears the shared scanning flag before the view model restarts the scan.
        if (holder.get().scanning) {
            holder.get().scanning = false
            // stops the scan, clears the found devices and starts again after a short delay
            scannerViewModel.restartScan()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val clickListener = ScannedDeviceClickListener(this)
        scannedDeviceAdapter = ScannedDeviceAdapter(clickListener)
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager =
            LinearLayoutManager(requireActivity())
        val itemDecorator = SpacingItemDecoration()
        requireView().findViewById<RecyclerView>(R.id.recycler).addItemDecoration(itemDecorator)
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter =
            scannedDeviceAdapter

        // A WeakReference keeps the monitor from holding the context alive. A recreated view
        // frees the monitor of the view before it.
        bluetoothMonitor?.free()
        bluetoothMonitor = BluetoothStateMonitor(WeakReference(requireContext()))
        // On Android 12 and later, scanning needs BLUETOOTH_SCAN and BLUETOOTH_CONNECT; earlier
        // versions need ACCESS_FINE_LOCATION. The request is repeated on each view creation.
        requestPermissions(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT) else arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 17)
        // The button hides only when state is true and shows for false or null; tying the observer
        // to viewLifecycleOwner ends updates with the view.
        bluetoothMonitor!!.state?.observe(viewLifecycleOwner) { enabled ->
            requireView().findViewById<AppCompatButton>(R.id.btnEnableBluetooth).visibility =
                if (enabled == true) View.GONE else View.VISIBLE
        }
        scannerViewModel =
            ViewModelProvider(requireActivity())[ScanViewModel::class.java]

        // Each emitted list replaces the adapter contents.
        scannerViewModel.liveResults.observe(viewLifecycleOwner) { results ->
            scannedDeviceAdapter.submitList(results)
        }
        requireView().findViewById<AppCompatButton>(R.id.btnEnableBluetooth)
            .setOnClickListener {
                // The system prompt's answer returns through onActivityResult with code 18.
                startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 18)
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val DEFAULT_SCAN_STATE = 0
    }
}
