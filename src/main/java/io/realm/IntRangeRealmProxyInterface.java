// Stands in for the Realm annotation processor's output: the proxy interface of a model, with the accessors Realm calls.
package io.realm;



public interface IntRangeRealmProxyInterface {
    void realmSet$min(int min);
    int realmGet$min();
    void realmSet$max(int max);
    int realmGet$max();
}
