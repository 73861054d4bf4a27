// Stands in for the Realm annotation processor's output: the proxy interface of a model, with the accessors Realm calls.
package io.realm;

import com.miritec.model_store.base.localstore.PlaceTypeRealm;

public interface PlaceAlertRealmRealmProxyInterface {
    boolean realmGet$arrive();
    String realmGet$circleId();
    String realmGet$id();
    boolean realmGet$leave();
    String realmGet$memberId();
    String realmGet$name();
    String realmGet$placeId();
    PlaceTypeRealm realmGet$type();
    void realmSet$arrive(boolean arrive);
    void realmSet$circleId(String circleId);
    void realmSet$id(String id);
    void realmSet$leave(boolean leave);
    void realmSet$memberId(String memberId);
    void realmSet$name(String name);
    void realmSet$placeId(String placeId);
    void realmSet$type(PlaceTypeRealm type);
}
