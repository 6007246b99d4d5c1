// Stand-in for Realm's io.realm.internal.InvalidRow: the row of a deleted object.
package io.realm.internal;

public enum InvalidRow implements Row {
    INSTANCE;

    @Override
    public Table getTable() {
        throw new IllegalStateException("Object is no longer valid");
    }

    @Override
    public long getObjectKey() {
        throw new IllegalStateException("Object is no longer valid");
    }
}
