/*
 * Finds out which product a BLE peripheral is by sending an identify request for each ProductType
 * through the sysex queue and parsing ReadStatus replies. A shared response handler cancels the
 * main-thread timeout, takes firmware, hardware and serial out of the payload, and reads the
 * product code from byte 5 of the raw response. Success needs non-empty serial, firmware and
 * hardware text and a code that matches a ProductType; any other outcome calls onFailure.
 */
package app.norverex

import android.os.Handler
import android.os.Looper
import android.util.Log
import app.protocol.Frame
import app.protocol.HexUtil
import ble.BlePeripheral
import app.codec.FrameCodec
import com.zenvatra.widi.model.Widi
import com.zenvatra.widi.model.WidiSettings
import java.util.ArrayList
import sysex.SysexMessage
import sysex.SysexQueue

class ProductIdentifier(
  private val sysexQueue: SysexQueue
) {

  fun identifyPeripheral(
    peripheral : BlePeripheral,
    onIdentified : (ProductType, WidiSettings) -> Unit,
    onFailure : () -> Unit
  ) {
    val handler = Handler(Looper.getMainLooper())
    val timeoutTask = Runnable {
      onFailure.invoke()
    }
    // The timeout is armed before any request is queued; with 11 product types it is 11000 ms.
    handler.postDelayed(timeoutTask, timeoutMs)

    // Every queued message shares this handler, so each reply that arrives runs it again and
    // cancels the same timeout.
    val responseHandler = { response: ByteArray ->
      handler.removeCallbacks(timeoutTask)
      Log.d("ProductIdentifier", "Identify received response ${HexUtil.encodeHex(response)} !")

      val widi = Widi()

      val msg = FrameCodec.parse(HexUtil.encodeHex(response))
      if (msg is Frame.ReadStatus) {
        // payload: fw in bytes 0-7, hw in bytes 8-15, serial number in bytes 16-24
        val payload = msg.payload
        if (msg.payload.size > 8) {
          val fw =
            if (8 < payload.size) {
              // Copies bytes until the eighth one is added, then leaves the run block, so fw holds
              // payload bytes 0 to 7.
              val list = ArrayList<Byte>(8)
              run {
                var count = 0
                for (item in payload) {
                  list.add(item)
                  if (++count == 8) {
                    return@run
                  }
                }
              }
              list
            } else {
              payload.toList()
            }
          widi.fw = FrameCodec.toText(fw.toByteArray())
        }
        // Hardware needs at least 17 payload bytes and takes bytes 8 to 15.
        if (msg.payload.size > 16) {
          widi.hw = FrameCodec.toText(
            msg.payload.copyOfRange(
              8,
              16
            )
          )
        }
        // The serial needs at least 25 bytes and takes the nine bytes 16 to 24. For example, a
        // 20-byte payload yields fw and hw but no serial, which ends in onFailure.
        if (msg.payload.size > 24) {
          val sn = msg.payload.copyOfRange(
            16,
            25
          )
          widi.sn = HexUtil.encodeHex(HexUtil.sn_legacy_flash_decode(sn))
        }
        // The same nine bytes are decoded by a second scheme for snPriorFw104.
        if (msg.payload.size > 24) {
          val sn = msg.payload.copyOfRange(
            16,
            25
          )
          widi.snPriorFw104 = HexUtil.encodeHex(HexUtil.sn_decode(sn))
        }
      }

      if (!widi.sn.isNullOrEmpty()) {
        if (!widi.fw.isNullOrEmpty()) {
          if (!widi.hw.isNullOrEmpty()) {
            if (response.size > 6) {
              var product : ProductType? = null

              // The code comes from the raw response, not the payload; a code that matches no
              // ProductType fails.
              val productCode = response[5]
              for (type in ProductType.values()) {
                if (type.code == productCode) {
                  product = type
                  break
                }
              }
              if (product == null) {
                onFailure.invoke()
              } else {
                Log.d("ProductIdentifier", "Product identified ${product.name} !")
                val deviceModel = WidiSettings()
                deviceModel.sn = widi.sn
                deviceModel.snPriorFw104 = widi.snPriorFw104
                deviceModel.fw = widi.fw
                deviceModel.hw = widi.hw
                onIdentified.invoke(product,deviceModel )
              }
            } else {
              onFailure.invoke()
            }
          } else {
            onFailure.invoke()
          }
        } else {
          onFailure.invoke()
        }
      } else {
        onFailure.invoke()
      }
    }
    // Failures of single messages are ignored, so only the timeout or a bad reply reports failure.
    val handleFailure = {}
    for (type in ProductType.values()) {
      val data = FrameCodec.buildRequest(
        type.code,
        0x1
      )
      val message = SysexMessage(
        data,
        peripheral,
        responseHandler,
        handleFailure
      )
      sysexQueue.enqueue(message)
    }
  }

  companion object {
    const val defaultFlag = 0
    /**
     * One second for each product type.
     */
    val timeoutMs = ProductType.values().size * 1000L
  }

}
