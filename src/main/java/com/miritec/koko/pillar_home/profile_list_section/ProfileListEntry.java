/*
 * Pairs a member with the compound id of its circle. Both values are stored as given, null
 * included, and are exposed only through getters.
 */
package com.miritec.koko.pillar_home.profile_list_section;

import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.places.CompoundCircleId;

public class ProfileListEntry {
    private CompoundCircleId circleId;
    private MemberEntity member;

    public CompoundCircleId getCircleId() {
        return circleId;
    }

    public MemberEntity getMember() {
        return member;
    }

    public ProfileListEntry(CompoundCircleId circleId, MemberEntity member) {
        this.circleId = circleId;
        this.member = member;
    }
}
