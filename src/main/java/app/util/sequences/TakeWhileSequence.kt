package app.util.sequences

/**
 * A sequence that returns elements from the underlying [sequence] as long as they match the
 * [predicate], and stops at the first element that does not.
 */
class TakeWhileSequence<T>(val sequence: Sequence<T>, val predicate: (T) -> Boolean) : Sequence<T> {
    override fun iterator(): Iterator<T> = object : Iterator<T> {
        val iterator = sequence.iterator()
        var nextState: Int = -1 // -1 for unknown, 0 for done, 1 for continue
        var nextItem: T? = null

        // The first failing element is read from the underlying iterator and discarded.
        private fun calcNext() {
            if (iterator.hasNext()) {
                val item = iterator.next()
                if (predicate.invoke(item)) {
                    nextState = 1
                    nextItem = item
                    return
                }
            }
            // State 0 is never reset, so later matching elements are not returned. Example: 1, 2,
            // 5, 1 with predicate under 3 yields 1, 2.
            nextState = 0
        }

        override fun next(): T {
            if (nextState == -1)
                calcNext()

            if (nextState == 0)
                throw NoSuchElementException()

            val result = nextItem as T
            nextItem = null
            nextState = -1
            return result
        }

        override fun hasNext(): Boolean {
            if (nextState == -1)
                calcNext()

            return nextState == 1
        }
    }
}
