/*
 * Realm model holding a key and value string pair, read through accessor methods. Proxy instances
 * get their Realm object context injected when they are constructed.
 */
package model

import io.realm.RealmObject
import io.realm.internal.RealmObjectProxy

open class Tag : RealmObject() {
  init {
    if (this is RealmObjectProxy) {
      `realm$injectObjectContext`()
    }
  }

  open fun key(): String? {
    return key
  }

  open fun value(): String? {
    return value
  }

  var key: String? = null
  var value: String? = null
}
