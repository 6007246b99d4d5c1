package app.viewmodel

import androidx.lifecycle.LifecycleOwner as m_2
import androidx.savedstate.SavedStateRegistry as ViewModelRegistry

/**
 * Implementers expose a ViewModelRegistry in addition to the m_2 contract.
 */
interface HasViewModel : m_2 {
    val viewModel: ViewModelRegistry
}
