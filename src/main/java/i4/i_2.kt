package i4

import v5.x_2

/** Completion source: keeps the error ([a]) or the result ([b]) it is given. */
class i_2 {
    var error: Exception? = null
    var result: x_2? = null

    fun a(e: Exception) { error = e }

    fun b(r: x_2?) { result = r }
}
