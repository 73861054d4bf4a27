/*
 * Works out a status for a member and logs it as a "mini-profile" analytics event together with
 * the member's id. The public reportMemberStatus passes a minutes converter to the package-private
 * overload, and the package-private overload can also be given any other TimeConverter. That
 * overload asks getMemberStatusProperty for the status and, for statuses that describe a location,
 * adds how many minutes ago that location ended. getMemberStatusProperty picks the status from the
 * member's state, location-sharing flag, location fields, reverse-geocode state and issue type, in
 * a fixed order of precedence.
 */
package com.miritec.koko.utilities;

import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.kokocore.utils.Metric.MemberStatusProperty;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.MemberLocation;
import com.miritec.model_store.base.localstore.ReverseGeocodeEntity.RGCState;
import com.miritec.android.shared.utils.TimeFormatter;
import com.miritec.utils360.StringUtils;

public class MemberStatusHelper {

    /**
     * Report the status of the selected member.
     *
     * @param selectedMemberEntity the selected member
     */
    static void reportMemberStatus(MemberEntity selectedMemberEntity,
            String activeMemberId,
            AnalyticsTracker analyticsTracker,
            TimeConverter timeConverter) {
        // -1 means "no timestamp" and decides which logEvent call runs at the end; it changes only
        // for a location status with a positive end timestamp.
        long lastUpdatedTime = -1;
        String memberStatus = null;
        // Stays empty when the member is null or its id has no value, so the event still carries a
        // profile_user_id key.
        String profileUserId = "";

        if (selectedMemberEntity != null) {
            final MemberStatusProperty memberStatusProperty =
                    getMemberStatusProperty(selectedMemberEntity, activeMemberId);
            if (memberStatusProperty != null) {
                memberStatus = memberStatusProperty.getValue();
                final long lastUpdated;
                // Only the statuses that describe a location carry a time; LOCATION_PAUSED and the
                // stale statuses take the default branch and log without last_updated.
                switch (memberStatusProperty) {
                    case PLACE:
                    case IN_TRANSIT:
                    case ADDRESS:
                    case GETTING_ADDRESS:
                    case ADDRESS_FAILED:
                    case NO_ADDRESS:
                        if (selectedMemberEntity.getLocation() != null
                                && selectedMemberEntity.getLocation().getEndTimestamp() > 0) {
                            // The end timestamp is multiplied by 1000 because the converter
                            // expects milliseconds; for example, 1,000 becomes 1,000,000 ms.
                            lastUpdated = selectedMemberEntity.getLocation().getEndTimestamp() * 1000;
                        } else {
                            lastUpdated = 0;
                        }

                        if (lastUpdated > 0) {
                            lastUpdatedTime = timeConverter.convertAndRoundTimeAgoToMinutes(lastUpdated);
                        }
                        break;
                    default:
                        break;
                }
            }
            if (selectedMemberEntity.getId().getValue() != null) {
                profileUserId = selectedMemberEntity.getId().getValue();
            }
        }

        // Zero counts, so a location that the converter rounds to 0 minutes ago is still logged
        // with last_updated; only the untouched -1 drops the field.
        if (lastUpdatedTime >= 0) {
            analyticsTracker.logEvent("mini-profile", "last_updated", lastUpdatedTime,
                    "status", memberStatus,
                    "profile_user_id", profileUserId);
        } else {
            // A null member, or a null status, still logs an event: status is then null and
            // profile_user_id is the empty string.
            analyticsTracker.logEvent("mini-profile", "status", memberStatus,
                    "profile_user_id", profileUserId);
        }
    }

    /**
     * Report the status of the selected member.
     *
     * @param selectedMemberEntity the selected member
     */
    public static void reportMemberStatus(MemberEntity selectedMemberEntity,
            String activeMemberId,
            AnalyticsTracker analyticsTracker) {
        reportMemberStatus(selectedMemberEntity,
                activeMemberId,
                analyticsTracker,
                TimeFormatter::minutesElapsedSince);
    }

    /**
     * Returns null when the member is not the active one and its state is neither ACTIVE nor
     * STALE; reportMemberStatus then logs a null status.
     */
    private static MemberStatusProperty getMemberStatusProperty(
            MemberEntity selectedMemberEntity,
            String activeMemberId) {
        if (selectedMemberEntity == null) {
            throw new IllegalArgumentException("selectedMemberEntity cannot not be null");
        }
        // A null id value gives false. A null activeMemberId just gives
        // false.
        final boolean isMe = activeMemberId != null
                && activeMemberId.equals(selectedMemberEntity.getId().getValue());
        final MemberEntity.State memberState = selectedMemberEntity.getState();
        MemberLocation location = selectedMemberEntity.getLocation();
        final RGCState rgcState = location != null ? location.getRgcState() : null;

        MemberStatusProperty memberStatusProperty = null;

        // The active member goes down the sharing branch whatever its state, so a stale "me" is
        // never shown as out of battery or lost connection.
        if (isMe || memberState == MemberEntity.State.ACTIVE) {
            if (selectedMemberEntity.getFeatures().isShareLocation()) {
                // The order of these checks sets precedence: a place name beats transit, transit
                // beats address text, and address text beats reverse-geocode progress or failure;
                // NO_ADDRESS is what remains.
                if (!StringUtils.isEmpty(location != null ? location.getName() : "")) {
                    memberStatusProperty = MemberStatusProperty.PLACE;
                } else if (location != null && location.isInTransit()) {
                    memberStatusProperty = MemberStatusProperty.IN_TRANSIT;
                } else if (location != null && (!StringUtils.isEmpty(location.getAddress1())
                        || !StringUtils.isEmpty(location.getAddress2())
                        || !StringUtils.isEmpty(location.getShortAddress()))) {
                    memberStatusProperty = MemberStatusProperty.ADDRESS;
                } else if (rgcState != null && rgcState == RGCState.IN_PROGRESS) {
                    memberStatusProperty = MemberStatusProperty.GETTING_ADDRESS;
                } else if (rgcState != null && rgcState == RGCState.FAILED) {
                    memberStatusProperty = MemberStatusProperty.ADDRESS_FAILED;
                } else {
                    memberStatusProperty = MemberStatusProperty.NO_ADDRESS;
                }
            } else { // !isShareLocationEnabled
                memberStatusProperty = MemberStatusProperty.LOCATION_PAUSED;
            }
        } else if (memberState == MemberEntity.State.STALE) {
            if (selectedMemberEntity.getIssues().getType() != null) {
                switch (selectedMemberEntity.getIssues().getType()) {
                    case OUT_OF_BATTERY:
                        memberStatusProperty = MemberStatusProperty.OUT_OF_BATTERY;
                        break;
                    case LOGGED_OUT:
                        memberStatusProperty = MemberStatusProperty.LOGGED_OUT;
                        break;
                    case LOCATION_PERMISSIONS:
                        memberStatusProperty = MemberStatusProperty.LOCATION_PERMISSIONS;
                        break;
                    default:
                        memberStatusProperty = MemberStatusProperty.LOST_CONNECTION;
                        break;
                }
            } else {
                memberStatusProperty = MemberStatusProperty.LOST_CONNECTION;
            }
        }

        return memberStatusProperty;
    }

    /**
     * Lets the package-private reportMemberStatus take any minutes conversion; the public overload
     * supplies TimeFormatter::minutesElapsedSince.
     */
    protected interface TimeConverter {
        /**
         * Converts a pastTime (i.e, the time that is elapsed at present compared to a time in the past) to a approximate minute
         * units
         *
         * @param pastTimeMillis time of the past event
         * @return time elapsed since pastTime (in minutes)
         */
        long convertAndRoundTimeAgoToMinutes(long pastTimeMillis);
    }
}
