package app.devicedetail

class CallbackFalseSecond(
    private val callback: (Boolean) -> Unit,
) : () -> Unit {
    /**
     * Failure path for SendFactoryReset: a failed send reports false.
     */
    override fun invoke() = callback(false)
}
