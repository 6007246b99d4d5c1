package app.util.sequences

 /**
 * A sequence that skips the first [count] values of the underlying [sequence] and returns the rest.
 */
 class DropSequence<T>(private val sequence: Sequence<T>,
                       private val count: Int) : Sequence<T>, DropTakeSequence<T> {

    init {
        // Rejects a negative count at construction, so a bad count fails before any iteration.
        require(count >= 0) { "count must be non-negative, but was $count." }
    }

    override fun iterator(): Iterator<T> = object : Iterator<T> {
        private val iterator = sequence.iterator()
        private var left = count

        // Skipping happens lazily, on the first hasNext or next. Example: a count of 2 over a, b,
        // c yields only c.
        private fun advance() {
            while (left > 0 && iterator.hasNext()) {
                iterator.next()
                left--
            }
        }

        override fun hasNext(): Boolean {
            advance()
            return iterator.hasNext()
        }

        override fun next(): T {
            advance()
            return iterator.next()
        }
    }

    override fun drop(n: Int): Sequence<T> {
        // Example: count 5 with drop(3) gives a single layer that skips 8.
        val newCount = count + n
        // On overflow, wrap this sequence instead of merging the counts
        return if (newCount < 0)
            DropSequence(this, n)
        else
            DropSequence(sequence, newCount)
    }
}
