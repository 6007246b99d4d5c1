package scheduling

/** Runnable that carries the context told when it has run. */
abstract class Task : Runnable {
    @JvmField var taskContext: TaskContext = NonBlockingContext
}

interface TaskContext {
    fun afterTask()
}

object NonBlockingContext : TaskContext {
    override fun afterTask() {}
}
