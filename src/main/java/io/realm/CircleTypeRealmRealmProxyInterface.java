// Stands in for the Realm annotation processor's output: the proxy interface of a model, with the accessors Realm calls.
package io.realm;



public interface CircleTypeRealmRealmProxyInterface {
    String realmGet$circleType();
    String realmGet$id();
    void realmSet$circleType(String circleType);
    void realmSet$id(String id);
}
