package app.lambda

import d8.d

/**
 * Gives access to the Java Class behind an implementation of d.
 */
interface ClassProvider : d {
    fun getJavaClass() : Class<*>
}
