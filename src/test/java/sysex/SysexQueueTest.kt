/*
 * Drives SysexQueue against simulated adapters on the Robolectric main looper, whose clock moves
 * only in idle, so the 500 ms reply timeout can be hit to the millisecond. Each message carries
 * success and failure callbacks that append to log. The tests check which callbacks fire, in what
 * order and how often. They cover a timeout, an enqueue from inside a callback, clearing
 * mid-flight, an identification timeout and a reply from a different device.
 */
package sysex

import android.os.Looper
import app.codec.FrameCodec
import app.protocol.Frame
import app.protocol.HexUtil
import app.norverex.ProductIdentifier
import app.norverex.ProductType
import app.scan.ScanManager
import ble.BleService
import ble.BleServiceTest.Companion.connectedSim
import ble.BleServiceTest.Companion.scannedSim
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sim.SimAdapter
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SysexQueueTest {
    private val log = ArrayList<String>()

    /**
     * The frame's second argument is 1 here. The second test shows that replies echo this value
     * back as the status address.
     */
    private fun message(to: String, id: Byte, tag: String) =
        SysexMessage(FrameCodec.buildRequest(id, 1), ScanManager.get().getDevice(to)!!, { log += "ok $tag" }, { log += "fail $tag" })

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun headFailsAfter500msThenNextIsSent() {
        val sim = connectedSim()
        val queue = SysexQueue()
        // The adapter answers only frames carrying its own product code.
        queue.enqueue(message(sim.address, ProductType.WidiJack.code, "1"))
        queue.enqueue(message(sim.address, sim.product.code, "2"))
        // One millisecond short of the timeout, nothing has resolved. The next millisecond fails
        // the head, and the second message is sent and answered within the same idle step.
        idle(499)
        assertEquals(emptyList<String>(), log)
        idle(1)
        assertEquals(listOf("fail 1", "ok 2"), log)
    }

    @Test
    fun messageQueuedByASuccessCallbackIsSentOnce() {
        val sim = connectedSim()
        val queue = SysexQueue()
        val replies = ArrayList<Int>()
        fun code(reply: ByteArray) = (FrameCodec.parse(HexUtil.encodeHex(reply)) as Frame.ReadStatus).address
        val second = SysexMessage(FrameCodec.buildRequest(sim.product.code, 9), ScanManager.get().getDevice(sim.address)!!, { replies += code(it) }, { log += "fail 2" })
        // The first success callback enqueues the second message while the queue is still handling
        // the first reply. The second message must go out exactly once, giving two frames at the
        // adapter and the addresses 1 then 9.
        queue.enqueue(SysexMessage(FrameCodec.buildRequest(sim.product.code, 1), second.recipient, { replies += code(it); queue.enqueue(second) }, { log += "fail 1" }))
        idle(1000)
        assertEquals(2, sim.received.size)
        assertEquals(listOf(1, 9), replies)
        assertEquals(emptyList<String>(), log)
    }

    @Test
    fun queueClearedInFlightSendsTheNextMessage() {
        val sim = connectedSim()
        val queue = SysexQueue()
        queue.enqueue(message(sim.address, sim.product.code, "1"))
        // clear runs while message 1 is in flight. Both frames still reach the adapter, so
        // clearing does not stall the queue.
        queue.clear()
        queue.enqueue(message(sim.address, sim.product.code, "2"))
        idle(1000)
        assertEquals(2, sim.received.size)
    }

    @Test
    fun identifyFailsOnceWhenNoReplyComes() {
        SimAdapter.setUp()
        // The adapter is only scanned, not connected, so no reply comes, and the identifier must
        // report failure exactly once when its timeout ends.
        val sim = scannedSim()
        var failures = 0
        val identifier = ProductIdentifier(SysexQueue())
        identifier.identifyPeripheral(ScanManager.get().getDevice(sim.address)!!, { _, _ -> }, { failures++ })
        idle(ProductIdentifier.timeoutMs)
        assertEquals(1, failures)
    }

    @Test
    fun replyFromAnotherAddressIsIgnored() {
        val a = connectedSim()
        val b = connectedSim("48:00:00:00:00:02", ProductType.WidiJack)
        val queue = SysexQueue()
        queue.enqueue(message(a.address, b.product.code, "a"))
        // b answers a frame sent straight to it. That reply comes from b's address and must not
        // complete a's head, even though it carries the code that a's message used.
        BleService.get().sendSysex(ScanManager.get().getDevice(b.address)!!.peripheral, FrameCodec.buildRequest(b.product.code, 1))
        idle(499)
        assertEquals(1, b.received.size)
        assertEquals(emptyList<String>(), log)
        idle(1)
        // The emptied queue is not left busy.
        queue.enqueue(message(a.address, a.product.code, "a2"))
        // idle(0) runs only what is already due, so "ok a2" shows that the new message was sent at
        // once rather than after a wait.
        idle(0)
        assertEquals(listOf("fail a", "ok a2"), log)
    }
}
