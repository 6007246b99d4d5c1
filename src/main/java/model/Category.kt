/*
 * Realm model for a category with a summary, a creation date, a parent Tag and a list of child
 * Tags. Its accessor methods return those fields.
 */
package model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.internal.RealmObjectProxy
import java.util.Date

open class Category : RealmObject() {
  init {
    if (this is RealmObjectProxy) {
      `realm$injectObjectContext`()
    }
  }

  open fun summary(): String? {
    return summary
  }

  open fun title(): String? {
    return title
  }

  open fun children(): RealmList<Tag>? {
    return children
  }

  open fun createdAt(): Date? {
    return createdAt
  }

  open fun parent(): Tag? {
    return parent
  }

  @PrimaryKey var title: String? = null
  var summary: String? = null
  var createdAt: Date? = null
  var parent: Tag? = null
  var children: RealmList<Tag>? = null
}
