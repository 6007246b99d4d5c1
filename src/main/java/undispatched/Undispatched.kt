/*
 * Reports no undispatched completion: the lookup returns null for every continuation and context.
 */
package undispatched

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

object Undispatched {
    /** No undispatched completion is tracked. */
    fun updateUndispatchedCompletion(continuation: Continuation<*>, context: CoroutineContext): Any? = null
}
