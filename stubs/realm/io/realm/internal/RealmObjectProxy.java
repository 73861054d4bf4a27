// Stands in for Realm's io.realm.internal.RealmObjectProxy, the interface of the generated proxies.
// The Realm stand-in stores the models themselves, so no object implements it.
package io.realm.internal;

public interface RealmObjectProxy {

    void realm$injectObjectContext();
}
