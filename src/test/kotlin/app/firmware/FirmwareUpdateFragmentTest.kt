/*
 * Tests FirmwareUpdateFragment and its MidiController, which reads a hex-record file and writes it
 * to the USB chip of a simulated ProductType.WidiBudPro adapter. hexRules feeds crafted files
 * through a fresh fragment each time. It checks each parse error and how data records are sorted
 * into program flash, boot flash and config bits. The update test runs a full write and compares
 * the words in the simulated program memory, and the remaining tests drive the controller directly
 * through stage and advance over a connected adapter.
 */
package app.firmware

import android.content.DialogInterface
import android.os.Looper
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
import midi.MidiController
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sim.SimAdapter
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = [TestServer.SANDBOX])
class FirmwareUpdateFragmentTest {
    private lateinit var sim: SimAdapter
    private lateinit var entry: BlePeripheral
    /**
     * Every value the fragment reports is appended, so the order of calls can be asserted.
     */
    private val results = ArrayList<Boolean>()
    private val ctx get() = WidiApplication.appContext

    @Before
    fun setUp() {
        SimAdapter.setUp()
        sim = scannedSim("48:00:00:00:00:02", ProductType.WidiBudPro, "WidiBud Pro")
        entry = ScanManager.get().getDevice(sim.address)!!
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Builds one record from the byte count, the 16-bit address, the type and the data, then adds
     * the two's-complement checksum of all those bytes. For rec(4, 0, "1D00") the body is
     * 020000041D00, its bytes sum to 0x23, and the result is ":020000041D00DD".
     */
    private fun rec(type: Int, address: Int, data: String): String {
        val body = "%02X%04X%02X%s".format(data.length / 2, address, type, data)
        return ":%s%02X".format(body, -body.chunked(2).sumOf { it.toInt(16) } and 0xFF)
    }

    private fun open(): FirmwareUpdateFragment {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = FirmwareUpdateFragment(entry, ProductType.WidiBudPro.code) { results += it }
        fragment.show(activity.supportFragmentManager, null)
        // Waiting for selectedFirmware ensures the listing is loaded and a file name is known for
        // parse.
        TestServer.await { fragment.isAdded && fragment.firmwareViewModel.selectedFirmware != null }
        return fragment
    }

    /** Parses the lines as the downloaded file of a fresh dialog. */
    private fun parse(vararg lines: String): MidiController {
        val fragment = open()
        File(ctx.cacheDir, fragment.firmwareViewModel.selectedFirmware!!.fileName!!).writeText(lines.joinToString("\n"))
        // The tests read the controller's result right after this line, so setting Downloaded is
        // what makes it parse the cached file.
        fragment.firmwareViewModel.state.value = ViewState.Downloaded
        return fragment.midiController
    }

    private fun connectedController(): MidiController {
        entry.productType = ProductType.WidiBudPro
        BleService.get().connect(entry.peripheral)
        idle(500)
        return MidiController().apply { connection = entry }
    }

    /**
     * The result is cast to ERROR, so a file that parses without error fails the test with a
     * ClassCastException.
     */
    private fun error(vararg lines: String) = (parse(*lines).state.value as MidiController.State.ERROR).errorMessage

    @Test
    fun hexRules() {
        // The served file is empty. It only has to exist so that a firmware is selected and a file
        // name is known.
        TestServer.serve(mapOf("widibudpro/usb/1.2/bud_12.hex" to ""))
        // This is the record rec(4, 0, "1D00") builds, without its leading colon.
        assertEquals(ctx.getString(R.string.icsp_error_file_start_wrong), error("020000041D00DD"))
        // A count of 04 needs nine bytes after the colon, but the line has eight.
        assertEquals(ctx.getString(R.string.icsp_error_line_not_match_data_length), error(":04000000010203F6"))
        // The correct checksum for this record is F2, so replacing it with 00 must be caught.
        assertEquals(ctx.getString(R.string.icsp_error_checksum), error(rec(4, 0, "1D00"), rec(0, 0, "01020304").dropLast(2) + "00"))
        assertEquals(ctx.getString(R.string.icsp_error_line_format), error(":0400"))
        assertEquals(ctx.getString(R.string.icsp_error_line_format), error(":0400000001020304ZZ"))
        // Six data bytes are not a whole number of 4-byte words.
        assertEquals(ctx.getString(R.string.icsp_error_line_not_multiple_of_word), error(rec(4, 0, "1D00"), rec(0, 0, "010203040506")))
        // A base of 0000 places the data outside every accepted region.
        assertEquals(ctx.getString(R.string.icsp_error_address_out_of_range), error(rec(4, 0, "0000"), rec(0, 0, "01020304")))
        // This base record carries four bytes instead of two.
        assertEquals(ctx.getString(R.string.icsp_error_base_address_length_2), error(rec(4, 0, "00001D00")))

        // Base 1D00 receives 8 bytes of program flash. Base 1FC0 receives 4 bytes at offset 0,
        // counted as boot flash, and 4 bytes at 0x1700, counted as config bits. The line after the
        // end record must be skipped, since it would otherwise fail as malformed.
        val pool = parse(
            rec(4, 0, "1D00"), rec(0, 0, "0102030405060708"),
            rec(4, 0, "1FC0"), rec(0, 0, "11121314"), rec(0, 0x1700, "21222324"),
            ":00000001FF", "not read after the end record",
        ).firmware!!
        assertEquals(listOf(8L, 4L, 4L), listOf(pool.programFlashSize, pool.bootFlashSize, pool.configBitsSize))
        // Bytes past the written data read as -1, that is 0xFF.
        assertArrayEquals(byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8, -1), pool.programFlash.pointee!!.copyOf(9))
        assertArrayEquals(byteArrayOf(0x21, 0x22, 0x23, 0x24, -1), pool.configBits.pointee!!.copyOf(5))
    }

    @Test
    fun updatesTheUsbChipProgramMemory() {
        // Sixteen bytes 1, 8, 15, 22 and so on make four full words at base 0x1D000000.
        val data = (0 until 16).joinToString("") { "%02X".format(it * 7 + 1) }
        TestServer.serve(mapOf("widibudpro/usb/1.3/bud_13.hex" to listOf(
            rec(4, 0, "1D00"), rec(0, 0, data), rec(0, 0x100, "A1A2A3A4B1B2B3B4"), ":00000001FF",
        ).joinToString("\n")))
        entry.productType = ProductType.WidiBudPro
        BleService.get().connect(entry.peripheral)
        idle(500)
        val fragment = open()
        val progress = ArrayList<Int>()
        fragment.midiController.state.observeForever { if (it is MidiController.State.PROGRESS) progress += it.progress }

        fragment.findViewCached<TextView>(R.id.btnStart)!!.performClick()
        // The wait ends on the success alert, or on a reported result if no alert appeared.
        TestServer.await { ShadowDialog.getLatestDialog() is AlertDialog || results.isNotEmpty() }
        val success = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(ctx.getString(R.string.update_usb_firmware_success), success.findViewById<TextView>(android.R.id.message)!!.text.toString())
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(100)
        // The fragment reports false before it reports true.
        assertEquals(listOf(false, true), results)
        assertEquals(listOf(0, 96, 100, 100), progress)

        val bytes = (data + "A1A2A3A4B1B2B3B4").chunked(2).map { it.toInt(16) }
        // Packs each group of four bytes little-endian, so 01 08 0F 16 becomes 0x160F0801.
        val expected = bytes.chunked(4).map { w -> w.foldRight(0L) { b, acc -> acc shl 8 or b.toLong() } }
        val addresses = (0 until 4).map { 0x1D000000L + 4 * it } + listOf(0x1D000100L, 0x1D000104L)
        assertEquals(expected, addresses.map { sim.programMemory[it] })
        // 0x1D000010 is the word right after the sixteen bytes. It was never written and reads as
        // all ones.
        assertEquals(0xFFFFFFFFL, sim.programMemory[0x1D000010L])
    }

    @Test
    fun controllerSkipsAShortStatusReplyAndFinishesAnUpgradeWithoutFirmware() {
        val controller = connectedController()
        // A 12-byte message with two bytes set reaches every BleService callback. The controller
        // must ignore it and stay Idle.
        BleService.get().callbacks.forEach { it.onMessageReceived(entry.peripheral, ByteArray(12).also { m -> m[6] = 1; m[7] = 8 }) }
        assertEquals(MidiController.State.Idle, controller.state.value)

        // Stage 1 is advanced with no firmware loaded, and within 5 simulated seconds the
        // controller still reaches Done.
        controller.stage = 1
        controller.advance()
        idle(5000)
        assertEquals(MidiController.State.Done, controller.state.value)
    }

    @Test
    fun usbStatusTextForHostDeviceAndUnattached() {
        val controller = connectedController()
        val texts = listOf(0x60, 0x20, 0).map { flags ->
            sim.usbFlags = flags
            // Each pass sets the adapter's flags and advances from stage 9. It then sets stage 10
            // before idling and collects the STATUS message that results.
            controller.stage = 9
            controller.advance()
            controller.stage = 10
            idle(200)
            (controller.state.value as MidiController.State.STATUS).message
        }
        // The first two texts take the same four arguments, while the unattached text takes only
        // the first two.
        assertEquals(listOf(
            ctx.getString(R.string.icsp_usb_status_host_with_attached, 1, 2, 0, 1),
            ctx.getString(R.string.icsp_usb_status_device_attached_to, 1, 2, 0, 1),
            ctx.getString(R.string.icsp_usb_status_unattached, 1, 2),
        ), texts)
    }
}
