/*
 * Decides whether a user may manage a place: the answer is true when the user is an admin member
 * of the circle or the place's owner.
 */
package com.miritec.koko.places.edit;

import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.PlaceEntity;

public class PlaceAdminChecker {
    public static boolean canManagePlace(CircleEntity circle,
                                         PlaceEntity place,
                                         String activeUserId) {
        // A circle admin or the owner of the place can manage it.
        boolean isAdminMember = false;
        // Only the first member with a matching id is checked; with no match, or no members, only
        // ownership can grant access.
        for (MemberEntity member : circle.getMembers()) {
            if (member.getId().getValue().equals(activeUserId)) {
                isAdminMember = member.isAdmin();
                break;
            }
        }

        // For example, a non-admin member who owns the place gets true, while a null owner id
        // never matches.
        isAdminMember = isAdminMember || (place.getOwnerId() != null && place.getOwnerId().equals(activeUserId));
        return isAdminMember;
    }
}
