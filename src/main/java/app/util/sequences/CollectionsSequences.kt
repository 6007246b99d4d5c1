package app.util.sequences

 /**
 * Returns a [List] containing all elements of this sequence.
 */

fun <T> Sequence<T>.toList(): List<T> {
    // Returns a new ArrayList, empty for an empty sequence. A once-only sequence is consumed.
    val destination = ArrayList<T>()
    for (element in this) {
        destination.add(element)
    }
    return destination
}
