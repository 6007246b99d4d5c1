package common

/** Lazily creates one shared instance; set [instance] to null to drop it. */
open class SingletonHolder<T>(private val creator: () -> T) {
    @Volatile
    var instance: T? = null

    fun get(): T = instance ?: synchronized(this) {
        instance ?: creator().also { instance = it }
    }
}
