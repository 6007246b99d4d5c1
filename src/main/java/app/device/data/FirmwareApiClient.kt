package app.device.data

import app.network.NetworkInterceptor
import com.zenvatra.widi.WidiApplication
import java.lang.reflect.Modifier
import java.lang.reflect.Proxy
import java.util.ArrayDeque
import java.util.Arrays
import java.util.Collections
import java.util.Objects
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import app.http.a0_2
import app.http.r_2
import app.http.v_2
import app.http.z_2
import t6.h_2

/**
 * Built once on first access; an exception here leaves the object unusable for the rest of the
 * process.
 */
object FirmwareApiClient {
  val api: FirmwareApi

  init {
    val interceptor = HttpLoggingInterceptor()
    // BODY logs full request and response bodies, not just headers.
    interceptor.level = HttpLoggingInterceptor.Level.BODY

    val client = OkHttpClient.Builder()
    client.addInterceptor(interceptor)
    client.addInterceptor(NetworkInterceptor(WidiApplication.appContext()))
    client.connectTimeout(5, TimeUnit.SECONDS)
    // Bounds the whole call, including redirects, to 5 seconds on top of the per-phase limits.
    client.callTimeout(5, TimeUnit.SECONDS)
    client.readTimeout(5, TimeUnit.SECONDS)

    // Retrofit setup: base URL check, converter and call adapter factories.
    val platform = v_2.c
    val converterFactories = ArrayList<q8.a_2>()
    val callAdapterFactories = ArrayList<p8.c_2.a_2>()
    val baseUrl = "https://firmware.example/".toHttpUrl()
    Objects.requireNonNull(baseUrl, "baseUrl == null")
    val pathSegments = baseUrl.pathSegments
    // Base URLs without a trailing slash are rejected, since relative endpoint paths would
    // otherwise replace the last path segment.
    if ("" != pathSegments[pathSegments.size - 1]) {
      throw IllegalArgumentException("baseUrl must end in /: $baseUrl")
    }
    val gson = h_2()
    converterFactories.add(q8.a_2(gson))
    val httpClient = client.build()
    Objects.requireNonNull(httpClient, "client == null")
    val callbackExecutor = platform.a()
    // Caller-supplied adapter factories come first, so they take precedence; the list is empty
    // here.
    val adapterFactories = ArrayList<p8.c_2.a_2>(callAdapterFactories)
    val defaultAdapterFactory = p8.h_2(callbackExecutor)
    adapterFactories.addAll(
      if (platform.a) {
        Arrays.asList<p8.c_2.a_2>(p8.e_2.a, defaultAdapterFactory)
      } else {
        Collections.singletonList<p8.c_2.a_2>(defaultAdapterFactory)
      }
    )
    // Order sets lookup priority: p8.a_2 first, then the gson-backed converter, then r_2.a when
    // platform.a holds.
    val converters = listOf(p8.a_2()) + converterFactories +
      (if (platform.a) Collections.singletonList(r_2.a) else Collections.emptyList())
    val retrofit = a0_2(
      httpClient,
      baseUrl,
      Collections.unmodifiableList(converters),
      Collections.unmodifiableList(adapterFactories),
    )

    // Validates the service interface and creates its proxy.
    val service = FirmwareApi::class.java
    if (!service.isInterface) {
      throw IllegalArgumentException("API declarations must be interfaces.")
    }
    // Walks the interface and every superinterface; any type parameter aborts creation.
    val pending = ArrayDeque<Class<*>>(1)
    pending.add(service)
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
    // Only when retrofit.f is set: retrofit.b runs on each declared non-static method that
    // eagerPlatform.c does not match.
    if (retrofit.f) {
      val eagerPlatform = v_2.c
      for (method in service.declaredMethods) {
        if (!eagerPlatform.c(method) && !Modifier.isStatic(method.modifiers)) {
          retrofit.b(method)
        }
      }
    }

    // Every FirmwareApi call goes through the z_2 handler built from retrofit.
    api = Proxy.newProxyInstance(service.classLoader, arrayOf<Class<*>>(service), z_2(retrofit)) as FirmwareApi
  }
}
