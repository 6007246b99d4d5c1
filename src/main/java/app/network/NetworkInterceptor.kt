/*
 * Blocks OkHttp requests when the device has no connected active network, throwing
 * NoNetworkException, which is an IOException. Otherwise it forwards a rebuilt, unchanged copy of
 * the request down the chain.
 */
package app.network

import android.content.Context
import android.net.ConnectivityManager
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class NetworkInterceptor(val context : Context) : Interceptor {
  @Throws(IOException::class)
  override fun intercept(chain: Interceptor.Chain): Response {
    val connectivityManager =
      context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val networkInfo = connectivityManager.activeNetworkInfo

    // A null network info means there is no active network at all.
    if (networkInfo == null || !networkInfo.isConnected) {
      throw NoNetworkException(context)
    }
    val request: Request = chain.request()
    val newRequest: Request = request.newBuilder()
      .build()

    return chain.proceed(newRequest)
  }
}
