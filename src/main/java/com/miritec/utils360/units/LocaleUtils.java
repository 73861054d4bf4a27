/*
 * Locale checks against the device default locale, plus a resource-based helper that inserts an
 * address into a localized "near" phrase.
 */
package com.miritec.utils360.units;

import android.content.Context;
import android.text.TextUtils;

import com.miritec.utils360.R;

import java.util.Locale;

public class LocaleUtils {

    public static boolean isNorthAmerican() {
        Locale defaultLocale = Locale.getDefault();
        return isSameCountry(Locale.US, defaultLocale) || isSameCountry(Locale.CANADA, defaultLocale);
    }

    public static boolean isSameCountry(Locale valueLocale, Locale otherLocale) {
        if (otherLocale == null || valueLocale == null) {
            return false;
        }

        String otherCountry = otherLocale.getCountry();
        // A locale with no country counts as a match, so isNorthAmerican is also true for a
        // default such as Locale.ENGLISH; a null on either side gives false.
        return TextUtils.isEmpty(otherCountry) || otherCountry.equals(valueLocale.getCountry());
    }

    public static boolean isLocaleCountry(Locale valueLocale) {
        return isSameCountry(valueLocale, Locale.getDefault());
    }

    /**
     * Both checks throw before any resource lookup, so an empty address never reaches the string
     * format.
     */
    public static String formatNear(Context context, String address) {
        if (context == null) {
            throw new IllegalArgumentException("context parameter cannot be null or empty");
        }

        if (TextUtils.isEmpty(address)) {
            throw new IllegalArgumentException("address parameter cannot be null or empty");
        }

        return context.getString(R.string.near, address);
    }

    public static boolean isEnglish() {
        return Locale.ENGLISH.getLanguage().equals(Locale.getDefault().getLanguage());
    }

}
