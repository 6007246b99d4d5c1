// Stand-in for androidx.lifecycle.viewmodel.CreationExtras (lifecycle 2.5), missing from the lifecycle 2.3.1 this build uses.
package androidx.lifecycle.viewmodel

/** Extra values given to a ViewModel factory. */
abstract class CreationExtras {
    val map = mutableMapOf<Any, Any?>()

    object Empty : CreationExtras()
}
