/*
 * IOException whose message is read from a string resource each time it is asked for.
 */
package app.network

import android.content.Context
import com.zenvatra.widimaster.android.R
import java.io.IOException

class NoNetworkException(val context: Context) : IOException() {
  override val message: String?
    get() {
      return context.getString( R.string.error_no_network)
    }

}
