package w7

import kotlin.Function as a_2

/**
 * Two parameter types plus R, passed on to a_2.
 */
fun interface p_2<P1: Any?, P2: Any?, R: Any?> : a_2<R> {
    /**
     * Single abstract method, so a two-argument lambda can implement p_2.
     */
    fun c(first: P1, second: P2): R
}
