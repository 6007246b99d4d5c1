package w7

import kotlin.Function as a_2

/**
 * Nine parameter types plus R, passed to a_2; declares no members.
 */
interface w<P1: Any?, P2: Any?, P3: Any?, P4: Any?, P5: Any?, P6: Any?, P7: Any?, P8: Any?, P9: Any?, R: Any?> : a_2<R>
