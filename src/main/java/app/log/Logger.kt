package app.log

/** Forwards every log call to the registered trees. */
object Logger {
    /** Forwards each call to every tree in [treeArray] */
    @JvmField
    val broadcaster = TreeBroadcaster()
    private val trees = ArrayList<Tree>()

    /**
     * Volatile so logging threads see a newly assigned array; each broadcast iterates one array
     * reference.
     */
    @Volatile
    @JvmField
    var treeArray = arrayOf<Tree>()

    abstract class Tree {

        // Holds a tag per thread, so concurrent callers do not share one.
        @JvmField
        val _tag = ThreadLocal<String>()

        abstract fun log(priority: Int, message: String?, vararg args: Any?)
    }

    class TreeBroadcaster : Tree() {
        override fun log(
            priority: Int,
            message: String?,
            vararg args: Any?,
        ) {
            treeArray.forEach { it.log(priority, message, *args) }
        }
    }
}
