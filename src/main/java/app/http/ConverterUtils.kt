package app.http

import java.lang.reflect.GenericArrayType
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody

object ConverterUtils {
    /** The class behind [type]; a type variable gives Object. */
    @JvmStatic
    fun getRawType(type: Type): Class<*> = when (type) {
        is Class<*> -> type
        is ParameterizedType -> type.rawType as Class<*>
        is GenericArrayType -> java.lang.reflect.Array.newInstance(getRawType(type.genericComponentType), 0).javaClass
        is WildcardType -> getRawType(type.upperBounds[0])
        else -> Any::class.java
    }

    @JvmStatic
    fun isAnnotationPresent(annotations: Array<Annotation>, annotation: Class<out Annotation>) =
        annotations.any { annotation.isInstance(it) }

    /** A buffered copy of [body], readable after it is closed. */
    @JvmStatic
    fun readBody(body: ResponseBody) = body.bytes().toResponseBody(body.contentType())
}
