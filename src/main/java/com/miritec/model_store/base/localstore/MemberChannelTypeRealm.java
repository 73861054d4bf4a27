/*
 * Realm-stored record pairing an id with a communication channel, kept as the enum constant's name
 * because the stored field is a String. Accessors go through the realmGet$/realmSet$ pair, which
 * Realm's proxy subclass overrides, and the enum is rebuilt by name on each read.
 */
package com.miritec.model_store.base.localstore;

import io.realm.RealmObject;
import io.realm.MemberChannelTypeRealmRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import lombok.NonNull;

public class MemberChannelTypeRealm extends RealmObject implements MemberChannelTypeRealmRealmProxyInterface {
    private String channelType;
    private String id;

    @Override
    public String realmGet$channelType() {
      return channelType;
    }

    @Override
    public String realmGet$id() {
      return id;
    }

    @Override
    public void realmSet$channelType(String channelType) {
        this.channelType = channelType;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    public String getId() {
        return realmGet$id();
    }

    public MemberChannelTypeRealm() {
        // Realm proxies need their object context set up on construction
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public MemberChannelTypeRealm(@NonNull String id, @NonNull MemberCommunication.Channel channel) {
        // Realm proxies need their object context set up on construction
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        if (id == null) {
            throw new NullPointerException("id");
        } else if (channel != null) {
            realmSet$id(id);
            realmSet$channelType(channel.name());
        } else {
            throw new NullPointerException("channelType");
        }
    }

    /**
     * Stores channel.name(), so passing a null channel throws NullPointerException.
     */
    public void saveChannelType(MemberCommunication.Channel channel) {
        realmSet$channelType(channel.name());
    }

    public MemberCommunication.Channel getChannelTypeEnum() {
        // valueOf throws IllegalArgumentException if the stored text is not exactly EMAIL or
        // VOICE, and NullPointerException if it is null.
        return MemberCommunication.Channel.valueOf(realmGet$channelType());
    }
}
