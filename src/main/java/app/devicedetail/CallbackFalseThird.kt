package app.devicedetail

class CallbackFalseThird(
    private val callback: (Boolean) -> Unit,
) : () -> Unit {
    /**
     * Resolves the callback with false whatever caused the call.
     */
    override fun invoke() = callback(false)
}
