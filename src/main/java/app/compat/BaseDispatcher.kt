package app.compat

import kotlinx.coroutines.MainCoroutineDispatcher as t0_2
import kotlinx.coroutines.Delay as w

/**
 * Abstract, with no members of its own; concrete dispatchers extend it to satisfy both t0_2 and w.
 */
abstract class BaseDispatcher : t0_2, w {

    constructor() : super()
}
