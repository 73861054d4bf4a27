// Stands in for the Realm annotation processor's output: the proxy interface of a model, with the accessors Realm calls.
package io.realm;

import com.miritec.model_store.base.localstore.PlaceSourceRealm;

/**
 * Declares fourteen getter and setter pairs for a place, each setter taking the type its getter
 * returns; the place is located by double latitude and longitude with a float radius.
 */
public interface PlaceRealmRealmProxyInterface {
    String realmGet$address();
    String realmGet$circleId();
    boolean realmGet$hasAlerts();
    String realmGet$id();
    double realmGet$latitude();
    double realmGet$longitude();
    String realmGet$name();
    String realmGet$ownerId();
    int realmGet$priceLevel();
    float realmGet$radius();
    /**
     * source is a nested PlaceSourceRealm object, while sourceId is a separate string field that
     * this interface does not tie to it.
     */
    PlaceSourceRealm realmGet$source();
    String realmGet$sourceId();
    /**
     * types is a raw RealmList, so its element type is not fixed here and the setter accepts any
     * RealmList.
     */
    RealmList realmGet$types();
    String realmGet$website();
    void realmSet$address(String address);
    void realmSet$circleId(String circleId);
    void realmSet$hasAlerts(boolean hasAlerts);
    void realmSet$id(String id);
    void realmSet$latitude(double latitude);
    void realmSet$longitude(double longitude);
    void realmSet$name(String name);
    void realmSet$ownerId(String ownerId);
    void realmSet$priceLevel(int priceLevel);
    void realmSet$radius(float radius);
    void realmSet$source(PlaceSourceRealm source);
    void realmSet$sourceId(String sourceId);
    void realmSet$types(RealmList types);
    void realmSet$website(String website);
}
