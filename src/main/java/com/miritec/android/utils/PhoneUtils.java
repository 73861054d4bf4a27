package com.miritec.android.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.miritec.android.shared.utils.I18nPhoneUtils;

/**
 * Phone number helpers of the older screens, on libphonenumber. Numbers without a leading '+'
 * are read in the device's region.
 */
public final class PhoneUtils {

    private PhoneUtils() {
    }

    /**
     * The region the device is in (SIM country, else the locale's), as an ISO code.
     */
    public static String getRegionCode(Context context) {
        return I18nPhoneUtils.getRegionCode(context);
    }

    public static String getDefaultRegion(Context context) {
        return getRegionCode(context);
    }

    /**
     * Null when the text is empty or no number can be read from it.
     */
    public static PhoneNumber parseNumber(String number, String regionCode) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        try {
            return PhoneNumberUtil.getInstance().parse(number, regionCode);
        } catch (NumberParseException e) {
            return null;
        }
    }

    public static PhoneNumber parsePhoneNumber(Context context, String number) {
        return parseNumber(number, getRegionCode(context));
    }

    public static PhoneNumber parse(Context context, String number) {
        return parsePhoneNumber(context, number);
    }

    /**
     * E.164 form ("+14155550100"); null for a null number.
     */
    public static String formatNumber(PhoneNumber number) {
        return number == null ? null : PhoneNumberUtil.getInstance().format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    public static String format(PhoneNumber number) {
        return formatNumber(number);
    }

    /**
     * The number in its international form when it can be read; otherwise the text unchanged.
     */
    public static String formatNumber(String number) {
        PhoneNumber parsed = number != null && number.startsWith("+") ? parseNumber(number, null) : null;
        return parsed == null ? number : PhoneNumberUtil.getInstance().format(parsed,
                PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }

    public static String formatPhoneNumber(String number) {
        return formatNumber(number);
    }

    /**
     * Keeps the digits and a leading '+': "(415) 555-0100" gives "4155550100". Null stays null.
     */
    public static String normalizePhoneNumber(String number) {
        if (number == null) {
            return null;
        }
        String digits = number.replaceAll("[^0-9]", "");
        return number.trim().startsWith("+") ? "+" + digits : digits;
    }

    public static String normalize(String number) {
        return normalizePhoneNumber(number);
    }

    /**
     * True for a calling code that a region uses, such as 1 or 44.
     */
    public static boolean isValidCountryCode(int countryCode) {
        return countryCode > 0
                && !PhoneNumberUtil.REGION_CODE_FOR_NON_GEO_ENTITY.equals(
                        PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(countryCode))
                && !"ZZ".equals(PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(countryCode));
    }
}
