/*
 * CreationExtras that starts as a copy of the given extras' entries.
 */
package app.viewmodel

import androidx.lifecycle.viewmodel.CreationExtras

class MutableExtras @JvmOverloads constructor(
  initialExtras: CreationExtras = CreationExtras.Empty
) : CreationExtras() {
  init {
    map.putAll(initialExtras.map)
  }
}
