/*
 * Turns phone-number text into libphonenumber PhoneNumber objects and back into display strings,
 * using the device's SIM region as the default region. The SIM region, and the area-code digits
 * taken from the device's own number, are looked up once and cached in static fields guarded by
 * one lock. getSimCountry feeds both parseNumberFromInput and parseNumberWithContext.
 * parseNumberInRegion keeps the raw input so that formatForRegion can later reproduce the way the
 * number was typed. Other helpers validate numbers, format them in E.164, national or
 * international form, map between regions and country codes, and strip characters. A static table
 * maps region codes to short dial strings.
 */
package com.miritec.koko.utilities.country_picker;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.miritec.android.shared.utils.AppLog;
import com.miritec.utils360.PhoneUtils;

import java.util.HashMap;
import java.util.Locale;

public class CountryPhoneUtils {

    /**
     * Cached uppercase SIM region code, set only when the SIM reports a non-empty one, so a locale
     * fallback is looked up again on each call.
     */
    private static String simCountryCache;
    /**
     * Cached digits cut from the device's own number by getSimCallingCode; it stays null after a
     * failed lookup, so the next call tries again.
     */
    private static String simCallingCodeCache;
    /**
     * One monitor guards both caches, so filling one cache blocks a concurrent fill of the other.
     */
    private static final Object lock = new Object();
    private static int sentinel = -1;

    /**
     * Keys are uppercase two-letter region codes, the same form getSimCountry returns. Values are
     * strings so that leading zeros, as in "019" and "066", are kept.
     */
    private final static HashMap<String, String> emergencyNumbers = new HashMap<>();

    static {
        emergencyNumbers.put("DZ", "17");
        emergencyNumbers.put("BW", "911");
        emergencyNumbers.put("CM", "112");
        emergencyNumbers.put("TD", "17");
        emergencyNumbers.put("DJ", "17");
        emergencyNumbers.put("EG", "112");
        emergencyNumbers.put("GH", "999");
        emergencyNumbers.put("ML", "17");
        emergencyNumbers.put("MU", "999");
        emergencyNumbers.put("MA", "19");
        emergencyNumbers.put("NG", "112");
        emergencyNumbers.put("RW", "112");
        emergencyNumbers.put("SL", "019");
        emergencyNumbers.put("SO", "888");
        emergencyNumbers.put("ZA", "112");
        emergencyNumbers.put("SD", "999");
        emergencyNumbers.put("TN", "197");
        emergencyNumbers.put("UG", "112");
        emergencyNumbers.put("ZM", "112");
        emergencyNumbers.put("ZW", "112");

        emergencyNumbers.put("AF", "119");
        emergencyNumbers.put("BH", "999");
        emergencyNumbers.put("BD", "999");
        emergencyNumbers.put("KH", "117");
        emergencyNumbers.put("CN", "110");
        emergencyNumbers.put("HK", "112");
        emergencyNumbers.put("IN", "100");
        emergencyNumbers.put("ID", "110");
        emergencyNumbers.put("IR", "110");
        emergencyNumbers.put("IL", "100");
        emergencyNumbers.put("JP", "110");
        emergencyNumbers.put("JO", "112");
        emergencyNumbers.put("KZ", "112");
        emergencyNumbers.put("KP", "112");
        emergencyNumbers.put("KR", "112");
        emergencyNumbers.put("KW", "112");
        emergencyNumbers.put("LB", "112");
        emergencyNumbers.put("MV", "999");
        emergencyNumbers.put("MY", "112");
        emergencyNumbers.put("MN", "100");
        emergencyNumbers.put("NP", "100");
        emergencyNumbers.put("OM", "999");
        emergencyNumbers.put("PK", "15");
        emergencyNumbers.put("PH", "112");
        emergencyNumbers.put("QA", "999");
        emergencyNumbers.put("SA", "999");
        emergencyNumbers.put("SG", "999");
        emergencyNumbers.put("LK", "118");
        emergencyNumbers.put("SY", "112");
        emergencyNumbers.put("TW", "110");
        emergencyNumbers.put("TJ", "112");
        emergencyNumbers.put("TH", "999");
        emergencyNumbers.put("AE", "999");
        emergencyNumbers.put("VN", "113");

        emergencyNumbers.put("AL", "129");
        emergencyNumbers.put("AM", "102");
        emergencyNumbers.put("AT", "112");
        emergencyNumbers.put("AZ", "112");
        emergencyNumbers.put("BY", "102");
        emergencyNumbers.put("BE", "112");
        emergencyNumbers.put("BA", "112");
        emergencyNumbers.put("BG", "112");
        emergencyNumbers.put("HR", "112");
        emergencyNumbers.put("CY", "112");
        emergencyNumbers.put("CZ", "112");
        emergencyNumbers.put("DK", "112");
        emergencyNumbers.put("EE", "112");
        emergencyNumbers.put("FO", "112");
        emergencyNumbers.put("FI", "112");
        emergencyNumbers.put("FR", "112");
        emergencyNumbers.put("GE", "112");
        emergencyNumbers.put("DE", "112");
        emergencyNumbers.put("GI", "112");
        emergencyNumbers.put("GR", "112");
        emergencyNumbers.put("GL", "112");
        emergencyNumbers.put("HU", "112");
        emergencyNumbers.put("IS", "112");
        emergencyNumbers.put("IE", "112");
        emergencyNumbers.put("IT", "112");
        emergencyNumbers.put("LV", "112");
        emergencyNumbers.put("LT", "112");
        emergencyNumbers.put("LU", "112");
        emergencyNumbers.put("MK", "112");
        emergencyNumbers.put("MT", "112");
        emergencyNumbers.put("MD", "112");
        emergencyNumbers.put("MC", "112");
        emergencyNumbers.put("ME", "112");
        emergencyNumbers.put("NL", "112");
        emergencyNumbers.put("NO", "112");
        emergencyNumbers.put("PL", "112");
        emergencyNumbers.put("PT", "112");
        emergencyNumbers.put("RO", "112");
        emergencyNumbers.put("RU", "112");
        emergencyNumbers.put("SM", "113");
        emergencyNumbers.put("RS", "112");
        emergencyNumbers.put("SK", "112");
        emergencyNumbers.put("SI", "112");
        emergencyNumbers.put("ES", "112");
        emergencyNumbers.put("SE", "112");
        emergencyNumbers.put("CH", "112");
        emergencyNumbers.put("TR", "155");
        emergencyNumbers.put("UA", "112");
        emergencyNumbers.put("GB", "112");
        emergencyNumbers.put("VA", "113");

        emergencyNumbers.put("AU", "112");
        emergencyNumbers.put("FJ", "917");
        emergencyNumbers.put("NZ", "111");
        emergencyNumbers.put("SB", "999");
        emergencyNumbers.put("VU", "112");

        emergencyNumbers.put("CA", "911");
        emergencyNumbers.put("MX", "066");
        emergencyNumbers.put("PM", "17");
        emergencyNumbers.put("US", "911");

        emergencyNumbers.put("BB", "211");
        emergencyNumbers.put("KY", "911");
        emergencyNumbers.put("CR", "911");
        emergencyNumbers.put("DO", "911");
        emergencyNumbers.put("GT", "110");
        emergencyNumbers.put("SV", "911");
        emergencyNumbers.put("HT", "114");
        emergencyNumbers.put("HN", "199");
        emergencyNumbers.put("JM", "119");
        emergencyNumbers.put("NI", "911");
        emergencyNumbers.put("PA", "911");
        emergencyNumbers.put("TT", "999");

        emergencyNumbers.put("AR", "911");
        emergencyNumbers.put("BO", "110");
        emergencyNumbers.put("BR", "190");
        emergencyNumbers.put("CL", "133");
        emergencyNumbers.put("CO", "112");
        emergencyNumbers.put("EC", "911");
        emergencyNumbers.put("GF", "112");
        emergencyNumbers.put("GY", "911");
        emergencyNumbers.put("PY", "911");
        emergencyNumbers.put("PE", "105");
        emergencyNumbers.put("SR", "112");
        emergencyNumbers.put("UY", "911");
        emergencyNumbers.put("VE", "911");
    }

    /**
     * Tries four readings of the text in a fixed order and returns the first that libphonenumber
     * judges valid. Returns null for empty text or when no reading is valid. Each parse failure is
     * swallowed so the next reading still runs, and reordering the steps changes which reading
     * wins when more than one is valid.
     */
    public static Phonenumber.PhoneNumber parseNumberFromInput(Context context, String number) {

        if (TextUtils.isEmpty(number)) {
            return null;
        }

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phone = null;
        Phonenumber.PhoneNumber result;
        /* With country code */
        try {
            // With a null region only text that starts with an international prefix, such as
            // "+14155550123", parses here.
            phone = phoneUtil.parse(number, null);
        } catch (NumberParseException ignored) {
        }

        // A parse can succeed yet give an invalid number, for example one with too few digits, so
        // each step also checks isValidNumber before returning.
        if (phone != null && phoneUtil.isValidNumber(phone)) {
            return phone;
        }

        /* No country code */
        phone = null;
        try {
            // Reads the text as a national number of the SIM region, e.g. "07911 123456" with SIM
            // region GB.
            phone = phoneUtil.parse(number, CountryPhoneUtils.getSimCountry(context));
        } catch (NumberParseException ignored) {
        }

        if (phone != null && phoneUtil.isValidNumber(phone)) {
            return phone;
        }

        /* Prefixed with the SIM calling code */
        phone = null;
        try {
            // Prepends the digits from getSimCallingCode, so a local number typed without an area
            // code gets the device's own one: with area code 415 and SIM region US, "5550123" is
            // read as "4155550123".
            phone = phoneUtil.parse(CountryPhoneUtils.getSimCallingCode(context) + number, CountryPhoneUtils.getSimCountry(context));
        } catch (NumberParseException ignored) {
        }

        if (phone != null && phoneUtil.isValidNumber(phone)) {
            return phone;
        }

        /* No region */
        phone = null;
        try {
            // The last try treats bare digits as international, so "447911123456" is read as
            // "+447911123456".
            phone = phoneUtil.parse("+" + number, null);
        } catch (NumberParseException ignored) {
        }

        if (phone != null && phoneUtil.isValidNumber(phone)) {
            return phone;
        }

        result = null;

        return result;
    }

    /**
     * Country code 1 must pass the full validity check. Any other country code is also accepted
     * when its length is merely possible, which lets through numbers the metadata does not
     * recognise. A null phone throws, because getCountryCode is called on it.
     */
    public static boolean isValidNumber(Phonenumber.PhoneNumber phone) {
        if (phone.getCountryCode() == 1)
        {
            return PhoneNumberUtil.getInstance().isValidNumber(phone);
        }
        else
        {
            return PhoneNumberUtil.getInstance().isValidNumber(phone) || PhoneNumberUtil.getInstance().isPossibleNumber(phone);
        }
    }

    /**
     * Returns "" rather than null for a null or invalid number; getSimCallingCode tests for that
     * empty string to detect failure. A valid GB mobile gives a form like "+447911123456".
     */
    public static String formatE164(Phonenumber.PhoneNumber phone) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        if (phone != null && phoneUtil.isValidNumber(phone)) {
            return phoneUtil.format(phone,
                    PhoneNumberUtil.PhoneNumberFormat.E164);
        } else {
            return "";
        }
    }

    /**
     * Double-checked lookup: the outer null test skips the lock once the cache is filled, and the
     * inner test stops two threads from both querying TelephonyManager.
     */
    public static String getSimCountry(Context context) {

        if (simCountryCache == null) {
            synchronized (lock) {
                if (simCountryCache == null) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // Upper-cased with Locale.US so that locale-specific case rules cannot alter
                    // the letters of the region code.
                    String simCountry = telephonyManager.getSimCountryIso().toUpperCase(Locale.US);
                    if (TextUtils.isEmpty(simCountry)) {
                        // Falls back to the default locale's country without caching it, so a SIM
                        // that reports a region later is still picked up. The fallback may itself
                        // be an empty string.
                        return Locale.getDefault().getCountry().toUpperCase();
                    }
                    simCountryCache = simCountry;
                }
            }
        }

        return simCountryCache;
    }

    /**
     * Parses the device's own number in the SIM region, formats it as E.164, and caches the
     * geographical area code that follows the country code. Returns null without caching when the
     * number cannot be parsed or is not valid, so the next call queries again.
     */
    public static String getSimCallingCode(Context context) {
        if (simCallingCodeCache == null) {
            synchronized (lock) {
                if (simCallingCodeCache == null) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                    try {
                        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

                        // The device number is read in the SIM's own reported region rather than
                        // the getSimCountry value, so the locale fallback is never used here.
                        Phonenumber.PhoneNumber phone = phoneUtil.parse(PhoneUtils.getPhoneNumber(context), telephonyManager.getSimCountryIso().toUpperCase(Locale.US));
                        String formattedPhoneNumber = formatE164(phone);

                        if (TextUtils.isEmpty(formattedPhoneNumber)) {
                            return null;
                        }

                        // For "+14155550123" this is 3; with the one-digit country code the cut
                        // runs from character 2 to 5 and gives "415". A number with no
                        // geographical area code gives 0, which caches an empty string.
                        int nationalNumberLength = phoneUtil.getLengthOfGeographicalAreaCode(phone);
                        // countryCodeLength is the digit count of getCountryCode(), e.g. 44 gives 2. The
                        // substring then starts at index 3 and is getLengthOfGeographicalAreaCode(phone) characters long.
                        int countryCodeLength = String.valueOf(phone.getCountryCode()).length();

                        // Skip the leading '+' and the country code of the E.164 form
                        simCallingCodeCache = formattedPhoneNumber.substring(
                                1 + countryCodeLength,
                                1 + countryCodeLength + nationalNumberLength);


                    } catch (NumberParseException e) {
                        return null;
                    }
                }
            }
        }

        return simCallingCodeCache;
    }

    /**
     * Every non-digit is removed first, including a leading '+', so the text is always read as a
     * number of the given region. parseAndKeepRawInput stores those digits for formatForRegion. A
     * null number or region gives null, and so does a parse failure, which is also logged.
     */
    public static Phonenumber.PhoneNumber parseNumberInRegion(String number, String region) {
        if (number != null && region != null) {
            number = CountryPhoneUtils.stripNonDigits(number);
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                return phoneUtil.parseAndKeepRawInput(number, region);
            } catch (NumberParseException e) {
                AppLog.logError("I18nPhoneUtils", "error formatting phone number", e);
                return null;
            }
        }

        return null;
    }

    /**
     * Returns null unless the number is valid and carries a country code. For "+447911123456" the
     * national form is "07911 123456".
     */
    public static String formatNational(Phonenumber.PhoneNumber phone) {
        if (phone == null) {
            return null;
        }

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        if (phoneUtil.isValidNumber(phone)
                && phone.hasCountryCode()) {
            return phoneUtil.format(phone,
                    PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        } else {
            return null;
        }
    }

    /**
     * Uses the raw input kept by parseAndKeepRawInput to format the number in the style it was
     * typed, with region as the place it is dialled from. Without raw input the library falls back
     * to national formatting.
     */
    public static String formatForRegion(Phonenumber.PhoneNumber phone, String region) {
        PhoneNumberUtil pnu = PhoneNumberUtil.getInstance();
        return pnu.formatInOriginalFormat(phone, region);
    }

    /**
     * Keeps only characters matching \d, so "(415) 555-0123" gives "4155550123"; null stays null.
     */
    public static String stripNonDigits(String s) {
        if (s == null) {
            return null;
        }
        return s.replaceAll("[^\\d]", "");
    }

    /**
     * Upper-cases first because libphonenumber region codes are upper case, so "gb" gives 44. An
     * unknown region gives 0, and a null one throws.
     */
    public static int getCountryCodeForRegion(String region) {
        PhoneNumberUtil pnu = PhoneNumberUtil.getInstance();
        return pnu.getCountryCodeForRegion(region.toUpperCase(Locale.US));
    }

    /**
     * Parses with no default region, so the text needs a leading '+'. Returns the region for the
     * resulting country code, which is the main region when several regions share that code.
     * Returns null on a parse failure.
     */
    public static String getRegionCode(String prefix) {
        PhoneNumberUtil pnu = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber number = pnu.parse(prefix, null);
            return pnu.getRegionCodeForCountryCode(number.getCountryCode());
        } catch (NumberParseException e) {
            return null;
        }
    }

    /**
     * Same rules as formatNational but in INTERNATIONAL form, e.g. "+44 7911 123456".
     */
    public static String formatInternational(Phonenumber.PhoneNumber phone) {
        if (phone == null) {
            return null;
        }

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        if (phoneUtil.isValidNumber(phone)
                && phone.hasCountryCode()) {
            return phoneUtil.format(phone,
                    PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } else {
            return null;
        }
    }

    /**
     * Makes a single parse in the SIM region and, unlike parseNumberFromInput, does no validity
     * check, so a parseable but invalid number is still returned.
     */
    public static Phonenumber.PhoneNumber parseNumberWithContext(Context context, String number) {
        if (number == null) {
            return null;
        }
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            return phoneUtil.parse(number, getSimCountry(context));
        } catch (NumberParseException e) {
            return null;
        }
    }

    /**
     * Removes every '+', not only a leading one.
     */
    public static String stripPlus(String number) {
        if (number == null) {
            return null;
        }

        return number.replace("+", "");
    }
}
