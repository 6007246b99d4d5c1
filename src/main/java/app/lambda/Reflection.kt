package app.lambda

object Reflection {
    /** "(String) -> void" from the lambda's invoke method, or its class name when none matches. */
    fun renderLambdaToString(lambda: AbstractLambda<*>): String {
        val invoke = lambda.javaClass.methods.firstOrNull {
            it.name == "invoke" && !it.isBridge && it.parameterTypes.size == lambda.arity
        } ?: return lambda.javaClass.name
        return invoke.parameterTypes.joinToString(", ", "(", ")") { it.simpleName } + " -> " + invoke.returnType.simpleName
    }
}
