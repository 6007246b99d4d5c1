/*
 * Loads an image file fully into memory, then reads header fields from fixed byte offsets.
 */
package firmware

import android.content.Context
import android.net.Uri
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** A downloaded OAD image: the whole file and its TI OAD image header. */
class FirmwareFile(uri: Uri, context: Context) {
    /**
     * A null stream from openInputStream throws at the !!.
     */
    val image: ByteArray = context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
    val header = Header(image)

    /**
     * The image must hold at least 36 bytes, or a copyOfRange call throws.
     */
    class Header(bytes: ByteArray) {
        val imageId: ByteArray = bytes.copyOfRange(0, 8)
        val bimVersion = bytes[12]
        val headerVersion = bytes[13]
        val imageInfo: ByteArray = bytes.copyOfRange(16, 20)
        // Four little-endian bytes read as unsigned: FF FF FF FF gives 4294967295, not -1.
        val imageLength = ByteBuffer.wrap(bytes, 24, 4).order(ByteOrder.LITTLE_ENDIAN).int.toLong() and 0xFFFFFFFFL
        val softwareVersion: ByteArray = bytes.copyOfRange(32, 36)
    }
}
