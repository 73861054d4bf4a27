// Stands in for the Realm annotation processor's output: the proxy interface of a model, with the accessors Realm calls.
package io.realm;

import com.miritec.model_store.base.localstore.MemberChannelTypeRealm;

public interface MemberCommunicationRealmRealmProxyInterface {
    String realmGet$id();
    String realmGet$value();
    String realmGet$type();
    MemberChannelTypeRealm realmGet$channel();
    void realmSet$id(String id);
    void realmSet$value(String value);
    void realmSet$type(String type);
    void realmSet$channel(MemberChannelTypeRealm channel);
}
