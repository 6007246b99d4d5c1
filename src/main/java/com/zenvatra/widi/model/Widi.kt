/*
 * Holds a device's identifying strings as mutable fields, all null until assigned.
 */
package com.zenvatra.widi.model

class Widi {
    var hw: String? = null

    var fw: String? = null

    var sn: String? = null

    var snPriorFw104: String? = null

    var name: String? = null

    var macAddress: String? = null
}
