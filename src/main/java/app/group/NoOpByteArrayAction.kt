/*
 * Shared do-nothing callback that accepts a ByteArray and ignores it.
 */
package app.group

val NoOpByteArrayAction = object : (ByteArray) -> Unit { override fun invoke(p1: ByteArray) {} }
