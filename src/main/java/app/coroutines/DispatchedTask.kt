/*
 * Runs a dispatched continuation as a scheduler task. run installs the continuation's thread
 * context, takes the state once through takeState and resumes the wrapped continuation with a
 * success, the stored failure or the job's cancellation exception, then restores the context.
 * Subclasses supply delegate and takeState and may override result extraction and onCancellation.
 * Any throwable from this path, or from taskContext.afterTask, is wrapped in FatalCoroutineError
 * and passed to the context's exception handler.
 */
package app.coroutines

import dispatch.DispatchedContinuation
import dispatch.ThreadContexts
import scheduling.Task
import undispatched.Undispatched
import util.CoroutineUtils
import kotlinx.coroutines.Job
import kotlin.coroutines.Continuation

/**
 * Task that resumes its [delegate] continuation with the state returned by [takeState].
 */
abstract class DispatchedTask<in T>(
    @JvmField var resumeMode: Int
) : Task() {
    /**
     * Must be a DispatchedContinuation, because run casts it; any other type throws there and is
     * reported through handleFatalException.
     */
    abstract val delegate: Continuation<T>

    /**
     * run calls this only when the job is no longer active, just before resuming the continuation
     * with the cancellation cause; by default it does nothing.
     */
    public open fun onCancellation(state: Any?, cause: Throwable?) {}

    /**
     * Must be overridden by concrete dispatched classes to take the state the [delegate] is resumed with.
     */
    abstract fun takeState(): Any?

    @Suppress("UNCHECKED_CAST")
    open fun <T> getSuccessfulResult(state: Any?): T =
        state as T

    /**
     * A non-null result makes run resume with a failure; any state that is not a FailedState
     * counts as a success.
     */
    open fun getExceptionalResult(state: Any?): Throwable? =
        (state as? FailedState)?.cause

    final override fun run() {
        // Read before the try so that afterTask can run on both the failing and the normal path.
        val taskContext = this.taskContext
        try {
            val delegate = delegate as DispatchedContinuation<T>
            val continuation = delegate.continuation
            val threadState = delegate.threadContextState
            val context = continuation.context
            val savedThreadState = ThreadContexts.updateThreadContext(context, threadState)
            // The undispatched completion is updated only when updateThreadContext returned
            // something other than NO_THREAD_ELEMENTS.
            val undispatchedCompletion = if (savedThreadState !== ThreadContexts.NO_THREAD_ELEMENTS)
                Undispatched.updateUndispatchedCompletion(continuation, context)
            else
                null
            try {
                val stateContext = continuation.context
                val oldValue = takeState()
                val exception = getExceptionalResult(oldValue)
                /*
                 * Check whether continuation was originally resumed with an exception.
                 * If so, it dominates cancellation, otherwise the original exception
                 * will be silently lost.
                 */
                val job = if (exception == null && CoroutineUtils.isCancellableMode(resumeMode)) stateContext[Job] else null
                // The cancellation check applies only with no stored exception and a cancellable
                // resume mode. For example, a plain value resumed in cancellable mode after its
                // job was cancelled fails with the job's cancellation exception instead.
                if (job != null && !job.isActive) {
                    val cause = job.getCancellationException()
                    onCancellation(oldValue, cause)
                    continuation.resumeWith(Result.failure(cause))
                } else {
                    if (exception != null) {
                        continuation.resumeWith(Result.failure(exception))
                    } else {
                        continuation.resumeWith(Result.success(getSuccessfulResult(oldValue)))
                    }
                }
            } finally {
                // A tracked undispatched completion holds no thread state of its own here, so the
                // context is restored either way.
                ThreadContexts.restoreThreadContext(context, savedThreadState)
            }
        } catch (exception: Throwable) {
            // afterTask still runs when run fails; its own failure becomes the suppressed
            // exception, and the return keeps afterTask from running a second time below.
            val result = runCatching { taskContext.afterTask() }
            handleFatalException(exception, result.exceptionOrNull())
            return
        }
        val result = runCatching { taskContext.afterTask() }
        handleFatalException(null, result.exceptionOrNull())
    }

    /**
     * Returns at once when both arguments are null. When both are set, finallyException is
     * attached to exception as suppressed, and exception becomes the cause.
     */
    fun handleFatalException(exception: Throwable?, finallyException: Throwable?) {
        if (exception === null && finallyException === null) return
        if (exception !== null && finallyException !== null) {
            exception.addSuppressed(finallyException)
        }
        val cause = exception ?: finallyException
        val reason = FatalCoroutineError("Fatal exception in coroutines machinery for $this. " +
                "Please read KDoc to 'handleFatalException' method and report this incident to maintainers",
            cause!!)
        CoroutineUtils.handleCoroutineException(delegate.context, reason)
    }
}
