// Stands in for the Realm annotation processor's output: the proxy interface of a model, with the accessors Realm calls.
package io.realm;



public interface RealmPendingLocationPointRealmProxyInterface {
    void realmSet$provider(String provider);
    void realmSet$time(long time);
    void realmSet$latitude(double latitude);
    void realmSet$accuracy(float accuracy);
    void realmSet$elapsed(long elapsed);
    void realmSet$longitude(double longitude);
    void realmSet$speed(float speed);
    void realmSet$altitude(double altitude);
    void realmSet$bearing(float bearing);
    long realmGet$time();
    double realmGet$latitude();
    double realmGet$longitude();
    float realmGet$accuracy();
    long realmGet$elapsed();
    String realmGet$provider();
    float realmGet$speed();
    double realmGet$altitude();
    float realmGet$bearing();
}
