package app.util.sequences

 /**
 * An empty sequence.
 */
 object EmptySequence : Sequence<Nothing>, DropTakeSequence<Nothing> {
    override fun iterator(): Iterator<Nothing> = m7.l_2.m

    /**
     * Dropping any number of elements from an empty sequence leaves it empty.
     */
    override fun drop(n: Int) = this
}
