/*
 * Exposes a sequence as an Iterable, delegating each iterator() call to it.
 */
package app.util.sequences

 class IterableSequence(private val sequence: Sequence<Any?>) : Iterable<Any?> {
    override fun iterator(): Iterator<Any?> {
        return sequence.iterator()
    }

}
