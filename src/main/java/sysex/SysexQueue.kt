/*
 * Sends sysex messages to BLE peripherals one at a time through a FIFO queue, and enqueue starts
 * sending only when busy is false. The head message stays queued until its recipient replies or
 * 500 ms pass. Either outcome removes it, runs its callback and sends the next one.
 */
package sysex

import android.os.Handler
import android.util.Log
import app.bluetooth.BlePeripheral
import app.protocol.HexUtil
import app.codec.FrameCodec
import ble.BleService
import ble.PeripheralCallback
import java.util.LinkedList

class SysexQueue : PeripheralCallback() {
  private val queue = LinkedList<SysexMessage>()
  private var busy = false
  private val handler = Handler()
  private val timeoutRunnable = Runnable {
    queue.peek()?.let {
      queue.remove()
      it.fail()
    }

    sendNext()
  }

  init {
    BleService.get().addCallback(this)
  }

  override fun onMessageReceived(peripheral: BlePeripheral, sysex: ByteArray) {
    Log.d("SysexQueue", "Received sysex " + HexUtil.encodeHex(sysex))
    queue.peek()?.let {
      // A reply from any other peripheral is ignored, and the head message's timeout keeps
      // running.
      if (it.recipient.peripheral.address != peripheral.address) {
        return
      }

      handler.removeCallbacks(timeoutRunnable)
      queue.remove()

      if (FrameCodec.parse(HexUtil.encodeHex(sysex)) == null) {
        it.fail()
        Log.d("SysexQueue", "Command failed - response not recognized")
      } else {
        it.success(sysex)
      }

      sendNext()
    }
  }

  fun clear() {
    handler.removeCallbacks(timeoutRunnable)
    queue.clear()
    busy = false
  }

  fun enqueue(message: SysexMessage) {
    queue.add(message)

    if (!busy) {
      sendNext()
    }
  }

  private fun sendNext() {
    if (queue.isEmpty()) {
      busy = false
      return
    }

    queue.peek()?.also {
      handler.postDelayed(timeoutRunnable, 500)
      busy = true

      // When the payload is null nothing is sent, but the timeout stays posted, so the message
      // fails after 500 ms.
      BleService.get().sendSysex(it.recipient.peripheral, it.sysex ?: return@also)
    }
  }
}
