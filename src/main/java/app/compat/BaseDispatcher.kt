package app.compat

import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.Delay

/**
 * Abstract, with no members of its own; concrete dispatchers extend it to satisfy both
 * MainCoroutineDispatcher and Delay.
 */
abstract class BaseDispatcher : MainCoroutineDispatcher, Delay {

    constructor() : super()
}
