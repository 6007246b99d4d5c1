/*
 * Builds the single FirmwareApi proxy once, when the object is first accessed. It uses an OkHttp
 * client with body logging, NetworkInterceptor and 5-second timeouts, Gson conversion and
 * main-thread callbacks. The steps run in order inside init, and each check throws on failure, so
 * a bad base URL or service interface stops initialization.
 */
package app.device.data

import app.network.NetworkInterceptor
import androidx.core.content.ContextCompat
import com.zenvatra.widi.WidiApplication
import java.util.ArrayDeque
import java.util.Collections
import java.util.Objects
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import com.google.gson.Gson
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object FirmwareApiClient {
  val api: FirmwareApi

  init {
    val interceptor = HttpLoggingInterceptor()
    // BODY level logs full request and response bodies, headers included.
    interceptor.level = HttpLoggingInterceptor.Level.BODY

    val client = OkHttpClient.Builder()
    client.addInterceptor(interceptor)
    client.addInterceptor(NetworkInterceptor(WidiApplication.appContext))
    client.connectTimeout(5, TimeUnit.SECONDS)
    client.callTimeout(5, TimeUnit.SECONDS)
    client.readTimeout(5, TimeUnit.SECONDS)

    // Retrofit setup: base URL check, converter and call adapter factories.
    val converterFactories = ArrayList<Converter.Factory>()
    // The base URL comes from the firmware.baseUrl system property when it is set. The endpoint
    // path starts with a slash, so it resolves from the host root and replaces any path in the
    // base URL.
    val baseUrl = (System.getProperty("firmware.baseUrl") ?: "https://firmware.example/").toHttpUrl()
    Objects.requireNonNull(baseUrl, "baseUrl == null")
    val pathSegments = baseUrl.pathSegments
    if ("" != pathSegments[pathSegments.size - 1]) {
      throw IllegalArgumentException("baseUrl must end in /: $baseUrl")
    }
    val gson = Gson()
    converterFactories.add(GsonConverterFactory.create(gson))
    val httpClient = client.build()
    Objects.requireNonNull(httpClient, "client == null")
    // Callbacks run on the main thread, as Retrofit's Android platform delivers them.
    val callbackExecutor = ContextCompat.getMainExecutor(WidiApplication.appContext)
    val retrofit = Retrofit.Builder().baseUrl(baseUrl).client(httpClient).callbackExecutor(callbackExecutor)
      .apply { converterFactories.forEach { addConverterFactory(it) } }.build()

    // Validates the service interface and creates its proxy.
    val service = FirmwareApi::class.java
    if (!service.isInterface) {
      throw IllegalArgumentException("API declarations must be interfaces.")
    }
    val pending = ArrayDeque<Class<*>>(1)
    pending.add(service)
    // Walks the interface and its superinterfaces breadth first and rejects any that declares type
    // parameters, before the proxy is created.
    while (!pending.isEmpty()) {
      val candidate = pending.removeFirst()
      if (candidate.typeParameters.size != 0) {
        val message = StringBuilder("Type parameters are unsupported on ")
        message.append(candidate.name)
        if (candidate != service) {
          message.append(" which is an interface of ")
          message.append(service.name)
        }
        throw IllegalArgumentException(message.toString())
      }
      Collections.addAll(pending, *candidate.interfaces)
    }

    api = retrofit.create(service)
  }
}
