package app.lambda

/**
 * Gives access to the Java Class behind an implementation of DeclarationContainer.
 */
interface ClassProvider : DeclarationContainer {
    fun getJavaClass() : Class<*>
}
