package app.value

// value holder whose version counter is odd while an update is being published
class StateValue<T>(value: Any?) : AbstractSharedValue(), MutableValue<T> {

    @Volatile
    private var state: Any? = value
    var version = 0

    @Suppress("UNCHECKED_CAST")
    override fun getValue(): T {
        val current = state
        // null is stored as the NullSurrogate.NULL sentinel and mapped back to null here.
        return (if (current === NullSurrogate.NULL) null else current) as T
    }

    override fun setValue(value: T) {
        var cv: Int
        val v = value ?: NullSurrogate.NULL
        synchronized(this) {
            // An equal value changes nothing and publishes nothing.
            if (state == v) return
            state = v
            cv = version
            // Even version: this call becomes the publisher and makes it odd. Odd: another call is
            // publishing, and adding 2 keeps it odd while telling that call to loop again.
            if (cv and 1 == 0) {
                version = cv + 1
            } else {
                version = cv + 2
                return
            }
        }
        // repeat until no concurrent update changed the version
        while (true) {
            synchronized(this) {
                // Version unchanged since the last check means no write came in meanwhile; +1
                // makes it even and ends publishing. Otherwise take the new version and go round
                // again.
                when (val currentVersion = version) {
                    cv -> Unit
                    else -> {
                        cv = currentVersion
                        return@synchronized
                    }
                }
                version = cv + 1
                return
            }
        }
    }
}
