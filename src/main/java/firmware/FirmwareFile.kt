package firmware

import android.content.Context
import android.net.Uri
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** A downloaded OAD image: the whole file and its TI OAD image header. */
class FirmwareFile(uri: Uri, context: Context) {
    val image: ByteArray = context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
    val header = Header(image)

    class Header(b: ByteArray) {
        val imageId: ByteArray = b.copyOfRange(0, 8)
        val bimVersion = b[12]
        val headerVersion = b[13]
        val imageInfo: ByteArray = b.copyOfRange(16, 20)
        val imageLength = ByteBuffer.wrap(b, 24, 4).order(ByteOrder.LITTLE_ENDIAN).int.toLong() and 0xFFFFFFFFL
        val softwareVersion: ByteArray = b.copyOfRange(32, 36)
    }
}
