@file:Suppress("INVISIBLE_REFERENCE")

package client

import kotlin.random.Random as Client
import app.compat2.SuppressionCompat
import kotlin.random.jdk8.PlatformThreadLocalRandom as ClientImpl

open class ClientFactory : SuppressionCompat() {
  /**
   * Final, so subclasses cannot change which Client implementation is returned.
   */
  final override fun defaultPlatformRandom(): Client {
    return ClientImpl()
  }
}
