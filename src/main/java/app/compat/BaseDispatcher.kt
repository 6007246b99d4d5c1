package app.compat

import app.coroutines.t0_2
import app.coroutines.w

/**
 * Abstract, with no members of its own; concrete dispatchers extend it to satisfy both t0_2 and w.
 */
abstract class BaseDispatcher : t0_2, w {

    constructor() : super()
}
