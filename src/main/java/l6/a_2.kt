package l6

interface a_2 {
    /** Told when the deferred result is available. */
    fun interface a_3 {
        fun d(result: b_2)
    }
}

interface b_2
