/*
 * Both lookups turn a resource id into its localized string the same way.
 */
package util

import app.coroutines.toLocalizedString

fun getString(id: Int): String = id.toLocalizedString()

fun getFormatString(id: Int): String = id.toLocalizedString()
