package n3

class b_2 {
    /** A section run under a lock; returns its result. */
    fun interface a_2 {
        fun execute(): Any?
    }
}
