/*
 * Stateless zero-argument callback that only prints a group-reset failure message.
 */
package app.group

object GroupResetFailAction : () -> Unit {
    override fun invoke() {
        System.out.print("Abort flow - Group setting reset fail")
    }
}
