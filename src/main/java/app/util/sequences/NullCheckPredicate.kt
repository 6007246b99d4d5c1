/*
 * True only for null, so FilterSequence given it yields just non-null elements.
 */
package app.util.sequences

val NullCheckPredicate = object : (Any?) -> Boolean {
    override fun invoke(arg: Any?): Boolean {
        return arg == null
    }
}
