// Stand-in for Realm's io.realm.ProxyState: the row and Realm behind a managed proxy.
package io.realm;

import io.realm.internal.Row;

public final class ProxyState {
    public Row row;
    public Realm realm;
}
