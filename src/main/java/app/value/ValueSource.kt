/*
 * Read side of a value holder: getValue returns its current value.
 */
package app.value

interface ValueSource<T>{

    fun getValue(): T
}
