package app.value

object NullSurrogate {
    /** Stands for a stored null. */
    @JvmField val NULL = Any()
}
