package runtime

object Intrinsics {
    @JvmStatic
    fun createParameterIsNullExceptionMessage(name: String) = "Parameter specified as non-null is null: parameter $name"

    /** Drops the stack frames up to the last one of [className]. */
    @JvmStatic
    fun <T : Throwable> sanitizeStackTrace(error: T, className: String): T {
        val trace = error.stackTrace
        error.stackTrace = trace.copyOfRange(trace.indexOfLast { it.className == className } + 1, trace.size)
        return error
    }
}
