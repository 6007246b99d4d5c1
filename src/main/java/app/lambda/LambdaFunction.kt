/*
 * Marker interface that joins the lambda types to Kotlin's Function type.
 */
package app.lambda

interface LambdaFunction<out R> : Function<R>
