// Stands in for the Realm annotation processor's output: the proxy interface of a model, with the accessors Realm calls.
package io.realm;



public interface RealmTimeRangeRealmProxyInterface {
    void realmSet$end(long end);
    long realmGet$end();
    void realmSet$start(long start);
    long realmGet$start();
}
