/*
 * Parses, validates and formats phone numbers with libphonenumber, using the device's SIM country,
 * its own number and its locale as defaults. Three static caches (region code, country calling
 * code, national destination prefix) are filled lazily under one shared lock with double-checked
 * initialization. A fallback result is returned without being cached, so later calls read the
 * device data again. parseValidNumber chains several parse attempts that depend on those caches,
 * and getEmergencyNumber looks up a fixed region table, falling back from network to SIM to
 * locale.
 */
package com.miritec.android.shared.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.miritec.utils360.PhoneUtils;

import java.util.HashMap;
import java.util.Locale;

public class I18nPhoneUtils {
    /**
     * One lock shared by getCountryCode, getRegionCode and getNationalPrefix, so only one of the
     * three caches is being filled at a time.
     */
    private static final Object lock = new Object();
    /**
     * -1 means not yet known; only a supported calling code read from the device's own number is
     * ever stored here.
     */
    private static int countryCode = -1;
    /**
     * Upper-cased SIM ISO country. It stays null while the SIM reports none, so the locale
     * fallback is worked out again on each call.
     */
    private static String simCountry;
    /**
     * Digits of the national destination code of the device's own number; null until they are
     * derived successfully.
     */
    private static String nationalPrefix;

    //International emergency numbers by region code
    private static final HashMap<String, String> emergencyNumbers = new HashMap<>();

    static {

        //Africa
        emergencyNumbers.put("DZ", "17"); //Algeria
        emergencyNumbers.put("BW", "911"); //Botswana
        emergencyNumbers.put("CM", "112"); //Cameroon
        emergencyNumbers.put("TD", "17"); //Chad
        emergencyNumbers.put("DJ", "17"); //Djibouti
        emergencyNumbers.put("EG", "112"); //Egypt
        emergencyNumbers.put("GH", "999"); //Ghana
        emergencyNumbers.put("ML", "17"); //Mali
        emergencyNumbers.put("MU", "999"); //Mauritius
        emergencyNumbers.put("MA", "19"); //Morocco
        emergencyNumbers.put("NG", "112"); //Nigeria
        emergencyNumbers.put("RW", "112"); //Rwanda
        emergencyNumbers.put("SL", "019"); //Sierra Leone
        emergencyNumbers.put("SO", "888"); //Somalia
        emergencyNumbers.put("ZA", "112"); //South Africa
        emergencyNumbers.put("SD", "999"); //Sudan
        emergencyNumbers.put("TN", "197"); //Tunisia
        emergencyNumbers.put("UG", "112"); //Uganda
        emergencyNumbers.put("ZM", "112"); //Zambia
        emergencyNumbers.put("ZW", "112"); //Zimbabwe

        //Asia
        emergencyNumbers.put("AF", "119"); //Afghanistan
        emergencyNumbers.put("BH", "999"); //Bahrain
        emergencyNumbers.put("BD", "999"); //Bangladesh
        emergencyNumbers.put("KH", "117"); //Cambodia
        emergencyNumbers.put("CN", "110"); //China
        emergencyNumbers.put("HK", "112"); //Hong Kong
        emergencyNumbers.put("IN", "100"); //India
        emergencyNumbers.put("ID", "110"); //Indonesia
        emergencyNumbers.put("IR", "110"); //Iran
        emergencyNumbers.put("IL", "100"); //Israel
        emergencyNumbers.put("JP", "110"); //Japan
        emergencyNumbers.put("JO", "112"); //Jordan
        emergencyNumbers.put("KZ", "112"); //Kazakhstan
        emergencyNumbers.put("KP", "112"); //North Korea
        emergencyNumbers.put("KR", "112"); //South Korea
        emergencyNumbers.put("KW", "112"); //Kuwait
        emergencyNumbers.put("LB", "112"); //Lebanon
        emergencyNumbers.put("MV", "999"); //Maldives
        emergencyNumbers.put("MY", "112"); //Malaysia
        emergencyNumbers.put("MN", "100"); //Mongolia
        emergencyNumbers.put("NP", "100"); //Nepal
        emergencyNumbers.put("OM", "999"); //Oman
        emergencyNumbers.put("PK", "15"); //Pakistan
        emergencyNumbers.put("PH", "112"); //Philippines
        emergencyNumbers.put("QA", "999"); //Qatar
        emergencyNumbers.put("SA", "999"); //Saudi Arabia
        emergencyNumbers.put("SG", "999"); //Singapore
        emergencyNumbers.put("LK", "118"); //Sri Lanka
        emergencyNumbers.put("SY", "112"); //Syria
        emergencyNumbers.put("TW", "110"); //Taiwan
        emergencyNumbers.put("TJ", "112"); //Tajikistan
        emergencyNumbers.put("TH", "999"); //Thailand
        emergencyNumbers.put("AE", "999"); //UAE
        emergencyNumbers.put("VN", "113"); //Vietnam

        //Europe
        emergencyNumbers.put("AL", "129"); //Albania
        emergencyNumbers.put("AM", "102"); //Armenia
        emergencyNumbers.put("AT", "112"); //Austria
        emergencyNumbers.put("AZ", "112"); //Azerbaijan
        emergencyNumbers.put("BY", "102"); //Belarus
        emergencyNumbers.put("BE", "112"); //Belgium
        emergencyNumbers.put("BA", "112"); //Bosnia and Herzegovina
        emergencyNumbers.put("BG", "112"); //Bulgaria
        emergencyNumbers.put("HR", "112"); //Croatia
        emergencyNumbers.put("CY", "112"); //Cyprus
        emergencyNumbers.put("CZ", "112"); //Czech Republic
        emergencyNumbers.put("DK", "112"); //Denmark
        emergencyNumbers.put("EE", "112"); //Estonia
        emergencyNumbers.put("FO", "112"); //Faroe Islands
        emergencyNumbers.put("FI", "112"); //Finland
        emergencyNumbers.put("FR", "112"); //France
        emergencyNumbers.put("GE", "112"); //Georgia
        emergencyNumbers.put("DE", "112"); //Germany
        emergencyNumbers.put("GI", "112"); //Gibraltar
        emergencyNumbers.put("GR", "112"); //Greece
        emergencyNumbers.put("GL", "112"); //Greenland
        emergencyNumbers.put("HU", "112"); //Hungary
        emergencyNumbers.put("IS", "112"); //Iceland
        emergencyNumbers.put("IE", "112"); //Ireland
        emergencyNumbers.put("IT", "112"); //Italy
        emergencyNumbers.put("LV", "112"); //Latvia
        emergencyNumbers.put("LT", "112"); //Lithuania
        emergencyNumbers.put("LU", "112"); //Luxembourg
        emergencyNumbers.put("MK", "112"); //Macedonia
        emergencyNumbers.put("MT", "112"); //Malta
        emergencyNumbers.put("MD", "112"); //Moldova
        emergencyNumbers.put("MC", "112"); //Monaco
        emergencyNumbers.put("ME", "112"); //Montenegro
        emergencyNumbers.put("NL", "112"); //Netherlands
        emergencyNumbers.put("NO", "112"); //Norway
        emergencyNumbers.put("PL", "112"); //Poland
        emergencyNumbers.put("PT", "112"); //Portugal
        emergencyNumbers.put("RO", "112"); //Romania
        emergencyNumbers.put("RU", "112"); //Russia
        emergencyNumbers.put("SM", "113"); //San Marino
        emergencyNumbers.put("RS", "112"); //Serbia
        emergencyNumbers.put("SK", "112"); //Slovakia
        emergencyNumbers.put("SI", "112"); //Slovenia
        emergencyNumbers.put("ES", "112"); //Spain
        emergencyNumbers.put("SE", "112"); //Sweden
        emergencyNumbers.put("CH", "112"); //Switzerland
        emergencyNumbers.put("TR", "155"); //Turkey
        emergencyNumbers.put("UA", "112"); //Ukraine
        emergencyNumbers.put("GB", "112"); //UK
        emergencyNumbers.put("VA", "113"); //Vatican City

        //Oceania
        emergencyNumbers.put("AU", "112"); //Australia
        emergencyNumbers.put("FJ", "917"); //Fiji
        emergencyNumbers.put("NZ", "111"); //New Zealand
        emergencyNumbers.put("SB", "999"); //Solomon Islands
        emergencyNumbers.put("VU", "112"); //Vanuatu

        //North & Central America;
        emergencyNumbers.put("CA", "911"); //Canada
        emergencyNumbers.put("MX", "066"); //Mexico
        emergencyNumbers.put("PM", "17"); //Saint Pierre & Miquelon
        emergencyNumbers.put("US", "911"); //USA
        emergencyNumbers.put("BB", "211"); //Barbados
        emergencyNumbers.put("KY", "911"); //Cayman Islands
        emergencyNumbers.put("CR", "911"); //Costa Rica
        emergencyNumbers.put("DO", "911"); //Dominican Republic
        emergencyNumbers.put("GT", "110"); //Guatemala
        emergencyNumbers.put("SV", "911"); //El Salvador
        emergencyNumbers.put("HT", "114"); //Haiti
        emergencyNumbers.put("HN", "199"); //Honduras
        emergencyNumbers.put("JM", "119"); //Jamaica
        emergencyNumbers.put("NI", "911"); //Nicaragua
        emergencyNumbers.put("PA", "911"); //Panama
        emergencyNumbers.put("TT", "999"); //Trinidad & Tobago

        //South America;
        emergencyNumbers.put("AR", "911"); //Argentina
        emergencyNumbers.put("BO", "110"); //Bolivia
        emergencyNumbers.put("BR", "190"); //Brazil
        emergencyNumbers.put("CL", "133"); //Chile
        emergencyNumbers.put("CO", "112"); //Colombia
        emergencyNumbers.put("EC", "911"); //Ecuador
        emergencyNumbers.put("GF", "112"); //French Guiana
        emergencyNumbers.put("GY", "911"); //Guyana
        emergencyNumbers.put("PY", "911"); //Paraguay
        emergencyNumbers.put("PE", "105"); //Peru
        emergencyNumbers.put("SR", "112"); //Suriname
        emergencyNumbers.put("UY", "911"); //Uruguay
        emergencyNumbers.put("VE", "911"); //Venezuela
    }

    /**
     * Tries four readings in order and returns the first one that isValidNumber accepts. They are:
     * as given with no default region (libphonenumber accepts this only with a leading plus), in
     * the SIM or locale region, in that region with the device's national prefix in front, and
     * with a plus in front. Parse failures are ignored at each step. Empty input, or no valid
     * reading, yields null.
     */
    public static Phonenumber.PhoneNumber parseValidNumber(Context context, String numberString) {
        Phonenumber.PhoneNumber number = null;
        if (TextUtils.isEmpty(numberString)) return null;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            number = phoneUtil.parse(numberString, null);
        }
        catch (NumberParseException e) {
        }

        // international
        if ((number != null) && phoneUtil.isValidNumber(number)) return number;

        // region specific
        number = null;
        try {
            number = phoneUtil.parse(numberString, getRegionCode(context));
        }
        catch (NumberParseException e) {
        }

        if ((number != null) && phoneUtil.isValidNumber(number)) return number;

        // region specific, with the local prefix of the device's own number
        number = null;
        try {
            // Example: input "1234567" with a cached prefix "555" is parsed as "5551234567" in the
            // device region.
            number = phoneUtil.parse(getNationalPrefix(context) + numberString, getRegionCode(context));
        }
        catch (NumberParseException e) {
        }

        if ((number != null) && phoneUtil.isValidNumber(number)) return number;

        // international without plus sign
        number = null;
        try {
            // Covers digits that already start with a calling code; for example "15551234567" is
            // tried again as "+15551234567".
            number = phoneUtil.parse("+" + numberString, null);
        }
        catch (NumberParseException e) {
        }

        if ((number != null) && phoneUtil.isValidNumber(number)) return number;

        return null;
    }

    /**
     * regionCode is the default region for numbers without a leading plus; null works only for
     * numbers that have one.
     */
    public static boolean isValidNumber(String phoneNumber, String regionCode) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phone;
        try {
            phone = phoneUtil.parse(phoneNumber, regionCode);
            // When getCountryCode() is 1, only isValidNumber() is accepted; for any other value, passing isPossibleNumber() is also
            // enough. Any parse failure yields false.
            if (phone.getCountryCode() == 1) return phoneUtil.isValidNumber(phone);
            return phoneUtil.isValidNumber(phone) || phoneUtil.isPossibleNumber(phone);
        }
        catch (NumberParseException e) {
        }
        return false;
    }
    public static boolean isPossibleOrValid(Phonenumber.PhoneNumber phoneNumber) {
        // Same acceptance rule as isValidNumber, applied to a number already parsed, so no parse
        // step can fail here.
        if (phoneNumber.getCountryCode() == 1) {
            return PhoneNumberUtil.getInstance().isValidNumber(phoneNumber);
        }
        return PhoneNumberUtil.getInstance().isValidNumber(phoneNumber) || PhoneNumberUtil.getInstance().isPossibleNumber(phoneNumber);
    }

    //Returns true if the specified countryCallingCode is among the list of supported regions.
    public static boolean isRegionSupported(int countryCallingCode) {
        // libphonenumber returns "ZZ" for a calling code it has no region for.
        return !PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(countryCallingCode).equalsIgnoreCase("ZZ");
    }

    //If the phonenumber is valid, this returns a string in E164 notation
    //If the number is null or not valid, an empty string will be returned
    public static String toE164(Phonenumber.PhoneNumber phoneNumber) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // E164 is a plus, the calling code and the national number with no separators, for example
        // "+15551234567".
        if ((phoneNumber != null) && phoneUtil.isValidNumber(phoneNumber)) {
            return phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
        }
        return "";
    }

    /**
     * Prefers the calling code of the device's own number, parsed in the SIM country. If that
     * number is missing, can't be parsed or has an unsupported code, it falls back to the code of
     * getRegionCode's region, for example 1 for "US".
     */
    public static int getCountryCode(Context context) {
        // The unlocked check skips the lock once a code is cached; the second check inside avoids
        // recomputing when another thread filled it in the meantime.
        if (countryCode == -1) {
            synchronized (lock) {
                if (countryCode == -1) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    Phonenumber.PhoneNumber simNumber;
                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

                    String phoneNumber = PhoneUtils.getPhoneNumber(context);
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        try {
                            simNumber = phoneUtil.parse(phoneNumber, telephonyManager.getSimCountryIso().toUpperCase(Locale.US));
                        }
                        catch (NumberParseException e) {
                            simNumber = null;
                        }
                    }
                    else {
                        simNumber = null;
                    }

                    if ((simNumber != null) && isRegionSupported(simNumber.getCountryCode())) {
                        countryCode = simNumber.getCountryCode();
                    }
                    else {
                        // The sentinel stays in place, so the fallback is not cached and the next
                        // call reads the device again.
                        countryCode = -1;

                        //Fall back to the country code of the region
                        return phoneUtil.getCountryCodeForRegion(getRegionCode(context));
                    }
                }
            }
        }
        return countryCode;
    }

    public static String getRegionCode(Context context) {
        // Same double-checked pattern as getCountryCode.
        if (simCountry == null) {
            synchronized (lock) {
                if (simCountry == null) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    simCountry = telephonyManager.getSimCountryIso().toUpperCase(Locale.US);
                    if (TextUtils.isEmpty(simCountry)) {
                        // Reset to null so an empty SIM country is never cached. The default
                        // locale's country is returned instead, and that may itself be an empty
                        // string.
                        simCountry = null;
                        //Use default locale
                        return Locale.getDefault().getCountry().toUpperCase();
                    }
                }
            }
        }
        return simCountry;
    }

    /**
     * Takes the national destination code digits of the device's own number from its E164 form. It
     * returns null, without caching, when the number can't be parsed or isn't valid.
     */
    public static String getNationalPrefix(Context context) {
        if (nationalPrefix == null) {
            synchronized (lock) {
                if (nationalPrefix == null) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    String regionCode = telephonyManager.getSimCountryIso().toUpperCase(Locale.US); 
                    try {
                        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                        String phone = PhoneUtils.getPhoneNumber(context);

                        Phonenumber.PhoneNumber localNumberWithCountryCode = phoneUtil.parse(phone, regionCode);
                        String localNumberFull = toE164(localNumberWithCountryCode);
                        if (TextUtils.isEmpty(localNumberFull)) return null;

                        // Worked example: for "+15551234567", getCountryCode() is 1, so countryCodeLength is 1.
                        // If this returns 3, the substring is [2, 5), which is "555".
                        int nationalNumberLength = phoneUtil.getLengthOfNationalDestinationCode(localNumberWithCountryCode);
                        int countryCodeLength = ("" + localNumberWithCountryCode.getCountryCode()).length();

                        //Add one for the country code plus's positive sign
                        nationalPrefix = localNumberFull.substring(1 + countryCodeLength, (countryCodeLength + nationalNumberLength) + 1);
                    }
                    catch (NumberParseException e) {
                        // A parse failure returns null and leaves the cache empty, so a later call
                        // tries again.
                        return null;
                    }
                }
            }
        }
        return nationalPrefix;
    }

    /**
     * Looks up the table by network country, then SIM country, then getRegionCode, each
     * upper-cased to match the two-letter keys; the first hit wins, and "112" is used when none
     * matches. Example: network "" and SIM "de" give the key "DE" and so "112". Nothing here is
     * cached, so a change of network shows on the next call.
     */
    public static String getEmergencyNumber(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String networkCode = telephonyManager.getNetworkCountryIso().toUpperCase(Locale.US);
        if (emergencyNumbers.containsKey(networkCode)) return emergencyNumbers.get(networkCode);

        String simCode = telephonyManager.getSimCountryIso().toUpperCase(Locale.US);
        if (emergencyNumbers.containsKey(simCode)) return emergencyNumbers.get(simCode);

        String regionCode = getRegionCode(context);
        if (emergencyNumbers.containsKey(regionCode)) return emergencyNumbers.get(regionCode);

        return "112";
    }

    /**
     * Returns null when either argument is null or parsing fails; parse failures are also logged.
     */
    public static Phonenumber.PhoneNumber parsePhoneNumber(String phoneNumber, String countryCode) {
        if ((phoneNumber != null) && (countryCode != null)) {
            // strip non digits
            phoneNumber = stripNonDigits(phoneNumber);
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                return phoneUtil.parse(phoneNumber, countryCode);
            }
            catch (NumberParseException e) {
                L360Log.logError("I18nPhoneUtils", "error formatting phone number", e);
            }
        }
        return null;
    }

    /**
     * Same input handling as parsePhoneNumber, but parses through parseAndKeepRawInput() instead of parse().
     */
    public static Phonenumber.PhoneNumber parsePhoneNumberLenient(String phoneNumber, String countryCode) {
        if ((phoneNumber != null) && (countryCode != null)) {
            // strip non digits
            phoneNumber = stripNonDigits(phoneNumber);
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                // parseAndKeepRawInput also records on the result the raw input and how the
                // country code was found.
                return phoneUtil.parseAndKeepRawInput(phoneNumber, countryCode);
            }
            catch (NumberParseException e) {
                L360Log.logError("I18nPhoneUtils", "error formatting phone number", e);
            }
        }
        return null;
    }

    public static String getNationalNumber(Phonenumber.PhoneNumber phoneNumber) {
        if (phoneNumber == null) return null;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // Requires both isValidNumber() and hasNationalNumber(); otherwise returns null, as it does for null input.
        if ((phoneUtil.isValidNumber(phoneNumber)) && (phoneNumber.hasNationalNumber())) {
            return phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        }
        return null;
    }

    public static String formatNumber(Phonenumber.PhoneNumber number, String countryCode) {
        // The number is formatted as it would be dialed from the region given as countryCode.
        return PhoneNumberUtil.getInstance().formatOutOfCountryCallingNumber(number, countryCode);
    }

    public static String stripNonDigits(String input) {
        // Null passes through unchanged; input with no digits becomes the empty string.
        if (input == null) return null;
        return input.replaceAll("[^\\d]", "");
    }

    public static int getCountryCodeForRegion(String regionCode) {
        // Upper-cases the code first; libphonenumber returns 0 for a region it doesn't know.
        return PhoneNumberUtil.getInstance().getCountryCodeForRegion(regionCode.toUpperCase(Locale.US));
    }

    //returns the region of an E164 number
    public static String getRegionForNumber(String number) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            // With no default region, only numbers with a leading plus parse; anything else ends
            // in the null return below.
            Phonenumber.PhoneNumber pn = phoneUtil.parse(number, null);
            return phoneUtil.getRegionCodeForCountryCode(pn.getCountryCode());
        }
        catch (NumberParseException ignored) {

        }
        return null;
    }

}
