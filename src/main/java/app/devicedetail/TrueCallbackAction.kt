/*
 * Adapts a boolean callback into a no-argument hook that always reports true.
 */
package app.devicedetail

class TrueCallbackAction(private val callback: (Boolean) -> Unit) : () -> Unit {
    override fun invoke() {
        callback.invoke(true)
    }
}
