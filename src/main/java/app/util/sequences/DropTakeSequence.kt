package app.util.sequences

/** A sequence that can drop its first [n] values without wrapping itself again. */
interface DropTakeSequence<T> : Sequence<T> {
    fun drop(n: Int): Sequence<T>
}
