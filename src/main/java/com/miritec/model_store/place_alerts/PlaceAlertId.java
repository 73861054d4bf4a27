/*
 * Builds a composite key for one member's alert at one place in one circle. The three parts are
 * joined into a single string that becomes the Identifier value, and each part is also kept as its
 * own field. Equality and hashing combine the base Identifier's result with all three parts, so
 * two ids are equal only when Identifier agrees and circle, place and member all match, with null
 * matching only null.
 */
package com.miritec.model_store.place_alerts;

import com.miritec.model_store.base.entity.Identifier;

import lombok.Getter;

@Getter
public class PlaceAlertId extends Identifier<String> {
    private String circleId;
    private String placeId;
    private String memberId;

    public PlaceAlertId(String circleId, String placeId, String memberId) {
        // The value puts the member first and the circle last. For example, circle "c1", place
        // "p1" and member "m1" give "m1:p1:c1". A null part shows up as the text "null" through
        // string concatenation.
        super(memberId + ":" + placeId + ":" + circleId);
        this.circleId = circleId;
        this.placeId = placeId;
        this.memberId = memberId;
    }

    @Override
    public boolean canEqual(Object other) {
        return other instanceof PlaceAlertId;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof PlaceAlertId)) {
            return false;
        }
        PlaceAlertId other = (PlaceAlertId) o;
        // canEqual is asked of the other object, so a subclass that narrows canEqual refuses
        // equality in both directions.
        if (!other.canEqual(this)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        String thisCircleId = getCircleId();
        String otherCircleId = other.getCircleId();
        if (thisCircleId == null ? otherCircleId != null : !thisCircleId.equals(otherCircleId)) {
            return false;
        }
        String thisPlaceId = getPlaceId();
        String otherPlaceId = other.getPlaceId();
        if (thisPlaceId == null ? otherPlaceId != null : !thisPlaceId.equals(otherPlaceId)) {
            return false;
        }
        String thisMemberId = getMemberId();
        String otherMemberId = other.getMemberId();
        if (thisMemberId == null ? otherMemberId != null : !thisMemberId.equals(otherMemberId)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same 59-multiplier fold as equals checks, part by part, and a null part adds 0.
        // Objects that are equal therefore get the same hash.
        int result = super.hashCode() + 59;
        String circle = getCircleId();
        result = result * 59 + (circle == null ? 0 : circle.hashCode());
        String place = getPlaceId();
        result = result * 59 + (place == null ? 0 : place.hashCode());
        String member = getMemberId();
        return result * 59 + (member != null ? member.hashCode() : 0);
    }
}
