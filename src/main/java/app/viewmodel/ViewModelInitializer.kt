package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Used for setting up the `initializer` value which you pass in to the [ViewModelFactory] constructor.
 *
 * @param [modelClass] The `modelClass` for [ViewModelFactory.create] to match when figuring
 * out how to initialize your [ViewModel] mapping.
 * @param [initializer] The code which determines how to construct your [ViewModel] according to
 * the given [CreationExtras].
 */
class ViewModelInitializer<T : ViewModel>(
  internal val modelClass: Class<T>,
  internal val initializer: (CreationExtras) -> T
)
