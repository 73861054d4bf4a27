// Stands in for the Realm annotation processor's output: the proxy interface of a model, with the accessors Realm calls.
package io.realm;



public interface MemberPropertiesRealmRealmProxyInterface {
    Long realmGet$backgroundRefresh();
    Long realmGet$forceClose();
    String realmGet$id();
    Long realmGet$locationPermissions();
    Long realmGet$locationPermissionsWhenInUse();
    Long realmGet$locationServices();
    Long realmGet$loggedOut();
    Long realmGet$powerSaveMode();
    Long realmGet$shareLocation();
    void realmSet$backgroundRefresh(Long backgroundRefresh);
    void realmSet$forceClose(Long forceClose);
    void realmSet$id(String id);
    void realmSet$locationPermissions(Long locationPermissions);
    void realmSet$locationPermissionsWhenInUse(Long locationPermissionsWhenInUse);
    void realmSet$locationServices(Long locationServices);
    void realmSet$loggedOut(Long loggedOut);
    void realmSet$powerSaveMode(Long powerSaveMode);
    void realmSet$shareLocation(Long shareLocation);
}
