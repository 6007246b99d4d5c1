@file:Suppress("INVISIBLE_REFERENCE")

package client

import kotlin.random.Random
import app.compat.SuppressionCompat
import kotlin.random.jdk8.PlatformThreadLocalRandom

open class ClientFactory : SuppressionCompat() {
  /**
   * Final, so subclasses cannot change which Random implementation is returned.
   */
  final override fun defaultPlatformRandom(): Random {
    return PlatformThreadLocalRandom()
  }
}
