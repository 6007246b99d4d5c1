package app.viewmodel

import androidx.lifecycle.m_2

/**
 * Implementers expose a ViewModelRegistry in addition to the m_2 contract.
 */
interface HasViewModel : m_2 {
    val viewModel: ViewModelRegistry
}
