// Stands in for the Realm annotation processor's output: the proxy interface of a model, with the accessors Realm calls.
package io.realm;

import com.miritec.model_store.base.localstore.CircleFeaturesRealm;
import com.miritec.model_store.base.localstore.CircleTypeRealm;
import com.miritec.model_store.base.localstore.MemberRealm;

/**
 * Pairs a realmGet$ and a realmSet$ accessor for each of the eight fields, with each setter taking
 * exactly the type its getter returns, so changing a field's type means changing both
 * declarations.
 */
public interface CircleRealmRealmProxyInterface {
    long realmGet$createdAt();
    CircleFeaturesRealm realmGet$features();
    String realmGet$id();
    /**
     * The members list is typed to MemberRealm, so its setter accepts only a list of that element
     * type.
     */
    RealmList<MemberRealm> realmGet$members();
    String realmGet$name();
    CircleTypeRealm realmGet$type();
    int realmGet$unreadMessages();
    int realmGet$unreadNotifications();
    void realmSet$createdAt(long createdAt);
    void realmSet$features(CircleFeaturesRealm features);
    void realmSet$id(String id);
    void realmSet$members(RealmList<MemberRealm> members);
    void realmSet$name(String name);
    void realmSet$type(CircleTypeRealm type);
    void realmSet$unreadMessages(int unreadMessages);
    void realmSet$unreadNotifications(int unreadNotifications);
}
