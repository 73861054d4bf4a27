/*
 * Identifies an emergency contact by its server id plus the circle it belongs to; the circle is
 * mutable so it can be attached after parsing.
 */
package com.miritec.safety.model_store.emergency_contacts;

import com.miritec.model_store.base.entity.Identifier;

public class EmergencyContactId extends Identifier<String> {
    private String circleId;

    public EmergencyContactId(String contactId, String circleId) {
        super(contactId);
        this.circleId = circleId;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    /**
     * Equal only if the superclass equality holds, the other side accepts the comparison through
     * canEqual, and the circle ids match, with two nulls counting as equal. For example, ids
     * "a"/"c1" and "a"/"c2" are not equal.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof EmergencyContactId)) return false;
        final EmergencyContactId otherId = (EmergencyContactId) other;
        if (!otherId.canEqual(this)) return false;
        if (!super.equals(other)) return false;
        final Object thisCircleId = circleId;
        final Object otherCircleId =  otherId.circleId;
        if (thisCircleId == null ? otherCircleId != null : !thisCircleId.equals(otherCircleId)) return false;
        return true;
    }
}
