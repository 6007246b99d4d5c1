package core

class Settings

/** App options whose persistence key is [key]. */
class AppOptions(private val key: String) {
    fun resolve() = key
}
