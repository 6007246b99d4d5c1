package app.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.devicedetail.DeviceViewModel
import grouplist.GroupListViewModel

/**
 * A [ViewModelProvider.Factory] that, depending on the constructor used, builds view models
 * from a set of [ViewModelInitializer]s, creates a [DeviceViewModel] from a string, or
 * creates a [GroupListViewModel] from the [Application].
 */
class ViewModelFactory : ViewModelProvider.Factory {

  /**
   * 0 means initializers, 1 means a DeviceViewModel string, 2 means an Application. payload holds
   * that constructor's argument.
   */
  private val kind: Int
  private val payload: Any
  /**
   * Creates a new factory which uses the given [initializers].
   */
  constructor(
    vararg initializers: ViewModelInitializer<*>,
  ) {
    kind = 0
    payload = initializers
  }

  constructor(address: String) {
    kind = 1
    payload = address
  }

  constructor(application: Application) {
    kind = 2
    payload=application
  }

  override fun <T : ViewModel> create(modelClass: Class<T>): T {
    when (kind) {
      0 -> {
        // Initializer lookup needs CreationExtras, so kind 0 works only through the two-argument
        // create.
        throw UnsupportedOperationException(
          "Factory.create(String) is unsupported.  This Factory requires " +
              "`CreationExtras` to be passed into `create` method."
        )
      }
      1 ->
      {
        return DeviceViewModel(payload as String) as T
      }
      else -> return GroupListViewModel(payload as Application) as T

    }
  }

  /**
   * For kind 0, every initializer whose class matches is invoked and the last match decides the
   * result. A missing match, or a non-ViewModel result, throws.
   */
  fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
    return when (kind) {
      0 -> {
        var result : ViewModel? = null
        (payload as Array<ViewModelInitializer<*>>).forEach { entry ->
          if (entry.modelClass == modelClass)
            result = entry.initializer.invoke(extras) as? ViewModel
        }
        if (result == null) {
          throw IllegalArgumentException(
            "No initializer set for given class ${modelClass.name}"
          )
        }
        result
      }
      1 -> {
        // Kinds 1 and 2 ignore extras and build through the single-argument create.
        create<T>(modelClass)
      }
      else ->create<T>(modelClass)
    } as T
  }

}
