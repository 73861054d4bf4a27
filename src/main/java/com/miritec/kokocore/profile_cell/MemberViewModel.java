/*
 * Immutable holder of everything one profile cell displays, filled once through its constructor by
 * MapperToMemberViewModel.mapMember and read back through getters. Every field is final and set
 * from the matching constructor argument, and toString prints all of them.
 */
package com.miritec.kokocore.profile_cell;

import com.google.android.gms.maps.model.LatLng;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;

public class MemberViewModel {

    /**
     * NONE hides the battery, for the current user or a disconnected member other than one whose
     * battery died; EMPTY, LOW and REGULAR are chosen by level, with LOW covering 1 to 20.
     */
    public enum BatteryDisplay {
        NONE,
        LOW,
        REGULAR,
        EMPTY
    }

    /**
     * The mapper in this package sets only NONE, CAN_LIKE and CAN_ADD_PLACE_NAME.
     */
    public enum Reaction {
        NONE,
        CAN_REQUEST_CHECK_IN,
        CAN_REQUEST_SHARE_LOCATION,
        CAN_REQUEST_LOST_CONNECTION,
        CAN_LIKE,
        CAN_ADD_PLACE_NAME,
        PERMISSION_OFF
    }

    public String getMemberId() {
        return memberId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Localized status or location text from describeStatus; empty when the status is NO_ADDRESS.
     */
    public String getPlace() {
        return place;
    }

    /**
     * Relative time text, or null for a member in transit without a place name or one with no
     * stored location.
     */
    public String getTime() {
        return time;
    }

    /**
     * Floored battery level, or -1 when the battery display is EMPTY or NONE.
     */
    public int getBatteryPercentage() {
        return batteryPercentage;
    }

    public String getFirstName() {
        return firstName;
    }

    public Reaction getReaction() {
        return reaction;
    }

    public BatteryDisplay getBatteryDisplay() {
        return batteryDisplay;
    }

    public boolean isBatteryCharging() {
        return batteryCharging;
    }

    public boolean isWifiOn() {
        return wifiOn;
    }

    public boolean isWifiDisplayOn() {
        return wifiDisplayOn;
    }

    public boolean isValidTransitPlace() {
        return validTransitPlace;
    }

    public boolean isRetrievingPlaceName() {
        return retrievingPlaceName;
    }

    /**
     * Drawable resource id, or -1 when no battery icon applies.
     */
    public int getBatteryIconResId() {
        return batteryIconResId;
    }

    public int getPosition() {
        return position;
    }

    public AvatarBitmapBuilder.AvatarBitmapInfo.AvatarStatus getAvatarStatus() {
        return avatarStatus;
    }

    public MapperToMemberViewModel.ProfileDisplayStatus getProfileDisplayStatus() {
        return profileDisplayStatus;
    }

    /**
     * Holds 0,0 when the member has no stored location.
     */
    public LatLng getLocation() {
        return location;
    }

    private final String memberId;
    private final String avatarUrl;
    private final String place;
    private final String time;
    private final int batteryPercentage;
    private final String firstName;
    private final MemberViewModel.Reaction reaction;
    private final MemberViewModel.BatteryDisplay batteryDisplay;
    private final boolean batteryCharging;
    private final boolean wifiOn;
    private final boolean wifiDisplayOn;
    private final boolean validTransitPlace;
    private final boolean retrievingPlaceName;
    final int batteryIconResId;
    private final int position;
    private final AvatarBitmapBuilder.AvatarBitmapInfo.AvatarStatus avatarStatus;
    private final MapperToMemberViewModel.ProfileDisplayStatus profileDisplayStatus;

    private final LatLng location;

    /**
     * Arguments are positional, and five are booleans and three are ints, so swapping two of the
     * same type still compiles; location comes fourth, ahead of time, unlike the field order, and
     * the mapper's call must stay in step.
     */
    public MemberViewModel(String memberId, String avatarUrl, String place, LatLng location, String time,
                           int batteryPercentage, String firstName, MemberViewModel.Reaction reaction,
                           MemberViewModel.BatteryDisplay batteryDisplay, boolean batteryCharging,
                           boolean wifiOn, boolean wifiDisplayOn, boolean validTransitPlace,
                           boolean retrievingPlaceName, int batteryIconResId, int position,
                           AvatarBitmapBuilder.AvatarBitmapInfo.AvatarStatus avatarStatus,
                           MapperToMemberViewModel.ProfileDisplayStatus profileDisplayStatus) {
        this.memberId = memberId;
        this.avatarUrl = avatarUrl;
        this.place = place;
        this.location = location;
        this.time = time;
        this.batteryPercentage = batteryPercentage;
        this.firstName = firstName;
        this.reaction = reaction;
        this.batteryDisplay = batteryDisplay;
        this.batteryCharging = batteryCharging;
        this.wifiOn = wifiOn;
        this.wifiDisplayOn = wifiDisplayOn;
        this.validTransitPlace = validTransitPlace;
        this.retrievingPlaceName = retrievingPlaceName;
        this.batteryIconResId = batteryIconResId;
        this.position = position;
        this.avatarStatus = avatarStatus;
        this.profileDisplayStatus = profileDisplayStatus;
    }

    /**
     * Reads every value through the getters, so the output matches what the view receives.
     */
    @Override
    public String toString() {
        return "MemberViewModel(" +
                "memberId=" + getMemberId() +
                ", avatarURL=" + getAvatarUrl() +
                ", place=" + getPlace() +
                ", time=" + getTime() +
                ", batteryPercentage=" + getBatteryPercentage() +
                ", firstName=" + getFirstName() +
                ", reaction=" + getReaction() +
                ", batteryDisplay=" + getBatteryDisplay() +
                ", isBatteryCharging=" + isBatteryCharging() +
                ", isWifiOn=" + isWifiOn() +
                ", isWifiDisplayOn=" + isWifiDisplayOn() +
                ", validTransitPlace=" + isValidTransitPlace() +
                ", retrievingPlaceName=" + isRetrievingPlaceName() +
                ", batteryIconResId=" + getBatteryIconResId() +
                ", position=" + getPosition() +
                ", avatarStatus=" + getAvatarStatus() +
                ", profileDisplayStatus=" + getProfileDisplayStatus() +
                ", location=" + getLocation() + ")";
    }

}
