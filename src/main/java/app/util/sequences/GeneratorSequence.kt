package app.util.sequences

 /**
 * A sequence that returns the values from the underlying [seed] function and successive
 * values from [getNextValue] function.
 */
 class GeneratorSequence<T : Any>(private val seed: () -> T?,
                                  private val getNextValue: (T) -> T?) : Sequence<T> {

    override fun iterator(): Iterator<T> = object : Iterator<T> {
        var nextItem: T? = null

        /** 
         * Caches iterator state, -2 for not computed (initial), -1 for unknown (calculate nextItem), 0 for done, 1 for continue.
         */
        var nextState: Int = -2

        private fun calcNext() {
            // Seed runs once per iterator, so each iteration restarts. State -1 follows only a
            // returned non-null item, so nextItem holds it.
            nextItem = if (nextState == -2) seed.invoke() else getNextValue(nextItem!!)
            // Once a null is produced, the state stays 0 and getNextValue is never called again.
            nextState = if (nextItem == null) 0 else 1
        }

        override fun next(): T {
            if (nextState < 0)
                calcNext()

            if (nextState == 0)
                throw NoSuchElementException()

            val result = nextItem as T

            // nextItem is kept: the next value is computed from it
            nextState = -1

            return result
        }

        override fun hasNext(): Boolean {
            if (nextState < 0)
                calcNext()

            return nextState == 1
        }
    }
}
