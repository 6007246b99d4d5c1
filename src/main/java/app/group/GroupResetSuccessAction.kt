/*
 * Stateless ByteArray callback that ignores its argument and only prints a group-reset success
 * message.
 */
package app.group

object GroupResetSuccessAction : (ByteArray) -> Unit {
    override fun invoke(value: ByteArray) {
        System.out.print("Abort flow - Group setting reset success")
    }
}
