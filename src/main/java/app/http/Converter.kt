package app.http

import java.io.IOException
import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Retrofit

/** Converts an HTTP body from or to [F]/[T]. */
fun interface Converter<F, T> {
    @Throws(IOException::class)
    fun convert(value: F): T

    /** Offers converters for types; null declines a type. */
    abstract class Factory {
        open fun requestBodyConverter(type: Type): Converter<*, RequestBody>? = null

        open fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? = null
    }
}

/** Owned by the call [outer] that failures are reported against. */
class OwnedCallback<T>(@JvmField val outer: Call<T>)
