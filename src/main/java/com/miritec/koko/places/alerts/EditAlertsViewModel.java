/*
 * Holds one member's alert row for a place: a fixed circle, place, member, name and avatar, plus
 * mutable arrive and leave flags that the switch changes in place. No equals is defined, so two
 * instances are equal only if they are the same object, which is why replaceAlert matches rows by
 * their ids.
 */
package com.miritec.koko.places.alerts;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class EditAlertsViewModel {

    private final String circleId;
    private final String placeId;

    private final String memberId;
    private final String memberName;
    private final String memberAvatar;

    /**
     * Explicit accessors with these names appear below, and Lombok does not add a method that
     * already exists.
     */
    @Getter @Setter
    private boolean arrive;

    @Getter @Setter
    private boolean leave;

    public String getCircleId() {
        return circleId;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getMemberAvatar() {
        return memberAvatar;
    }

    public boolean isArrive() {
        return arrive;
    }

    public void setArrive(boolean arrive) {
        this.arrive = arrive;
    }

    public boolean isLeave() {
        return leave;
    }

    public void setLeave(boolean leave) {
        this.leave = leave;
    }

    public EditAlertsViewModel(String circleId, String placeId, String memberId, String memberName, String memberAvatar, boolean arrive, boolean leave) {
        this.circleId = circleId;
        this.placeId = placeId;
        this.memberId = memberId;
        this.memberName = memberName;
        this.memberAvatar = memberAvatar;
        this.arrive = arrive;
        this.leave = leave;
    }
}
