/*
 * Robolectric test of the BLE service against a simulated adapter: a register write carrying a
 * 15-character name must reach the simulator as exactly one request, and its reply must be
 * delivered once and parsed whole. The companion helpers advertise a simulator, scan and connect,
 * idling the main looper after each step so queued callbacks run before the asserts.
 */
package ble

import android.os.Looper
import app.bluetooth.GattStatus
import app.codec.FrameCodec
import app.norverex.ProductType
import app.protocol.Frame
import app.scan.ScanManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sim.SimAdapter
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class BleServiceTest {

    @Test
    fun sysexLongerThanOneMtuIsSplitAndReassembled() {
        val sim = connectedSim()
        val replies = ArrayList<ByteArray>()
        BleService.get().addCallback(object : PeripheralCallback() {
            override fun onMessageReceived(peripheral: app.bluetooth.BlePeripheral, value: ByteArray) {
                replies += value
            }
        })
        val name = "A long BLE name"
        val request = FrameCodec.buildWriteRegister(sim.product.code, 0, name.map { it.code }.toIntArray())
        BleService.get().sendSysex(ScanManager.get().getDevice(sim.address)!!.peripheral, request)
        // Runs the queued BLE callbacks so the request is sent and the reply delivered before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()

        assertArrayEquals(request, sim.received.single())
        val reply = FrameCodec.parse(hex(replies.single())) as Frame.WriteRegister
        // Register 0 in the request comes back as address 1 in the parsed reply.
        assertEquals(1, reply.address)
        assertEquals(name, String(reply.value))

        // A later notification that is no reply does not bring the last reply back.
        val midi = ScanManager.get().getDevice(sim.address)!!.peripheral
        val characteristic = midi.findCharacteristic(UUID.fromString("03b80e5a-ede8-4b33-a751-6ce34ec4c700"), UUID.fromString("7772e5db-3868-4112-a1a9-f2669d106bf3"))!!
        // Injects a five-byte packet on the MIDI characteristic directly into the GATT callback,
        // bypassing the simulator.
        BleService.get().gattCallback.onCharacteristicChanged(midi, byteArrayOf(0x80.toByte(), 0x80.toByte(), 0x90.toByte(), 60, 64), characteristic, GattStatus.SUCCESS)
        assertEquals(1, replies.size)
    }

    companion object {
        fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02X".format(it) }

        /** A simulated adapter the app has scanned. */
        fun scannedSim(address: String = "48:00:00:00:00:01", product: ProductType = ProductType.WidiMaster, name: String = "WIDI $product"): SimAdapter {
            val sim = SimAdapter(name, address, product).advertise()
            ScanManager.get().startScan()
            shadowOf(Looper.getMainLooper()).idle()
            return sim
        }

        /** A simulated adapter the app has scanned and connected to. */
        fun connectedSim(address: String = "48:00:00:00:00:01", product: ProductType = ProductType.WidiMaster): SimAdapter {
            // Only an address ending in 01 calls SimAdapter.setUp, so a later simulator with
            // another address does not call it again.
            if (address.endsWith("01")) SimAdapter.setUp()
            val sim = scannedSim(address, product)
            // Connects to the peripheral the scan found; a null from getDevice means the scan
            // missed the simulator, and the !! fails.
            BleService.get().connect(ScanManager.get().getDevice(address)!!.peripheral)
            shadowOf(Looper.getMainLooper()).idle()
            return sim
        }
    }
}
