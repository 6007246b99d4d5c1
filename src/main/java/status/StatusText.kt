package status

import android.util.Log
import com.zenvatra.widi.WidiApplication
import com.zenvatra.widimaster.android.R

/** OAD status texts and byte helpers of the firmware updates. */
object StatusText {
    // TI OAD image ids per chip type of the device-type reply.
    val imageIdType8 = "CC26x2R1".toByteArray()
    val imageIdType9 = "CC13x2R1".toByteArray()
    val imageIdType13 = "CC26x4R1".toByteArray()

    /** Text of an OAD event code, 1..26. */
    @JvmStatic
    fun forCode(code: Int): String = WidiApplication.appContext.resources.getStringArray(R.array.oad_status)[code - 1]

    fun errorMessage(code: Int) = forCode(code)

    /** Byte i of v, little-endian. */
    fun byteAt(v: Long, i: Int): Byte = (v ushr 8 * i).toByte()

    fun bytesToInt(hi: Byte, lo: Byte): Int = (hi.toInt() and 0xFF shl 8) or (lo.toInt() and 0xFF)

    fun bytesToLong(b3: Byte, b2: Byte, b1: Byte, b0: Byte): Long =
        (bytesToInt(b3, b2).toLong() shl 16) or bytesToInt(b1, b0).toLong()

    @JvmStatic
    fun log(message: String) {
        Log.d("StatusText", message)
    }
}
