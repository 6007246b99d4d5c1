/*
 * Describes one firmware entry as mutable nullable fields, and derives its file name and its
 * download link from url.
 */
package com.zenvatra.widi.model

import java.util.Date

class Firmware {
    var product: String? = null

    var type: String? = null

    var version: String? = null

    var pwd: String? = null

    var url: String? = null

    var date: Date? = null
    var fileName: String? = null
        get() {
            if (url != null) {
                val parts = url!!.split("/").toTypedArray()
                // Keeps the last path segment, so "a/b/fw.bin" gives "fw.bin"; with url null the
                // last stored name is returned.
                if (parts.isNotEmpty()) field = parts[parts.size - 1]
            }
            return field
        }

    fun downloadUrl(): String? {
        // Rewrites url itself, so later reads of url also see the shortened host.
        if (url != null && url!!.startsWith("https://storage.cloud.google.com/")) {
            url = url?.replace("https://storage.cloud.google.com/", "https://")
        }
        return url
    }

    override fun toString(): String {
        return version ?: ""
    }
}
