// Stand-in for Realm's io.realm.internal.Row.
package io.realm.internal;

public interface Row {
    Table getTable();

    long getObjectKey();
}
