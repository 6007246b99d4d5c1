package g5

object e_2 {
    /** Stands for a stored null. */
    @JvmField val f0_3 = Any()
}
