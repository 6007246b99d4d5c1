// Stand-in for Realm's io.realm.RealmObject base; holds no fields so the store can serialize subclasses.
package io.realm;

public abstract class RealmObject implements RealmModel {
    /** Removes this stored object (by identity) from the store. */
    public final void deleteFromRealm() {
        Realm.delete(this);
    }
}
