// Stands in for the Realm annotation processor's output: the proxy interface of a model, with the accessors Realm calls.
package io.realm;



public interface EmergencyContactRealmRealmProxyInterface {
    int realmGet$accepted();
    String realmGet$avatar();
    String realmGet$circleId();
    RealmList realmGet$emails();
    String realmGet$firstName();
    String realmGet$id();
    String realmGet$lastName();
    String realmGet$ownerId();
    RealmList realmGet$phoneNumbers();
    String realmGet$url();
    void realmSet$accepted(int accepted);
    void realmSet$avatar(String avatar);
    void realmSet$circleId(String circleId);
    void realmSet$emails(RealmList emails);
    void realmSet$firstName(String firstName);
    void realmSet$id(String id);
    void realmSet$lastName(String lastName);
    void realmSet$ownerId(String ownerId);
    void realmSet$phoneNumbers(RealmList phoneNumbers);
    void realmSet$url(String url);
}
