package app.util.sequences

 /**
 * A sequence that returns the values from the underlying [sequence] that are results of applying the [transform] function to each value.
 */
 class MapSequence<T, I>(private val sequence: Sequence<T>, private val transform: (T) -> I) :
        Sequence<I> {

    /**
     * The transform runs once per next call and never in hasNext. The result has as many elements
     * as the underlying sequence.
     */
    override fun iterator(): Iterator<I> = object : Iterator<I> {
        val iterator = sequence.iterator()
        override fun next(): I {
            return transform.invoke(iterator.next())
        }

        override fun hasNext(): Boolean {
            return iterator.hasNext()
        }
    }
}
