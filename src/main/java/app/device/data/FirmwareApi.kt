package app.device.data

import com.zenvatra.widi.model.Metadata
import app.http.b_2
import r8.f_2
import r8.t_2

interface FirmwareApi {
  /**
   * The leading slash resolves this path from the host root, replacing any base URL path.
   */
  @f_2("/widi/widi_firmware_v5.json")
  fun fetchMetadata(@t_2("q") q: String): b_2<Metadata>
}
