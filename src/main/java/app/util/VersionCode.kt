@file:JvmName("VersionCode")

package app.util

// Firmware version text to a comparable number: "1.3.4" and "1.34" give 134; anything else gives -1.
fun String.toVersionCode(): Int = replace(".", "").toIntOrNull() ?: -1
