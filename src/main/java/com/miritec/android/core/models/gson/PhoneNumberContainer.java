/*
 * Gson target for one phone number, null until deserialization sets it.
 */
package com.miritec.android.core.models.gson;

/**
 * entity for json deserialization
 *
 */
public final class PhoneNumberContainer {
    public String phoneNumber;

    public PhoneNumberContainer() {
        this.phoneNumber = null;
    }
}
