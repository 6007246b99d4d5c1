package w7

import kotlin.Function as a_2

/**
 * Three parameter types plus R, passed to a_2; declares no members.
 */
interface q_2<P1: Any?, P2: Any?, P3: Any?, R: Any?> : a_2<R>
