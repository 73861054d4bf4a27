// Stands in for the Realm annotation processor's output: the proxy interface of a model, with the accessors Realm calls.
package io.realm;



/**
 * Declares seventeen getter and setter pairs for a member's location record, each setter taking
 * the type its getter returns; the position is held as double latitude and longitude, while
 * accuracy and battery are floats.
 */
public interface MemberLocationRealmRealmProxyInterface {
    float realmGet$accuracy();
    String realmGet$address1();
    String realmGet$address2();
    float realmGet$battery();
    boolean realmGet$charge();
    /**
     * endTimestamp, since and startTimestamp are separate long fields, and the interface puts no
     * order between them, so any start-before-end rule rests with whoever sets them.
     */
    long realmGet$endTimestamp();
    String realmGet$id();
    boolean realmGet$inTransit();
    double realmGet$latitude();
    double realmGet$longitude();
    String realmGet$name();
    String realmGet$rgcStateDescription();
    String realmGet$shortAddress();
    long realmGet$since();
    String realmGet$source();
    long realmGet$startTimestamp();
    /**
     * wifiState, charge and inTransit are primitive booleans, so unlike the string fields they can
     * never be null.
     */
    boolean realmGet$wifiState();
    void realmSet$accuracy(float accuracy);
    void realmSet$address1(String address1);
    void realmSet$address2(String address2);
    void realmSet$battery(float battery);
    void realmSet$charge(boolean charge);
    void realmSet$endTimestamp(long endTimestamp);
    void realmSet$id(String id);
    void realmSet$inTransit(boolean inTransit);
    void realmSet$latitude(double latitude);
    void realmSet$longitude(double longitude);
    void realmSet$name(String name);
    void realmSet$rgcStateDescription(String rgcStateDescription);
    void realmSet$shortAddress(String shortAddress);
    void realmSet$since(long since);
    void realmSet$source(String source);
    void realmSet$startTimestamp(long startTimestamp);
    void realmSet$wifiState(boolean wifiState);
}
