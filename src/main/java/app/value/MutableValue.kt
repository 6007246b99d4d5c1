package app.value

/**
 * Adds a setter to ValueSource, making a readable value writable.
 */
interface MutableValue<T>: ValueSource<T> {

    fun setValue(value: T)
}
