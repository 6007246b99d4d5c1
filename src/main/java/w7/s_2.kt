package w7

import kotlin.Function as a_2

/**
 * Five parameter types plus R, passed to a_2; declares no members.
 */
interface s_2<P1: Any?, P2: Any?, P3: Any?, P4: Any?, P5: Any?, R: Any?> : a_2<R>
