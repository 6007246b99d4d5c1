package ble

import android.os.Looper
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
        shadowOf(Looper.getMainLooper()).idle()

        assertArrayEquals(request, sim.received.single())
        val reply = FrameCodec.parse(hex(replies.single())) as Frame.WriteRegister
        assertEquals(1, reply.address)
        assertEquals(name, String(reply.value))
    }

    companion object {
        fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02X".format(it) }

        /** A simulated adapter the app has scanned and connected to. */
        fun connectedSim(address: String = "48:00:00:00:00:01", product: ProductType = ProductType.WidiMaster): SimAdapter {
            if (address.endsWith("01")) SimAdapter.setUp()
            val sim = SimAdapter("WIDI $product", address, product).advertise()
            ScanManager.get().startScan()
            shadowOf(Looper.getMainLooper()).idle()
            BleService.get().connect(ScanManager.get().getDevice(address)!!.peripheral)
            shadowOf(Looper.getMainLooper()).idle()
            return sim
        }
    }
}
