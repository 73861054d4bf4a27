// Stands in for the Realm annotation processor's output: the proxy interface of a model, with the accessors Realm calls.
package io.realm;



public interface RealmActivityRecordRealmProxyInterface {
    void realmSet$time(long time);
    int realmGet$type();
    void realmSet$type(int type);
    long realmGet$time();
    void realmSet$confidence(int confidence);
    int realmGet$confidence();
}
