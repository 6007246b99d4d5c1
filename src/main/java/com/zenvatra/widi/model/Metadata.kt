/*
 * Pairs the list of firmware versions with their changelogs in one value.
 */
package com.zenvatra.widi.model

data class Metadata(val versions: List<Firmware>, val changelogs: Changelogs)
