/*
 * Wraps a Java Class as a ClassProvider; two references are equal exactly when they wrap the same
 * Class, and they hash the same way.
 */
package app.lambda

internal class ClassReference(
    private val jClass: Class<*>
) : ClassProvider {

    override fun equals(other: Any?): Boolean =
        other is ClassReference && jClass == other.jClass

    override fun hashCode(): Int =
        jClass.hashCode()

    override fun toString(): String =
        jClass.toString() + " (Kotlin reflection is not available)"

    override fun getJavaClass(): Class<*> {
        return jClass
    }
}
