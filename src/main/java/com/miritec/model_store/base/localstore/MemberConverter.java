/*
 * Converts between MemberEntity and MemberRealm for the RealmConverter base, handing each
 * direction to the target type's constructor that takes the other type.
 */
package com.miritec.model_store.base.localstore;

public class MemberConverter extends RealmConverter<MemberEntity, MemberRealm> {
    @Override
    public MemberEntity convertToStoreType(MemberRealm memberRealm) {
        return new MemberEntity(memberRealm);
    }

    @Override
    public MemberRealm convertToRealmType(MemberEntity memberEntity) {
        return new MemberRealm(memberEntity);
    }
}
