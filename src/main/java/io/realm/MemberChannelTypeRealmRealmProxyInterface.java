// Stands in for the Realm annotation processor's output: the proxy interface of a model, with the accessors Realm calls.
package io.realm;



public interface MemberChannelTypeRealmRealmProxyInterface {
    String realmGet$channelType();
    String realmGet$id();
    void realmSet$channelType(String channelType);
    void realmSet$id(String id);
}
