/*
 * Robolectric tests of the device detail screen against one simulated adapter, set up before each
 * test. Each test starts the app, navigates to the detail destination with the simulator's address
 * and advances the looper, 10 s unless told otherwise, so connecting, identification and register
 * reads can finish. Helpers read values from the fragment's cached views and the latest alert
 * dialog, and a dialog click advances one more second. The tests cover connecting and reading
 * settings, a connection timeout, Bluetooth switched off, a refused permission, picker writes,
 * auto-learn, renaming, action buttons and the firmware update screens.
 */
package com.zenvatra.widimaster.android.device.detail

import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import app.devicedetail.DeviceViewModel.ConnectionState
import app.devicedetail.DeviceViewModel.Result
import app.firmware.FirmwareUpdateDialog
import app.firmware.FirmwareUpdateFragment
import app.norverex.ProductType
import app.scan.ScanManager
import ble.BleService
import com.zenvatra.widimaster.android.R
import com.zenvatra.widimaster.android.main.MainActivity
import navhost.findHostNavController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import sim.AppHost
import sim.SimAdapter
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DeviceDetailFragmentTest {
    private lateinit var main: MainActivity

    @Before
    fun setUp() = SimAdapter.setUp()

    /**
     * ms is looper time; tests that check the connecting state pass a short value so the 10 s
     * connection timeout has not fired yet.
     */
    private fun open(sim: SimAdapter, ms: Long = 10_000): DeviceDetailFragment {
        main = AppHost.startApp()
        findHostNavController(main).navigate(R.id.toDeviceDetail, bundleOf("address" to sim.address))
        idle(ms)
        return current() as DeviceDetailFragment
    }

    private fun current() = (main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment!!

    private fun idle(ms: Long = 0) = AppHost.idle(Duration.ofMillis(ms))
    private fun DeviceDetailFragment.text(id: Int) = (findCachedViewById(id) as TextView).text.toString()
    /**
     * Setting rows hold their value in an inner tvValue; the !! fails if the row id is not found
     * in the fragment.
     */
    private fun DeviceDetailFragment.value(id: Int) = findCachedViewById(id)!!.findViewById<TextView>(R.id.tvValue).text.toString()
    private fun DeviceDetailFragment.spinner(id: Int) = findCachedViewById(id)!!.findViewById<Spinner>(R.id.spinner)
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun message() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
    /**
     * Each dialog click is followed by one second of looper time so the BLE work and UI updates it
     * starts can complete.
     */
    private fun click(button: Int) { dialog().getButton(button).performClick(); idle(1000) }
    private fun snackbar() = main.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)!!.text.toString()

    /**
     * A simulator already advertising; tests may change its registers before open so the first
     * reads see them.
     */
    private fun bud() = SimAdapter("WIDI Bud", "48:00:00:00:00:01", ProductType.WidiBudPro).advertise()

    @Test
    fun connectsIdentifiesAndShowsTheSettingsReadFromTheDevice() {
        val sim = bud()
        // The remaining pickers read registers left at their defaults: bleRole shows 0 and
        // autoLearnGroup 1, while register 7 set to 1 in the auto-learn test shows as position 0.
        sim.register(2)[0] = 3
        sim.register(12)[0] = 1
        sim.register(15)[0] = 1
        val f = open(sim)
        assertEquals(main.getString(R.string.status_connected), f.text(R.id.tvConnectionStatus))
        assertEquals("WIDI Bud", main.title)
        assertEquals("WIDI Bud", f.value(R.id.name))
        // 4800000000010001 is the simulator's address 48:00:00:00:00:01 without colons, followed
        // by 0001.
        assertEquals("4800000000010001", f.value(R.id.serialNumber))
        assertEquals("1.34", f.value(R.id.firmware))
        assertEquals("1.0", f.value(R.id.hardware))
        assertEquals("1.2", f.value(R.id.usbVersion))
        val shown = listOf(R.id.txPower, R.id.bleRole, R.id.settingPref, R.id.usbSoftThru, R.id.autoLearnGroup)
            .map { f.spinner(it).selectedItemPosition }
        assertEquals(listOf(3, 0, 1, 1, 1), shown)
        assertEquals(View.VISIBLE, f.findCachedViewById(R.id.autoLearnGroup)!!.visibility)

        // Cancelling the connection from the service side must switch the status text to
        // disconnected.
        BleService.get().cancelConnection(f.deviceViewModel.peripheral!!.peripheral)
        idle()
        assertEquals(main.getString(R.string.status_disconnected), f.text(R.id.tvConnectionStatus))
    }

    @Test
    fun noConnectionWithin10sShowsTheErrorAndOkLeaves() {
        val sim = bud()
        // An interceptor that does nothing swallows the GATT connection, so it never completes.
        shadowOf(sim.device).setGattConnectionInterceptor { }
        // Only 100 ms pass, so the screen is still connecting when checked.
        val f = open(sim, 100)
        assertEquals(main.getString(R.string.status_connecting), f.text(R.id.tvConnectionStatus))
        assertEquals(View.VISIBLE, f.findCachedViewById(R.id.ivDots)!!.visibility)
        // A non-null animation shows the connection icon is animating.
        assertTrue(f.findCachedViewById(R.id.ivConnectionStatus)!!.animation != null)
        // Ten more seconds cross the connection timeout, which must raise the error dialog naming
        // the device.
        idle(10_000)
        assertEquals("Can't connect to WIDI Bud", message())
        click(DialogInterface.BUTTON_POSITIVE)
        // OK must navigate away from the detail screen.
        assertTrue(current() !is DeviceDetailFragment)
    }

    @Test
    fun bluetoothTurnedOffAsksToEnableIt() {
        open(bud())
        SimAdapter.adapter.disable()
        // The state-change broadcast is sent explicitly so the screen's receiver sees Bluetooth
        // turning off.
        main.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        idle()
        assertEquals(main.getString(R.string.bluetooth_disabled_message), message())
        click(DialogInterface.BUTTON_POSITIVE)
        // The positive button must turn the adapter back on.
        assertTrue(SimAdapter.adapter.isEnabled)
    }

    @Test
    fun refusedPermissionOffersThisAppsSettingsPage() {
        val f = open(bud(), 100)
        f.onRequestPermissionsResult(19, arrayOf(""), intArrayOf(PackageManager.PERMISSION_DENIED))
        click(DialogInterface.BUTTON_POSITIVE)
        // Uri.fromParts builds the package URI of this app; the positive button must start an
        // activity with exactly that data.
        assertEquals(Uri.fromParts("package", main.packageName, null), shadowOf(main).nextStartedActivity.data)
    }

    @Test
    fun pickerWritesTheValueAndFallsBackWhenTheDeviceDoesNotAnswer() {
        val sim = bud()
        val f = open(sim)
        val seen = ArrayList<Result>()
        // observeForever records every posted result, starting with the current Success(0)
        // delivered on subscription.
        f.deviceViewModel.txPowerResult.observeForever { seen += it }
        // Selecting position 5 fires the spinner listener, which must write 5 into register 2.
        f.spinner(R.id.txPower).setSelection(5, false)
        idle(1000)
        assertEquals(5, sim.register(2)[0].toInt())
        // The value already read, then Loading while the write runs, then the confirmed 5.
        assertEquals(listOf(Result.Success(0), Result.Loading, Result.Success(5)), seen)

        // With the device id set to 0 the simulator keeps register 2 at 5, and the spinner must
        // fall back to 5, the last confirmed value.
        f.deviceViewModel.midiDeviceId = 0
        f.spinner(R.id.txPower).setSelection(7, false)
        idle(1000)
        assertEquals(5, sim.register(2)[0].toInt())
        assertEquals(5, f.spinner(R.id.txPower).selectedItemPosition)

        // Tapping a row's label opens that setting's explanation dialog.
        f.findCachedViewById(R.id.txPower)!!.findViewById<View>(R.id.tvLabel).performClick()
        assertEquals(main.getString(R.string.tx_power_explanation), message())
    }

    @Test
    fun turningAutoLearnOnAsksThenClearsTheGroupAddresses() {
        val sim = bud()
        // Register 7 at 1 shows as position 0, so choosing position 1 is a change.
        sim.register(7)[0] = 1
        val f = open(sim)
        assertEquals(0, f.spinner(R.id.autoLearnGroup).selectedItemPosition)
        f.spinner(R.id.autoLearnGroup).setSelection(1, false)
        idle()
        // Turning auto-learn on asks first; confirming writes 0 to register 7 and zeroes every
        // byte of registers 8 to 11.
        assertEquals(main.getString(R.string.group_auto_info_message), message())
        click(DialogInterface.BUTTON_POSITIVE)
        assertEquals(0, sim.register(7)[0].toInt())
        assertTrue((8..11).all { r -> sim.register(r).all { it == 0.toByte() } })
        assertEquals(Result.Success(1), f.deviceViewModel.autoLearnGroupResult.value)
    }

    @Test
    fun renameSendsValidNamesOnlyAndRefreshesTheScanList() {
        val sim = bud()
        val f = open(sim)
        val sent = sim.received.size
        // An empty name and a 16-character name are both rejected with the 15-character limit
        // message.
        for (name in listOf("", "x".repeat(16))) {
            f.findCachedViewById(R.id.name)!!.findViewById<View>(R.id.tvValue).performClick()
            dialog().findViewById<EditText>(R.id.etName)!!.setText(name)
            click(DialogInterface.BUTTON_POSITIVE)
            assertEquals(main.getString(R.string.error_name_not_valid, 15), message())
        }
        // Nothing reached the simulator for either invalid name.
        assertEquals(sent, sim.received.size)

        // First a failing write, then a succeeding one; only the success restarts scanning, so the
        // scan list can show the new name.
        for (fail in listOf(true, false)) {
            sim.failWrites = fail
            f.findCachedViewById(R.id.name)!!.findViewById<View>(R.id.tvValue).performClick()
            dialog().findViewById<EditText>(R.id.etName)!!.setText("Stage Left")
            click(DialogInterface.BUTTON_POSITIVE)
            assertEquals(main.getString(if (fail) R.string.update_name_failed else R.string.update_name_succeed), message())
            assertEquals(!fail, ScanManager.get().scanning)
        }
        // The successful write leaves the new name in register 1.
        assertEquals("Stage Left", String(sim.register(1)))
        // Dismissing the success dialog keeps the detail screen open.
        click(DialogInterface.BUTTON_POSITIVE)
        assertTrue(current() is DeviceDetailFragment)
    }

    @Test
    fun actionsReportTheirResultInASnackbar() {
        // A simulator of the other product type, at address ending 02.
        val sim = SimAdapter("WIDI Master", "48:00:00:00:00:02", ProductType.WidiMaster).advertise()
        val f = open(sim)
        // Each action gets one second of looper time before its snackbar is read.
        f.findCachedViewById(R.id.btnActivate)!!.performClick()
        idle(1000)
        assertTrue(sim.activated)
        assertEquals(main.getString(R.string.device_activation_succeed), snackbar())
        f.findCachedViewById(R.id.btnRemoveGroupSettings)!!.performClick()
        idle(1000)
        assertEquals(main.getString(R.string.reset_success), snackbar())
        // Register 2 is set to 9 so the factory reset visibly returns it to 0.
        sim.register(2)[0] = 9
        f.findCachedViewById(R.id.btnFactoryReset)!!.performClick()
        idle(1000)
        assertEquals(0, sim.register(2)[0].toInt())
        assertEquals(main.getString(R.string.factory_reset_success), snackbar())
        f.findCachedViewById(R.id.tvActions)!!.performClick()
        // The actions label opens a bulleted explanation whose first item is the firmware upgrade
        // text.
        assertTrue(message().startsWith("• " + main.getString(R.string.action_upgrade_fw_explanation)))
    }

    @Test
    fun updateButtonsOpenTheFirmwareDialogsAndPauseThisScreen() {
        val f = open(bud())
        f.findCachedViewById(R.id.btnUpdateFirmware)!!.performClick()
        idle()
        assertTrue(f.parentFragmentManager.fragments.any { it is FirmwareUpdateDialog })
        // Disconnecting while the firmware dialog is open must leave the connection state at
        // Ready.
        BleService.get().cancelConnection(f.deviceViewModel.peripheral!!.peripheral)
        idle()
        assertEquals(ConnectionState.Ready, f.deviceViewModel.connectionState.value)
        f.findCachedViewById(R.id.btnUpdateUsbFirmware)!!.performClick()
        // Runs the pending fragment transaction at once so the USB update fragment is present for
        // the check.
        f.parentFragmentManager.executePendingTransactions()
        assertTrue(f.parentFragmentManager.fragments.any { it is FirmwareUpdateFragment })
    }

    @Test
    fun bootLoaderDeviceStartsTheFirmwareUpdate() {
        val sim = bud()
        sim.oadMode = true
        // Advertising again after setting oadMode lets the scan see the boot-loader state before
        // the screen opens.
        sim.advertise()
        val f = open(sim, 1000)
        assertEquals(main.getString(R.string.status_boot_loader), f.text(R.id.tvConnectionStatus))
        // A toast warns about the upgrader mode, and the firmware dialog must open without any
        // button press.
        assertEquals(main.getString(R.string.warning_upgrader_mode), ShadowToast.getTextOfLatestToast())
        assertTrue(f.parentFragmentManager.fragments.any { it is FirmwareUpdateDialog })
    }
}
