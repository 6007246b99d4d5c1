/*
 * Holds changelog text as nested maps of string lists, kept separately for ble and usb.
 */
package com.zenvatra.widi.model

data class Changelogs(
    val ble: Map<String, Map<String, List<String>>>,
    val usb: Map<String, Map<String, List<String>>>
)
