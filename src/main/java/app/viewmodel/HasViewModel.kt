package app.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.savedstate.SavedStateRegistry

/**
 * Implementers expose a SavedStateRegistry in addition to the LifecycleOwner contract.
 */
interface HasViewModel : LifecycleOwner {
    val savedStateRegistry: SavedStateRegistry
}
