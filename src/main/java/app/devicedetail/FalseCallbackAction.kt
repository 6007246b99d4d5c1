/*
 * Adapts a boolean callback into a no-argument hook that always reports false.
 */
package app.devicedetail

class FalseCallbackAction(private val callback: (Boolean) -> Unit) : () -> Unit {
    override fun invoke() {
        callback.invoke(false)
    }
}
