/*
 * Single-method interface that writes a value, possibly null, to a Writer.
 */
package encoding

import java.io.IOException
import java.io.Writer

fun interface Encoder {
    @Throws(IOException::class)
    fun encode(value: Any?, writer: Writer)
}
