/*
 * Lazily yields the underlying elements for which the predicate returns false, since sendWhen is
 * fixed at false. Each iterator looks one element ahead and caches it in nextItem and nextState.
 * As a result, hasNext may run the predicate and consume underlying elements before next is
 * called.
 */
package app.util.sequences

 /**
 * A sequence that returns values from the underlying [sequence] that do not match the [predicate].
 */
 class FilterSequence<T>(private val sequence: Sequence<T>,
                         private val predicate: (T) -> Boolean) : Sequence<T> {

    private val sendWhen: Boolean = false

    override fun iterator(): Iterator<T> = object : Iterator<T> {
        val iterator = sequence.iterator()
        var nextState: Int = -1 // -1 for unknown, 0 for done, 1 for continue
        var nextItem: T? = null

        private fun advance() {
            while (iterator.hasNext()) {
                val item = iterator.next()
                if (predicate.invoke(item) == sendWhen) {
                    nextItem = item
                    nextState = 1
                    return
                }
            }
            nextState = 0
        }

        override fun hasNext(): Boolean {
            if (nextState == -1)
                advance()
            return nextState == 1
        }

        override fun next(): T {
            if (nextState == -1)
                advance()

            if (nextState == 0)
                throw NoSuchElementException()

            val result = nextItem
            nextItem = null
            // Resetting to unknown makes the next hasNext or next call search again.
            nextState = -1

            return result as T
        }
    }
}
