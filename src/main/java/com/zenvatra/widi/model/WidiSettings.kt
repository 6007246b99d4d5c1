/*
 * Holds identity strings as mutable fields, all null until assigned.
 */
package com.zenvatra.widi.model

class WidiSettings {
    var sn: String? = null

    var snPriorFw104: String? = null

    var name: String? = null

    var hw: String? = null

    var fw: String? = null
}
