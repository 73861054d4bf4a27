/*
 * Turns a stored member record into the immutable view model that a profile cell renders.
 * mapMember drives the flow: it resolves the member's issue type, with on-device overrides when
 * the member is the current user, and maps it to a disconnection type. It then combines that type
 * with location data to pick one display status. From that status it derives the place text,
 * battery display and icon, time text and reaction. The helpers are static and share no state, but
 * toDisplayStatus must run first because the place text, battery choice and reaction all branch on
 * its result.
 */
package com.miritec.kokocore.profile_cell;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.TimeFormatter;
import com.miritec.kokocore.R;
import com.miritec.kokocore.profile_cell.MemberViewModel.BatteryDisplay;
import com.miritec.kokocore.profile_cell.MemberViewModel.Reaction;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.MemberIssues;
import com.miritec.model_store.base.localstore.MemberLocation;
import com.miritec.model_store.base.localstore.ReverseGeocodeEntity;

public class MapperToMemberViewModel {

    /**
     * Intermediate classification of a member's issue: toDisconnectionType produces it from the
     * stored issue type, and toDisplayStatus turns it into a display status, with NOT_DISCONNECTED
     * letting location data decide.
     */
    public enum ProfileDisconnectionType {

        NOT_DISCONNECTED,
        LOGGED_OUT,
        BACKGROUND_REFRESH_OFF,
        POWER_SAVE_MODE,
        BATTERY_OPTIMIZATION_ON,
        LOCATION_SERVICES_OFF,
        LOST_CONNECTION,
        POOR_CONNECTIVITY,
        BATTERY_DIED,
        INCOMPLETE,
        UNKNOWN,
        LOCATION_PERMISSION_WHILE_IN_USE,
        LOCATION_PERMISSION_OFF

    }

    /**
     * Declaration order matters: mapMember treats every constant up to and including GPS_OFF as
     * disconnected by comparing ordinals, so inserting or moving a constant across GPS_OFF changes
     * which members count as disconnected and lose their battery indicator.
     */
    public enum ProfileDisplayStatus {

        LOST_CONNECTION,
        LOGGED_OUT,
        LOCATION_PAUSED,
        BATTERY_EMPTY,
        LOCATION_PERMISSION_OFF,
        LOCATION_PERMISSION_WHILE_IN_USE,
        POWER_SAVE_MODE,
        BATTERY_OPTIMIZATION_ON,
        BACKGROUND_LOCATION_OFF,
        INCOMPLETE,
        GPS_OFF,
        NO_ADDRESS,
        GETTING_ADDRESS,
        FAILED,
        ADDRESS,
        PLACE,
        IN_TRANSIT,

    }

    /**
     * Picks the issue type to show, and lets on-device checks override the stored issue only when
     * the member is the current user. With no stored issues, the current user gets
     * BATTERY_OPTIMIZATION_ON if the device should ask to ignore battery optimizations; everyone
     * else gets null, meaning no issue. A stored LOCATION_PERMISSIONS issue is dropped for the
     * current user once the checker reports permission granted. A stored UNKNOWN becomes
     * BATTERY_OPTIMIZATION_ON under the same battery check, and any other type passes through
     * unchanged.
     */
    static MemberIssues.Type resolveIssueType(MemberEntity member, Context context, boolean me, LocationPermissionChecker permissionChecker) {

        final MemberIssues issues = member.getIssues();

        if (issues == null) {
            if (me && AndroidUtils.shouldRequestIgnoreBatteryOptimizations(context)) {
                return MemberIssues.Type.BATTERY_OPTIMIZATION_ON;
            } else {
                return null;
            }
        }

        final MemberIssues.Type type = issues.getType();

        if (type == MemberIssues.Type.LOCATION_PERMISSIONS
                && me
                && permissionChecker.hasLocationPermission(context)) {
            return null;
        }

        if (type == MemberIssues.Type.UNKNOWN
                && me
                && AndroidUtils.shouldRequestIgnoreBatteryOptimizations(context)) {
            return MemberIssues.Type.BATTERY_OPTIMIZATION_ON;
        }

        return type;
    }

    /**
     * Passed into resolveIssueType so the permission lookup can be swapped; mapMember supplies
     * AndroidUtils::isLocationPermissionGranted.
     */
    protected interface LocationPermissionChecker {

        boolean hasLocationPermission(Context context);

    }

    public static MemberViewModel mapMember(MemberEntity member, Context context, String currentMemberId, boolean showCarView, boolean userAuthorisedToSetPlace) {

        // Self-detection compares the raw id value with currentMemberId; the result hides the
        // battery and charging state and changes the reactions and issue resolution.
        final boolean me = member.getId().getValue().equals(currentMemberId);

        MemberLocation memberLocation = member.getLocation();
        // With no stored location both coordinates fall back to 0, so the view model always
        // carries a LatLng, at 0,0 in that case.
        double latitude = memberLocation != null ? memberLocation.getLatitude() : 0;
        double longitude = memberLocation != null ? memberLocation.getLongitude() : 0;

        final MemberIssues.Type issueType = resolveIssueType(member, context, me, AndroidUtils::isLocationPermissionGranted);
        boolean hasAddress1 = memberLocation != null && memberLocation.getAddress1() != null && memberLocation.getAddress1().length() > 0;
        boolean hasName = memberLocation != null && memberLocation.getName() != null && memberLocation.getName().length() > 0;

        // Missing features count as sharing, so only an explicit false leads to LOCATION_PAUSED.
        final boolean isShareLocation = member.getFeatures() == null
                || member.getFeatures().isShareLocation();

        final boolean isInTransit = memberLocation != null && memberLocation.isInTransit();

        final ReverseGeocodeEntity.RGCState rgcState = memberLocation != null ? memberLocation.getRgcState() : null;

        final ProfileDisplayStatus profileDisplayStatus = toDisplayStatus(
                toDisconnectionType(issueType),
                isShareLocation,
                hasName,
                isInTransit,
                hasAddress1,
                rgcState);

        final String place = describeStatus(profileDisplayStatus,
                isInTransit,
                memberLocation != null ? memberLocation.getName() : null,
                memberLocation != null ? memberLocation.getShortAddress() : null,
                memberLocation != null ? memberLocation.getAddress1() : null,
                context);

        // Statuses up to GPS_OFF count as disconnected
        boolean disconnected = profileDisplayStatus.ordinal() <= ProfileDisplayStatus.GPS_OFF.ordinal();
        // BATTERY_EMPTY is disconnected but excluded here. A member whose battery died therefore
        // still gets an EMPTY battery and a time counted from the start timestamp, while other
        // disconnected statuses hide the battery and count from the end timestamp.
        boolean isNoMyPhoneState = disconnected && profileDisplayStatus != ProfileDisplayStatus.BATTERY_EMPTY;

        // -1 marks no location; for another connected member it falls into the batteryLevel <= 0
        // branch and shows EMPTY.
        float batteryLevel = memberLocation != null ? memberLocation.getBattery() : -1;

        final BatteryDisplay batteryDisplay;
        // For another connected member, a level of 15 or 20 gives LOW, 21 gives REGULAR, and 0 or
        // -1 gives EMPTY; a BATTERY_EMPTY status forces EMPTY whatever the level.
        if (me || isNoMyPhoneState) {
            // Self / NoMyPhone battery is hidden
            batteryDisplay = BatteryDisplay.NONE;
        } else if (profileDisplayStatus == ProfileDisplayStatus.BATTERY_EMPTY || batteryLevel <= 0) {
            batteryDisplay = BatteryDisplay.EMPTY;
        } else if (batteryLevel <= 20) {
            batteryDisplay = BatteryDisplay.LOW;
        } else {
            batteryDisplay = BatteryDisplay.REGULAR;
        }

        // NO battery info for me (self)
        boolean isBatteryCharging = memberLocation != null && !me && memberLocation.isCharge();
        // Wi-Fi is assumed on when no location is stored.
        boolean isWifiOn = memberLocation != null ? memberLocation.isWifiState() : true;

        int batteryLevelPct = batteryLevelOf(batteryDisplay, batteryLevel);

        final String time;
        // hasName already implies a non-null location, so the dereferences below never see null;
        // an in-transit member without a place name, or one with no location, gets a null time.
        if (hasName || (memberLocation != null && !isInTransit)) {
            // Stored timestamps are multiplied by 1000 before formatting, e.g. 90 becomes 90000
            // ms.
            final long timeStamp = (isNoMyPhoneState ? memberLocation.getEndTimestamp() : memberLocation.getStartTimestamp()) * 1000L;
            time = TimeFormatter.formatSince(context, timeStamp);
        } else {
            time = null;
        }

        final String id = member.getId().toString();
        final String avatarURL = member.getAvatar();
        final LatLng location = new LatLng(latitude, longitude);
        final String firstName = member.getFirstName();

        final Reaction reaction = reactionFor(profileDisplayStatus,
                member.getId().getValue(),
                currentMemberId,
                userAuthorisedToSetPlace,
                isInTransit);

        // Wi-Fi is shown only in car view, and then only for the current user or when a battery
        // indicator is visible.
        boolean wifiDisplayOn = showCarView && (me || batteryDisplay != BatteryDisplay.NONE);
        // A transit place counts as valid once an address exists or reverse geocoding has failed;
        // retrievingPlaceName covers the in-progress case instead.
        boolean validTransitPlace = isInTransit && (hasAddress1 || rgcState != null && rgcState == ReverseGeocodeEntity.RGCState.FAILED);
        boolean retrievingPlaceName = isInTransit && rgcState != null && rgcState == ReverseGeocodeEntity.RGCState.IN_PROGRESS;

        final int batteryIconResId = batteryIconFor(batteryDisplay, batteryLevelPct, isBatteryCharging);

        final int position = member.getPosition();
        // Inactive members get the STALE avatar style.
        final AvatarBitmapBuilder.AvatarBitmapInfo.AvatarStatus avatarStatus = member.isActive() ? AvatarBitmapBuilder.AvatarBitmapInfo.AvatarStatus.ACTIVE : AvatarBitmapBuilder.AvatarBitmapInfo.AvatarStatus.STALE;

        return new MemberViewModel(id,
                avatarURL,
                place,
                location,
                time,
                batteryLevelPct,
                firstName,
                reaction,
                batteryDisplay,
                isBatteryCharging,
                isWifiOn,
                wifiDisplayOn,
                validTransitPlace,
                retrievingPlaceName,
                batteryIconResId,
                position,
                avatarStatus,
                profileDisplayStatus
        );
    }


    /**
     * Null (no issue) and any type without a case, UNKNOWN included, map to NOT_DISCONNECTED,
     * which lets toDisplayStatus fall through to the location-based statuses.
     */
    static ProfileDisconnectionType toDisconnectionType(MemberIssues.Type type) {

        if (type == null) {
            return ProfileDisconnectionType.NOT_DISCONNECTED;
        }

        switch (type) {
            case LOGGED_OUT:
                return ProfileDisconnectionType.LOGGED_OUT;
            case BACKGROUND_REFRESH_OFF:
                return ProfileDisconnectionType.BACKGROUND_REFRESH_OFF;
            case LOCATION_SERVICES_OFF:
                return ProfileDisconnectionType.LOCATION_SERVICES_OFF;
            case LOST_CONNECTION:
                return ProfileDisconnectionType.LOST_CONNECTION;
            case OUT_OF_BATTERY:
                return ProfileDisconnectionType.BATTERY_DIED;
            case LOCATION_PERMISSIONS:
                return ProfileDisconnectionType.LOCATION_PERMISSION_OFF;
            case LOCATION_PERMISSIONS_WHILE_IN_USE:
                return ProfileDisconnectionType.LOCATION_PERMISSION_WHILE_IN_USE;
            case POWER_SAVE_MODE:
                return ProfileDisconnectionType.POWER_SAVE_MODE;
            case BATTERY_OPTIMIZATION_ON:
                return ProfileDisconnectionType.BATTERY_OPTIMIZATION_ON;
            case INCOMPLETE:
                return ProfileDisconnectionType.INCOMPLETE;
            default:
                return ProfileDisconnectionType.NOT_DISCONNECTED;
        }
    }

    /**
     * Returns the first match in a fixed priority: any disconnection error wins, then paused
     * sharing, then place name, transit, address, and finally the reverse-geocode state. E.g. an
     * in-transit member whose location has a name gets PLACE, while one with no name, not moving,
     * no address and RGC IN_PROGRESS gets GETTING_ADDRESS.
     */
    static ProfileDisplayStatus toDisplayStatus(ProfileDisconnectionType errorType,
                                                boolean shareLocation,
                                                boolean hasName,
                                                boolean isInTransit,
                                                boolean hasAddress,
                                                ReverseGeocodeEntity.RGCState rgcState) {
        if (errorType == ProfileDisconnectionType.LOCATION_PERMISSION_OFF) {
            return ProfileDisplayStatus.LOCATION_PERMISSION_OFF;
        } else if (errorType == ProfileDisconnectionType.LOCATION_PERMISSION_WHILE_IN_USE) {
            return ProfileDisplayStatus.LOCATION_PERMISSION_WHILE_IN_USE;
        } else if (errorType == ProfileDisconnectionType.LOGGED_OUT) {
            return ProfileDisplayStatus.LOGGED_OUT;
        } else if (errorType == ProfileDisconnectionType.BATTERY_DIED) {
            return ProfileDisplayStatus.BATTERY_EMPTY;
        } else if (errorType == ProfileDisconnectionType.LOST_CONNECTION) {
            return ProfileDisplayStatus.LOST_CONNECTION;
        } else if (errorType == ProfileDisconnectionType.BACKGROUND_REFRESH_OFF) {
            return ProfileDisplayStatus.BACKGROUND_LOCATION_OFF;
        } else if (errorType == ProfileDisconnectionType.POWER_SAVE_MODE) {
            return ProfileDisplayStatus.POWER_SAVE_MODE;
        } else if (errorType == ProfileDisconnectionType.BATTERY_OPTIMIZATION_ON) {
            return ProfileDisplayStatus.BATTERY_OPTIMIZATION_ON;
        } else if (errorType == ProfileDisconnectionType.LOCATION_SERVICES_OFF) {
            return ProfileDisplayStatus.GPS_OFF;
        } else if (errorType == ProfileDisconnectionType.INCOMPLETE) {
            return ProfileDisplayStatus.INCOMPLETE;
        } else if (!shareLocation) {
            return ProfileDisplayStatus.LOCATION_PAUSED;
        } else if (hasName) {
            return ProfileDisplayStatus.PLACE;
        } else if (isInTransit) {
            return ProfileDisplayStatus.IN_TRANSIT;
        } else if (hasAddress) {
            return ProfileDisplayStatus.ADDRESS;
        } else if (rgcState != null && rgcState == ReverseGeocodeEntity.RGCState.IN_PROGRESS) {
            return ProfileDisplayStatus.GETTING_ADDRESS;
        } else if (rgcState != null && rgcState == ReverseGeocodeEntity.RGCState.FAILED) {
            return ProfileDisplayStatus.FAILED;
        } else {//No Address
            return ProfileDisplayStatus.NO_ADDRESS;
        }
    }

    /**
     * Builds the place line from string resources for the chosen status; placeName, shortAddress1
     * and address1 are inserted as format arguments and are null when the member has no location.
     * NO_ADDRESS has no branch and yields an empty string.
     */
    static String describeStatus(ProfileDisplayStatus status,
                                 boolean isInTransit,
                                 String placeName,
                                 String shortAddress1,
                                 String address1,
                                 Context context) {

        // Looked up on every call because three branches can fall back to it.
        String moving = context.getString(R.string.moving);
        if (status == ProfileDisplayStatus.LOCATION_PERMISSION_OFF || status == ProfileDisplayStatus.LOCATION_PERMISSION_WHILE_IN_USE) {
            return context.getString(R.string.loc_perm_off);
        } else if (status == ProfileDisplayStatus.LOGGED_OUT) {
            return context.getString(R.string.logged_out);
        } else if (status == ProfileDisplayStatus.BATTERY_EMPTY) {
            return context.getString(R.string.out_of_battery);
        } else if (status == ProfileDisplayStatus.LOST_CONNECTION) {
            return context.getString(R.string.no_network_phone_off);
        } else if (status == ProfileDisplayStatus.POWER_SAVE_MODE) {
            return context.getString(R.string.battery_saver_on);
        } else if (status == ProfileDisplayStatus.BATTERY_OPTIMIZATION_ON) {
            return context.getString(R.string.battery_optimization_on);
        } else if (status == ProfileDisplayStatus.BACKGROUND_LOCATION_OFF) {
            return context.getString(R.string.background_location_off);
        } else if (status == ProfileDisplayStatus.GPS_OFF) {
            return context.getString(R.string.loc_off);
        } else if (status == ProfileDisplayStatus.LOCATION_PAUSED) {
            return context.getString(R.string.location_paused);
        } else if (status == ProfileDisplayStatus.GETTING_ADDRESS) {
            return isInTransit ? moving : context.getString(R.string.getting_address);
        } else if (status == ProfileDisplayStatus.FAILED) {
            return isInTransit ? moving : context.getString(R.string.unknown_address);
        } else if (status == ProfileDisplayStatus.PLACE) {
            return context.getString(R.string.at_place_name, placeName);
        } else if (status == ProfileDisplayStatus.IN_TRANSIT) {
            // A non-empty short address gives the moving-near text; a null or empty one gives
            // plain moving text.
            return ((shortAddress1 != null) && (shortAddress1.length() > 0)) ? context.getString(R.string.moving_near_address, shortAddress1) : moving;
        } else if (status == ProfileDisplayStatus.ADDRESS) {
            return context.getString(R.string.near, address1);
        } else if (status == ProfileDisplayStatus.INCOMPLETE) {
            return context.getString(R.string.loading);
        }

        return "";
    }

    /**
     * Decides which tap action the cell offers. For ADDRESS, an authorised user always gets
     * CAN_ADD_PLACE_NAME; otherwise another member gets CAN_LIKE and the current user gets NONE.
     * For PLACE and IN_TRANSIT, CAN_LIKE goes only to another member, and only when the user is
     * not authorised. FAILED offers CAN_ADD_PLACE_NAME to an authorised user unless the member is
     * in transit, and every other status gets NONE.
     */
    private static MemberViewModel.Reaction reactionFor(ProfileDisplayStatus displayStatus, String memberId, String currentUserId, boolean userAuthorisedToSetPlace, boolean isInTransit) {
        switch (displayStatus) {
            case ADDRESS:
                return (!memberId.equals(currentUserId)) ? userAuthorisedToSetPlace ? MemberViewModel.Reaction.CAN_ADD_PLACE_NAME : MemberViewModel.Reaction.CAN_LIKE : userAuthorisedToSetPlace ? MemberViewModel.Reaction.CAN_ADD_PLACE_NAME : MemberViewModel.Reaction.NONE;
            case PLACE:
            case IN_TRANSIT:
                return (!memberId.equals(currentUserId) && (!userAuthorisedToSetPlace)) ? MemberViewModel.Reaction.CAN_LIKE : MemberViewModel.Reaction.NONE;
            case FAILED:
                return userAuthorisedToSetPlace && !isInTransit ? MemberViewModel.Reaction.CAN_ADD_PLACE_NAME : MemberViewModel.Reaction.NONE;
            default:
                return MemberViewModel.Reaction.NONE;
        }
    }

    /**
     * Charging is tested before LOW and REGULAR, so any display other than EMPTY that has charging
     * set gets a charging icon. For a non-charging REGULAR display the percentage picks the icon:
     * 100 and up gives the full icon, 67 to 99 gives battery_75 (e.g. 80), and anything lower
     * gives battery_50.
     */
    private static int batteryIconFor(BatteryDisplay batteryDisplay, int batteryLevelPct, boolean isBatteryCharging) {
        if (batteryDisplay == BatteryDisplay.EMPTY)
            return R.drawable.battery_empty;
        else if (isBatteryCharging && batteryDisplay == BatteryDisplay.LOW)
            return R.drawable.battery_charging_low;
        else if (isBatteryCharging)
            return R.drawable.battery_charging;
        else if (batteryDisplay == BatteryDisplay.LOW)
            return R.drawable.battery_low;
        else if (batteryDisplay == BatteryDisplay.REGULAR && batteryLevelPct >= 100)
            return R.drawable.battery_100;
        else if (batteryDisplay == BatteryDisplay.REGULAR && batteryLevelPct >= 67)
            return R.drawable.battery_75;
        else if (batteryDisplay == BatteryDisplay.REGULAR)
            return R.drawable.battery_50;
        // -1 means no icon; it is reached for a NONE display when not charging.
        return -1;
    }

    /**
     * Floors the raw level to an int only when the battery shows as LOW or REGULAR, e.g. 45.7
     * becomes 45; EMPTY and NONE give -1.
     */
    static int batteryLevelOf(BatteryDisplay batteryDisplay, float batteryLevel) {

        switch (batteryDisplay) {
            case REGULAR:
            case LOW:
                return Double.valueOf(Math.floor(batteryLevel)).intValue();
            case EMPTY:
            case NONE:
            default:
                return -1;
        }
    }
}
