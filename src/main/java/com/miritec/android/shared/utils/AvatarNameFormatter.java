package com.miritec.android.shared.utils;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;

import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.FamilyMemberIssues;
import com.miritec.android.map.models.MapLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The text drawn in member avatars, and the status a member's avatar stands for.
 */
public class AvatarNameFormatter {

    /** Share of the avatar's diameter that the name may take. */
    private static final float NAME_WIDTH_RATIO = 0.7f;

    /**
     * A copy of the list, so that avatars keep no reference to the caller's list. Null gives an
     * empty list.
     */
    public static List<FamilyMember> formatMembers(List<FamilyMember> members) {
        return (members == null) ? new ArrayList<>() : new ArrayList<>(members);
    }

    public static List<FamilyMember> format(List<FamilyMember> members) {
        return formatMembers(members);
    }

    /**
     * The name shown for one member: the first name, or the full name when the
     * first name is empty.
     */
    public static String format(FamilyMember member, String myUserId) {
        if (member == null) {
            return "";
        }
        return !TextUtils.isEmpty(member.firstName) ? member.firstName : member.getFullName();
    }

    /**
     * Trims surrounding spaces from the members' first names, so avatars draw them centred.
     */
    public static void formatNames(Context context, List<FamilyMember> members) {
        if (members == null) {
            return;
        }
        for (FamilyMember member : members) {
            if (member != null && member.firstName != null) {
                member.firstName = member.firstName.trim();
            }
        }
    }

    /**
     * The avatar text: the first name when it fits in 70% of the diameter at the paint's current
     * size, otherwise (or when only an initial is wanted) the upper-case initial.
     */
    public static String formatName(FamilyMember member, boolean showInitial, float minTextSize,
            Paint paint, float diameter) {
        if (member == null || TextUtils.isEmpty(member.firstName)) {
            return "";
        }
        String name = member.firstName.trim();
        if (name.isEmpty()) {
            return "";
        }
        String initial = name.substring(0, 1).toUpperCase(Locale.getDefault());
        if (showInitial) {
            return initial;
        }
        if (paint.getTextSize() <= minTextSize && paint.measureText(name) > diameter * NAME_WIDTH_RATIO) {
            return initial;
        }
        return name;
    }

    /**
     * The status property of a member: its issue type when it is not connected, otherwise what its
     * location shows (place, transit, address or none); location paused when it does not share.
     */
    public static Metrics.MemberStatusProperty getMemberStatus(FamilyMember member, String myUserId) {
        boolean isMe = member.getId() != null && member.getId().equals(myUserId);
        if (!isMe && member.getState() == FamilyMember.State.STALE) {
            FamilyMemberIssues.Type type = member.issues.type;
            if (type == FamilyMemberIssues.Type.OUT_OF_BATTERY) {
                return Metrics.MemberStatusProperty.OUT_OF_BATTERY;
            } else if (type == FamilyMemberIssues.Type.LOGGED_OUT) {
                return Metrics.MemberStatusProperty.LOGGED_OUT;
            } else if (type == FamilyMemberIssues.Type.LOCATION_PERMISSIONS) {
                return Metrics.MemberStatusProperty.LOCATION_PERMISSIONS;
            } else if (type == FamilyMemberIssues.Type.LOCATION_PERMISSIONS_WHILE_IN_USE) {
                return Metrics.MemberStatusProperty.LOCATION_PERMISSION_WHILE_IN_USE;
            } else if (type == FamilyMemberIssues.Type.POWER_SAVE_MODE) {
                return Metrics.MemberStatusProperty.POWER_SAVE_MODE;
            }
            return Metrics.MemberStatusProperty.LOST_CONNECTION;
        }
        if (member.features != null && !member.features.shareLocation) {
            return Metrics.MemberStatusProperty.LOCATION_PAUSED;
        }
        MapLocation location = member.getLocation();
        if (location == null) {
            return Metrics.MemberStatusProperty.NO_ADDRESS;
        }
        if (!TextUtils.isEmpty(member.getPlaceName())) {
            return Metrics.MemberStatusProperty.PLACE;
        } else if (member.isInTransit()) {
            return Metrics.MemberStatusProperty.IN_TRANSIT;
        } else if (member.isAddressSpecified()) {
            return Metrics.MemberStatusProperty.ADDRESS;
        }
        return Metrics.MemberStatusProperty.NO_ADDRESS;
    }
}
