/*
 * Iterates nothing, and drop returns the same singleton for any n.
 */
package app.util.sequences

 /**
 * An empty sequence.
 */
 object EmptySequence : Sequence<Nothing>, DropTakeSequence<Nothing> {
    override fun iterator(): Iterator<Nothing> = emptyList<Nothing>().iterator()

    override fun drop(n: Int) = this
}
