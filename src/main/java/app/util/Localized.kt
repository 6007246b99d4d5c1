/*
 * Both properties return toLocalizedString() of the receiving Int.
 */
package app.util

import app.coroutines.toLocalizedString

val Int.localized: String get() = toLocalizedString()

val Int.localizedText: String get() = toLocalizedString()
