package app.util.sequences

/** 
 * Creates a [Sequence] instance wrapping the original sequence returning its elements when being iterated.
 */

fun <T> Iterator<T>.asSequence(): Sequence<T> = Sequence { this }.constrainOnce()

/** 
 * Returns a [Sequence] which invokes the function [nextFunction] to calculate the next values
 * of the sequence on each iteration until the function returns `null`. The [nextFunction] function is
 * only invoked when it is needed.
 *
 * The sequence can be iterated multiple times, each time starting from the [seed] element.
 *
 * @param seed The value of the first element in the sequence.
 *   If this value is `null`, the resulting sequence is empty.
 */

fun <T : Any> generateSequence(seed: T?, nextFunction: (T) -> T?): Sequence<T> =
        if (seed == null)
            /**
             * A null seed returns the shared empty object, so nextFunction is never called.
             */
            EmptySequence
        else
            GeneratorSequence({ seed }, nextFunction)
