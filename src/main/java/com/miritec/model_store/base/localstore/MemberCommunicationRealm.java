/*
 * Realm-stored form of a MemberCommunication, built from one with an id derived from its type,
 * value and channel, plus a child MemberChannelTypeRealm that shares that id. toRealm turns a list
 * of plain entries into a RealmList, the reverse of MemberCommunication.fromRealm. Every field
 * read and write inside the class goes through realmGet$/realmSet$ methods.
 */
package com.miritec.model_store.base.localstore;

import android.text.TextUtils;

import io.realm.RealmObject;
import io.realm.MemberCommunicationRealmRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;
import io.realm.RealmList;

import java.util.List;

import lombok.NonNull;

public class MemberCommunicationRealm extends RealmObject implements MemberCommunicationRealmRealmProxyInterface {
    public MemberChannelTypeRealm channel;
    private String id;
    public String type;
    public String value;

    /**
     * Converts in list order; a null list throws NullPointerException with message
     * communicationList, and a null element fails inside the constructor.
     */
    static RealmList<MemberCommunicationRealm> toRealm(@NonNull List<MemberCommunication> list) {
        if (list == null) {
            throw new NullPointerException("communicationList");
        }
        RealmList<MemberCommunicationRealm> realmList = new RealmList<>();
        for (MemberCommunication memberCommunication : list) {
            realmList.add(new MemberCommunicationRealm(memberCommunication));
        }
        return realmList;
    }

    public String getId() {
        return realmGet$id();
    }

    public String getValue() {
        return realmGet$value();
    }

    public String getType() {
        return realmGet$type();
    }

    public MemberChannelTypeRealm getChannel() {
        return realmGet$channel();
    }

    public MemberCommunicationRealm() {
        // Realm proxies need their object context set up on construction
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public MemberCommunicationRealm(@NonNull MemberCommunication memberCommunication) {
        // Realm proxies need their object context set up on construction
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        if (memberCommunication != null) {
            // The id is "type/value/channel", with "none" for any empty part
            String segment = "none";
            StringBuilder sb = new StringBuilder();
            sb.append(TextUtils.isEmpty(memberCommunication.type) ? segment : memberCommunication.type);
            sb.append("/");
            sb.append(TextUtils.isEmpty(memberCommunication.value) ? segment : memberCommunication.value);
            sb.append("/");
            // channel.name() is called with no null check, so a null channel throws
            // NullPointerException here; for type work, empty value and EMAIL the id is
            // work/none/EMAIL.
            if (!TextUtils.isEmpty(memberCommunication.channel.name())) {
                segment = memberCommunication.channel.name();
            }
            sb.append(segment);
            realmSet$id(sb.toString());
            realmSet$value(memberCommunication.value);
            realmSet$type(memberCommunication.type);
            // The child record takes this object's id, so the id must be set before this line; the
            // child constructor throws on a null id.
            realmSet$channel(new MemberChannelTypeRealm(realmGet$id(), memberCommunication.channel));
            return;
        }
        throw new NullPointerException("memberCommunication");
    }

    @Override
    public String realmGet$id() {
      return id;
    }

    @Override
    public String realmGet$value() {
      return value;
    }

    @Override
    public String realmGet$type() {
      return type;
    }

    @Override
    public MemberChannelTypeRealm realmGet$channel() {
      return channel;
    }

    @Override
    public void realmSet$id(String id) {
      this.id = id;
    }

    @Override
    public void realmSet$value(String value) {
      this.value = value;
    }

    @Override
    public void realmSet$type(String type) {
      this.type = type;
    }

    @Override
    public void realmSet$channel(MemberChannelTypeRealm channel) {
      this.channel = channel;
    }
}
