package w7

import kotlin.Function as a_2

/**
 * Type parameters P1 to P12 plus R, passed to a_2; declares no members.
 */
interface d<
        P1: Any?, P2: Any?, P3: Any?, P4: Any?, P5: Any?, P6: Any?, P7: Any?, P8: Any?, P9: Any?,
        P10: Any?, P11: Any?, P12: Any?, R: Any?
> : a_2<R>
