/*
 * Runs FirmwareUpdateDialog end to end against a simulated adapter marked as
 * ProductType.WidiMaster and the local firmware server. The run covers the listing, the download,
 * the OAD transfer of the image and the result passed back to the caller. Further tests check that
 * the OAD reconnect picks the adapter over another advertiser, that a dialog restored after
 * activity recreation removes itself, and that a wrong password blocks the download. result holds
 * the boolean the dialog reports, and stays null until then.
 */
package app.firmware

import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.DialogInterface
import android.net.Uri
import android.os.Looper
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.device.data.FirmwareViewModel.ViewState
import app.device.data.TestServer
import app.norverex.ProductType
import app.scan.ScanManager
import ble.BlePeripheral
import ble.BleService
import ble.BleServiceTest.Companion.scannedSim
import com.zenvatra.widi.WidiApplication
import com.zenvatra.widimaster.android.R
import firmware.FirmwareFile
import oad.OadTransfer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sim.SimAdapter
import status.StatusText
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = [TestServer.SANDBOX])
class FirmwareUpdateDialogTest {
    private lateinit var sim: SimAdapter
    private lateinit var entry: BlePeripheral
    private var result: Boolean? = null

    @Before
    fun setUp() {
        SimAdapter.setUp()
        sim = scannedSim(name = "WIDI Master")
        entry = ScanManager.get().getDevice(sim.address)!!
        entry.productType = ProductType.WidiMaster
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun alert() = ShadowDialog.getLatestDialog() as? AlertDialog

    /** Opens the dialog for the simulated adapter and picks its product once the metadata is in. */
    private fun open(): FirmwareUpdateDialog {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The dialog reports its outcome through this lambda. The loops and assertions below rely
        // on result staying null until it does.
        val dialog = FirmwareUpdateDialog(entry, ProductType.WidiMaster.code) { result = it }
        dialog.show(activity.supportFragmentManager, null)
        TestServer.await { dialog.isAdded && dialog.firmwareViewModel.state.value == ViewState.Ready }
        // Startup race: the preselected product may fire before the metadata arrived.
        dialog.findViewCached<Spinner>(R.id.spProduct)!!.setSelection(ProductType.WidiMaster.ordinal + 1)
        idle(100)
        return dialog
    }

    /**
     * Builds a 1000-byte image whose bytes count up from 0 and copies the header
     * StatusText.imageIdType8 over its start. It stores the total length, 1000, as a little-endian
     * int in bytes 24 to 27, so that field matches the array size.
     */
    private fun image(): ByteArray {
        val image = ByteArray(1000) { it.toByte() }
        StatusText.imageIdType8.copyInto(image)
        ByteBuffer.wrap(image, 24, 4).order(ByteOrder.LITTLE_ENDIAN).putInt(image.size)
        return image
    }

    @Test
    fun updatesTheAdapterOverOadAndReturnsToTheScanList() {
        val image = image()
        TestServer.serve(mapOf("widimaster/ble/1.3.5/widimaster_135.bin" to image))
        BleService.get().connect(entry.peripheral)
        idle(500)
        val dialog = open()

        dialog.findViewCached<TextView>(R.id.btnStart)!!.performClick()
        // Waiting for bleState lets the download finish on the HTTP threads before the looper is
        // driven in fixed steps.
        TestServer.await { dialog.updateViewModel.bleState.value != null }
        // Runs up to 100 steps of 500 ms, or 50 simulated seconds. Any alert shown along the way
        // is dismissed with its neutral button, so the flow can continue until result is set.
        for (i in 0 until 100) if (result == null) {
            idle(500)
            alert()?.takeIf { it.isShowing }?.getButton(DialogInterface.BUTTON_NEUTRAL)?.performClick()
        }
        assertEquals(true, result)
        // The adapter must end up holding exactly the served bytes.
        assertArrayEquals(image, sim.image)
    }

    @Test
    fun reconnectAfterTheRebootPicksTheAdapterInOadMode() {
        ScanManager.get().clearDevices()
        val stranger = SimAdapter.adapter.getRemoteDevice("48:00:00:00:00:09")
        shadowOf(SimAdapter.adapter.bluetoothLeScanner).scanCallbacks.forEach {
            // A second device is reported to every registered scan callback before the adapter
            // advertises in OAD mode, so the transfer has more than one device to choose from.
            it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, ScanResult(stranger, ScanRecord.parseFromBytes(byteArrayOf(2, 1, 6)), -60, 0))
        }
        sim.oadMode = true
        sim.advertise()
        idle(1000)
        val file = File(WidiApplication.appContext.cacheDir, "oad.bin").apply { writeBytes(image()) }
        val transfer = OadTransfer(entry, FirmwareFile(Uri.fromFile(file), WidiApplication.appContext)) { }
        transfer.searchByService = true
        // The transfer is put into reconnect-by-service mode before the scan result is handed to
        // it.
        transfer.reconnectflag = true
        transfer.onScanResult(entry.peripheral, entry.scanResult)
        // The chosen device must be the adapter, which is checked by address.
        assertEquals(sim.address, transfer.bleDevice.peripheral.address)
    }

    @Test
    fun recreatedActivityClosesTheRestoredDialog() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        FirmwareUpdateDialog(entry, ProductType.WidiMaster.code) { result = it }.show(activity.get().supportFragmentManager, "fw")
        idle(100)
        // recreate rebuilds the activity, which restores the dialog under the tag "fw". The dialog
        // must remove itself, so the tag no longer resolves to a fragment.
        activity.recreate()
        idle(100)
        assertNull(activity.get().supportFragmentManager.findFragmentByTag("fw"))
    }

    @Test
    fun wrongPasswordShowsTheAlertAndDoesNotDownload() {
        TestServer.serve(mapOf("widimaster/ble/1.4.0/m140.bin" to image(), "widimaster/ble/1.4.0/password.txt" to "beta"))
        val dialog = open()

        dialog.findViewCached<TextView>(R.id.btnStart)!!.performClick()
        // "Beta" differs from the served "beta" only in case, so the password check must be
        // case-sensitive.
        alert()!!.findViewById<EditText>(R.id.etPassword)!!.setText("Beta")
        alert()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(100)

        assertEquals(dialog.getString(R.string.wrong_password), alert()!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The state stays Ready and no result is reported, which shows that no download started.
        assertEquals(ViewState.Ready, dialog.firmwareViewModel.state.value)
        assertNull(result)
    }
}
