/*
 * Base for lambda objects with a fixed arity, rendered as text by Reflection.
 */
package app.lambda

import java.io.Serializable

abstract class AbstractLambda<out R>(
  open val arity : Int
) : LambdaFunction<R>, Serializable {

  override fun toString(): String {
    return Reflection.renderLambdaToString(this)
  }
}
