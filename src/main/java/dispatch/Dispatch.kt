/*
 * DispatchedContinuation forwards every Continuation member to the wrapped continuation and only
 * adds a stored thread-context state; ThreadContexts ignores its arguments and hands back one
 * shared marker object.
 */
package dispatch

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

class DispatchedContinuation<T>(
    @JvmField val continuation: Continuation<T>,
    @JvmField val threadContextState: Any?
) : Continuation<T> by continuation

/** No thread-context elements are supported: nothing is installed or restored. */
object ThreadContexts {
    @JvmField val NO_THREAD_ELEMENTS = Any()

    fun updateThreadContext(context: CoroutineContext, state: Any?): Any? = NO_THREAD_ELEMENTS

    fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {}
}
