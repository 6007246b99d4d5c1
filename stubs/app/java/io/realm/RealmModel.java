// Stand-in for Realm's io.realm.RealmModel marker.
package io.realm;

public interface RealmModel {
}
