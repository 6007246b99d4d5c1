// Stand-in for Realm's io.realm.internal.Table.
package io.realm.internal;

public interface Table {
    void moveLastOver(long objectKey);
}
