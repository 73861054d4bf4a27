/*
 * Helpers for emergency contacts: random alphanumeric keys, share links built on a configured
 * prefix, and a lookup of a digits-only number among members' E.164 numbers.
 */
package com.miritec.koko.safety.emergency_contacts;

import android.text.TextUtils;

import com.miritec.android.shared.AppConfig;
import com.miritec.koko.utilities.country_picker.CountryPhoneUtils;
import com.miritec.model_store.base.localstore.MemberEntity;

import java.security.SecureRandom;
import java.util.List;
import java.util.Random;

public class EmergencyContactsUtils {

    /**
     * A share link is this prefix followed by the key, with no encoding applied.
     */
    private static final String baseUrl = AppConfig.secondaryKey + "/e?c=";

    /**
     * Accepts 0 to 255 characters, each drawn uniformly by SecureRandom from the 62 digits and
     * letters, so a size of 0 gives an empty string.
     */
    public static String generateRandomString(int textSize) {
        if (textSize < 0 || textSize > 255) {
            throw new IllegalArgumentException("Number of characters allowed: [0-256)");
        }
        String allowed = "0123456789" +
                "abcdefghijklmnopqrstuvwxyz" +
                "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        int allowedLength = allowed.length();
        Random random = new SecureRandom();
        StringBuilder sb = new StringBuilder(textSize);
        char tempChar;
        for (int i = 0; i < textSize; i++) {
            tempChar = allowed.charAt(random.nextInt(allowedLength));
            sb.append(tempChar);
        }
        return sb.toString();
    }

    public static String buildShareUrl(String key) {
        return baseUrl + key;
    }

    /**
     * contactNumber must already contain digits only, because only the stored number is stripped.
     * Members without a number are skipped, and an empty list gives false.
     */
    public static boolean containsPhoneNumber(List<MemberEntity> emergencyContacts, String contactNumber) {
        for(MemberEntity contact : emergencyContacts) {
            String existingContactNumber = contact.getE164PhoneNumberString();
            if (!TextUtils.isEmpty(existingContactNumber) &&
                    CountryPhoneUtils.stripNonDigits(existingContactNumber).equals(contactNumber)) {
                return true;
            }
        }
        return false;
    }

}
