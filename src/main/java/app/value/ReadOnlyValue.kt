package app.value

/**
 * Exposes another ValueSource's current value while offering no setter.
 */
class ReadOnlyValue<T>(val delegate: ValueSource<T>): ValueSource<T> {

    override fun getValue(): T = delegate.getValue()
}
