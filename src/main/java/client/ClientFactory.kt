package client

import api.Client
import app.compat2.SuppressionCompat
import impl.ClientImpl

open class ClientFactory : SuppressionCompat() {
  /**
   * Final, so subclasses cannot change which Client implementation is returned.
   */
  final override fun createClient(): Client {
    return ClientImpl()
  }
}
