/*
 * Declares the Retrofit endpoint that fetches firmware metadata as JSON, sending one query
 * parameter.
 */
package app.device.data

import com.zenvatra.widi.model.Metadata
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface FirmwareApi {
  @GET("/widi/widi_firmware_v5.json")
  fun fetchMetadata(@Query("q") q: String): Call<Metadata>
}
