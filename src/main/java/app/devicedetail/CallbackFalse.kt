package app.devicedetail

/**
 * Resolves the wrapped callback with false; used as a failure path.
 */
class CallbackFalse(
    private val callback: (Boolean) -> Unit,
) : () -> Unit {
    override fun invoke() = callback(false)
}
