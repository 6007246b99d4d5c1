/*
 * Shared do-nothing callback for places that require a () -> Unit action.
 */
package app.group

val NoOpAction = object : () -> Unit { override fun invoke() {} }
