package app.coroutines

/** The state of a continuation resumed with [cause]. */
open class FailedState(@JvmField val cause: Throwable)

class FatalCoroutineError(message: String, cause: Throwable) : Error(message, cause)
