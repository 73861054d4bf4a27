// Stands in for the Realm annotation processor's output: the proxy interface of a model, with the accessors Realm calls.
package io.realm;



public interface ContactInfoRealmRealmProxyInterface {
    String realmGet$contact();
    String realmGet$countryCode();
    String realmGet$id();
    String realmGet$type();
    void realmSet$contact(String contact);
    void realmSet$countryCode(String countryCode);
    void realmSet$id(String id);
    void realmSet$type(String type);
}
