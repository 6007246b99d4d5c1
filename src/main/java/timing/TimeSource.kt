package timing

/** The system clock. */
object TimeSource {
    @JvmStatic
    fun getInstance() = this

    fun currentTimeMillis() = System.currentTimeMillis()
}
