/*
 * Immutable record of one contact method, email or voice, holding its contact value, a type string
 * and an emergency-contact flag.
 */
package com.miritec.android.core.models;

public class Communication {
    public enum ComType{
        EMAIL,
        VOICE
    }

    public final ComType mComType;
    public final String mContact;
    public final String mType;
    public final boolean mIsEmergencyContact;

    public Communication(ComType c, String con, String t, boolean isEmergency) {
        mComType = c;
        mContact = con;
        mType = t;
        mIsEmergencyContact = isEmergency;
    }
}
