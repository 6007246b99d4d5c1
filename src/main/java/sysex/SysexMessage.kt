/*
 * Holds one outgoing sysex payload with its target peripheral and the callbacks that SysexQueue
 * runs on a recognized reply or on failure.
 */
package sysex

import ble.BlePeripheral
import java.util.Arrays

data class SysexMessage(
  val sysex: ByteArray?,
  val recipient: BlePeripheral,
  val success: (ByteArray) -> Unit,
  val fail: () -> Unit,
) {
  // Compares the sysex bytes by content rather than by array identity.
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as SysexMessage

    // Arrays.equals treats two null payloads as equal, and arrays with equal contents as equal.
    if (!Arrays.equals(sysex, other.sysex)) return false
    if (recipient != other.recipient) return false
    if (success != other.success) return false
    if (fail != other.fail) return false

    return true
  }

  override fun hashCode(): Int {
    // The content-based hash agrees with equals, and Arrays.hashCode of null is 0.
    var result = Arrays.hashCode(sysex)
    result = 31 * result + recipient.hashCode()
    result = 31 * result + success.hashCode()
    result = 31 * result + fail.hashCode()
    return result
  }
}
