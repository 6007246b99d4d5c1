// Stand-in for Realm's generated-proxy interface; nothing implements it here.
package io.realm.internal;

import io.realm.ProxyState;

public interface RealmObjectProxy {
    void realm$injectObjectContext();

    ProxyState realmGet$proxyState();
}
