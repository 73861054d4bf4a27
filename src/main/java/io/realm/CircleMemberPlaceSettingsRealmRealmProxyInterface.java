// Stands in for the Realm annotation processor's output: the proxy interface of a model, with the accessors Realm calls.
package io.realm;



public interface CircleMemberPlaceSettingsRealmRealmProxyInterface {
    boolean realmGet$alertToggle();
    String realmGet$id();
    String realmGet$placeId();
    void realmSet$alertToggle(boolean alertToggle);
    void realmSet$id(String id);
    void realmSet$placeId(String placeId);
}
