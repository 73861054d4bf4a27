/*
 * Converts a parsed geocoding response into an android.location.Address with up to three display
 * lines, and joins an Address's lines into one string. marshallResponse reads only the first
 * result. It first maps each address component onto Address fields or local holders, then fills
 * missing street and locality values from fallbacks. Finally it builds the line texts using the
 * per-country AddressFormatInfo that getCountryFormat returns. getCountryFormat keeps one format
 * object per upper-cased country code in a static map shared by all calls, and marshallResponse
 * writes line1Format on that shared object for sublocality-level countries, so the written pattern
 * stays for later calls.
 */
package com.miritec.android.core.models.gson;

import android.location.Address;
import android.text.TextUtils;

import com.miritec.utils360.error_handling.Preconditions;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class GeocodeResponse {

    /**
     * Cache of formats keyed by upper-cased country code; every empty or unknown code shares the
     * single entry stored under "default".
     */
    private static HashMap<String, AddressFormatInfo> sCountryFormats = new HashMap<>();
    /**
     * Conversion proceeds only when this is exactly "OK".
     */
    public String status;
    /**
     * Only the first element is read.
     */
    List<Results> results;

    public static Address marshallResponse(GeocodeResponse response) {
        // The null checks come before equals and size so that a missing field yields null instead
        // of an exception.
        if (response.status == null || response.results == null || !response.status.equals("OK") || response.results.size() < 1) {
            return null;
        }

        Address address = new Address(Locale.getDefault());
        Results result = response.results.get(0);

        if (!result.addressComponents.isEmpty()) {
            // collect all components
            String streetName = null;
            // These holders keep components that are used only as fallbacks or in line building,
            // not written straight to the Address.
            String intersection = null;
            String neighborhood = null;
            String state = null;
            String sublocalityLevel_1 = null;
            String sublocalityLevel_3 = null;
            String sublocalityLevel_4 = null;

            // A component can carry several types and each one runs its own branch. For the same
            // type, a later component overwrites an earlier one, except route and premise, which
            // only fill an empty slot.
            for (Results.AddressComponents component : result.addressComponents) {
                for (String type : component.types) {
                    if (type.equals("street_number")) {
                        address.setSubThoroughfare(component.longName);
                    } else if (type.equals("street_address")) {
                        address.setThoroughfare(component.longName);
                    } else if (type.equals("route")) {
                        // A route fills the thoroughfare only if a street_address has not already
                        // set it, and it uses the short name; a street_address met later still
                        // overwrites it.
                        if (address.getThoroughfare() == null) {
                            address.setThoroughfare(component.shortName);
                        }
                    } else if (type.equals("locality")) {
                        address.setLocality(component.longName);
                    } else if (type.equals("postal_code")) {
                        address.setPostalCode(component.longName);
                    } else if (type.equals("country")) {
                        address.setCountryName(component.longName);
                        // The short name becomes the country code, which selects the format below.
                        address.setCountryCode(component.shortName);
                    } else if (type.equals("intersection")) {
                        intersection = component.longName;
                    } else if (type.equals("neighborhood")) {
                        neighborhood = component.longName;
                    } else if (type.equals("sublocality")) {
                        address.setSubLocality(component.longName);
                    } else if (type.equals("administrative_area_level_1")) {
                        // The admin area gets the short form for display, while the long form is
                        // kept for the locality fallback.
                        address.setAdminArea(component.shortName);
                        state = component.longName;
                    } else if (type.equals("administrative_area_level_2")) {
                        address.setSubAdminArea(component.longName);
                    } else if (type.equals("administrative_area_level_3")) {
                        // not used
                    } else if (type.equals("sublocality_level_1")) {
                        sublocalityLevel_1 = component.longName;
                    } else if (type.equals("sublocality_level_2")) {
                        // The sublocality_level_2 value serves both as the last thoroughfare
                        // fallback and as the first piece of the sublocality chain.
                        streetName = component.longName;
                    } else if (type.equals("sublocality_level_3")) {
                        sublocalityLevel_3 = component.longName;
                    } else if (type.equals("sublocality_level_4")) {
                        sublocalityLevel_4 = component.longName;
                    } else if (type.equals("premise") && address.getSubThoroughfare() == null) {
                        address.setSubThoroughfare(component.longName);
                    }
                }
            }
            // Geometry and its location are read without null checks.
            address.setLatitude(result.geometry.location.lat);
            address.setLongitude(result.geometry.location.lng);

            // The fallback order is intersection, then sublocality_level_2, and the thoroughfare
            // can still end up null.
            if (address.getThoroughfare() == null) {
                if (intersection != null) {
                    address.setThoroughfare(intersection);
                } else {
                    address.setThoroughfare(streetName);
                }
            }

            // With no locality, the sub-locality is promoted and also becomes the neighborhood if
            // none was found; otherwise the state's long name becomes the locality and the
            // neighborhood moves into the sub-locality.
            if (address.getLocality() == null) {
                if (address.getSubLocality() != null) {
                    address.setLocality(address.getSubLocality());
                    neighborhood = neighborhood == null ? address.getSubLocality() : neighborhood;
                } else {
                    address.setLocality(state);
                    address.setSubLocality(neighborhood);
                }
            }

            String addressLine1 = "";
            String addressLine2 = "";
            String addressLine3 = "";

            // some countries have different formats
            AddressFormatInfo formatInfo = getCountryFormat(address.getCountryCode());

            // Only JP enables sublocality levels in the table. Levels 2, 3 and 4 are joined with
            // hyphens and then combined with level 1. For example, levels "1", "2", "3" and level
            // 1 "A" give "1-2-3 A", or "A1-2-3" when the device language is Japanese.
            if (formatInfo.useSublocalityLevels) {
                // streetName is actually sublocality_level_2
                StringBuilder sublocalities = new StringBuilder();
                if (streetName != null) {
                    sublocalities.append(streetName);
                }
                if (sublocalityLevel_3 != null) {
                    if (sublocalities.length() > 0) {
                        sublocalities.append("-");
                    }
                    sublocalities.append(sublocalityLevel_3);
                }
                if (sublocalityLevel_4 != null) {
                    if (sublocalities.length() > 0) {
                        sublocalities.append("-");
                    }
                    sublocalities.append(sublocalityLevel_4);
                }

                if (sublocalityLevel_1 != null) {
                    //Japanese
                    if (Locale.getDefault().getLanguage().contains("ja")) {
                        // This writes into the cached format object, so the chosen pattern stays
                        // there for every later call for this country.
                        formatInfo.line1Format = "%2$s%1$s";
                    } else {
                        //English
                        formatInfo.line1Format = "%1$s %2$s";
                    }

                    addressLine1 = String.format(formatInfo.line1Format, sublocalities.toString(), sublocalityLevel_1);
                } else {
                    addressLine1 = "";
                }

            } else {
                // neighborhood specific street format
                if (!TextUtils.isEmpty(address.getThoroughfare()) && !TextUtils.isEmpty(address.getSubThoroughfare())) {

                    // plain street format
                    if (TextUtils.isEmpty(neighborhood) || TextUtils.isEmpty(formatInfo.line1WithNeighborhoodFormat)) {
                        addressLine1 = String.format(formatInfo.line1Format, address.getSubThoroughfare(), address.getThoroughfare());
                        addressLine3 = String.format(formatInfo.line1Format, "", address.getThoroughfare()).trim().replaceAll("^,\\s*|\\s*,$", "");
                    }
                    // use neighborhood and optional 4th item if present
                    else {
                        // When the flag is set, the fourth argument is the sub-locality;
                        // String.format ignores arguments the pattern does not reference.
                        if (formatInfo.has4NeighborhoodEntries) {
                            addressLine1 = String.format(formatInfo.line1WithNeighborhoodFormat,
                                    address.getSubThoroughfare(),
                                    address.getThoroughfare(),
                                    neighborhood,
                                    address.getSubLocality());
                            addressLine3 = String.format(formatInfo.line1WithNeighborhoodFormat,
                                    "",
                                    address.getThoroughfare(),
                                    neighborhood,
                                    address.getSubLocality()).trim();
                        } else {
                            // With the BR pattern "%2$s, %1$s - %3$s", number "100", street "Rua
                            // X" and neighborhood "Centro" give "Rua X, 100 - Centro".
                            addressLine1 = String.format(formatInfo.line1WithNeighborhoodFormat,
                                    address.getSubThoroughfare(),
                                    address.getThoroughfare(),
                                    neighborhood);
                            addressLine3 = String.format(formatInfo.line1WithNeighborhoodFormat,
                                    "",
                                    address.getThoroughfare(),
                                    neighborhood).trim();
                        }
                    }
                } else if (!TextUtils.isEmpty(address.getThoroughfare())) {
                    addressLine1 = address.getThoroughfare();
                } else {
                    addressLine1 = address.getSubThoroughfare();
                    addressLine3 = "";
                }

            }

            if (address.getSubLocality() != null && formatInfo.useSublocality) {
                addressLine2 = address.getSubLocality();
            }
            // The equality check avoids "X, X" when the locality was promoted from the
            // sub-locality.
            if (address.getLocality() != null && !addressLine2.equals(address.getLocality())) {
                addressLine2 += TextUtils.isEmpty(addressLine2) ? "" : ", ";
                addressLine2 += address.getLocality();
            }
            if (!formatInfo.useState || TextUtils.isEmpty(address.getAdminArea())) {
                if (TextUtils.isEmpty(addressLine2)) {
                    addressLine2 = address.getCountryName();
                }
            } else {
                // Japanese locale puts the prefecture first for addresses in Japan
                if (Locale.getDefault().getLanguage().toUpperCase().contains("JA") && address.getCountryCode().toUpperCase().equals("JP")) {
                    // The prefecture is prepended with no separator.
                    addressLine2 = address.getAdminArea() + addressLine2;
                } else {
                    addressLine2 += TextUtils.isEmpty(addressLine2) ? "" : ", ";
                    addressLine2 += address.getAdminArea();
                }
            }

            // if there is an issue parsing the attributes, use formatted address
            if (!TextUtils.isEmpty(result.formattedAddress)
                    && !TextUtils.isEmpty(address.getLocality())
                    && TextUtils.isEmpty(addressLine1)) {
                int index = result.formattedAddress.indexOf(address.getLocality());
                String remainder;
                if (index > 0) {
                    addressLine1 = result.formattedAddress.substring(0, index).trim().replaceAll(",$", "");
                    remainder = result.formattedAddress.substring(index);
                } else {
                    addressLine1 = result.formattedAddress.trim();
                    remainder = "";
                }

                // The house number is matched literally as a whole token, and only its first match is removed.
                if (!TextUtils.isEmpty(address.getSubThoroughfare())) {
                    // strip the house number to get the street
                    addressLine3 = addressLine1.replaceFirst("(?<!\\p{Alnum})" + Pattern.quote(address.getSubThoroughfare()) + "(?!\\p{Alnum})", "").trim();
                }

                if (formatInfo.swapAddressLines) {
                    if (TextUtils.isEmpty(addressLine2)) {
                        addressLine2 = addressLine1;
                    }
                    addressLine1 = remainder;
                } else if (TextUtils.isEmpty(addressLine2)) {
                    addressLine2 = remainder;
                }
            }

            // The lines are written in reverse order for swapped formats, and for
            // Japanese-language devices showing JP addresses.
            if (formatInfo.swapAddressLines || (Locale.getDefault().getLanguage().toUpperCase().contains("JA") && "JP".equalsIgnoreCase(address.getCountryCode()))) {
                address.setAddressLine(0, addressLine2);
                address.setAddressLine(1, addressLine1);
            } else {
                address.setAddressLine(0, addressLine1);
                address.setAddressLine(1, addressLine2);
            }
            address.setAddressLine(2, addressLine3);
        } else {
            address.setAddressLine(0, result.formattedAddress);
        }

        return address;
    }

    /**
     * Empty or null codes map to "UNSUPPORTED"; codes without an enum constant make valueOf throw
     * and are caught as UNSUPPORTED. Unsupported codes are cached only under "default", never
     * under their own code, so each call for them repeats valueOf.
     */
    private static AddressFormatInfo getCountryFormat(String countryCode) {
        AddressFormatInfo result;
        // Upper-casing is needed because valueOf matches constant names exactly.
        countryCode = TextUtils.isEmpty(countryCode) ? "UNSUPPORTED" : countryCode.toUpperCase();

        // build and cache the format on first use
        if (!sCountryFormats.containsKey(countryCode)) {
            SupportedCountryCodes code;
            try {
                code = SupportedCountryCodes.valueOf(countryCode);
            } catch (IllegalArgumentException e) {
                code = SupportedCountryCodes.UNSUPPORTED;
            }

            switch (code) {
                case US:
                    // The one-argument constructor enables the state and leaves the neighborhood
                    // pattern empty.
                    result = new AddressFormatInfo("%1$s %2$s");
                    break;

                case JP:
                    result = new AddressFormatInfo("%2$s %1$s", "%3$s-%2$s-%1$s %4$s", true, false, true, false);
                    break;

                case AU:
                    // An empty neighborhood pattern makes marshallResponse always use the plain
                    // pattern.
                    result = new AddressFormatInfo("%1$s %2$s", "", false, false, false, false);
                    break;

                case BR:
                    result = new AddressFormatInfo("%2$s, %1$s", "%2$s, %1$s - %3$s", false, false, false, false);
                    break;

                case CA:
                    result = new AddressFormatInfo("%1$s %2$s");
                    break;

                case CN:
                    result = new AddressFormatInfo("%1$s %2$s", "", false, true, false, false);
                    break;

                case FR:
                    result = new AddressFormatInfo("%1$s %2$s", "", false, false, false, false);
                    break;

                case HK:
                    result = new AddressFormatInfo("%1$s %2$s", "", false, true, false, false);
                    break;

                case IN:
                    result = new AddressFormatInfo("%1$s, %2$s", "%1$s, %2$s, %3$s", false, true, false, false);
                    break;

                case IE:
                    result = new AddressFormatInfo("%1$s %2$s", "", false, false, false, false);
                    break;

                case IT:
                    result = new AddressFormatInfo("%2$s, %1$s", "", false, false, false, false);
                    break;

                case NZ:
                    result = new AddressFormatInfo("%1$s %2$s", "%1$s %2$s, %3$s", false, false, false, false);
                    break;

                case RU:
                    result = new AddressFormatInfo("%2$s, %1$s", "", false, false, false, false);
                    break;

                case SG:
                    result = new AddressFormatInfo("%1$s %2$s", "", false, false, false, false);
                    break;

                case KR:
                    result = new AddressFormatInfo("%1$s %2$s", "", false, true, false, false);
                    break;

                case ES:
                    result = new AddressFormatInfo("%2$s, %1$s", "", false, false, false, false);
                    break;

                case TW:
                    result = new AddressFormatInfo("%1$s, %2$s", "", false, false, false, false);
                    break;

                case GB:
                    result = new AddressFormatInfo("%1$s %2$s", "", false, false, false, false);
                    break;

                case ZA:
                    result = new AddressFormatInfo("%1$s %2$s", "", false, false, false, false);
                    break;

                case CL:
                    result = new AddressFormatInfo("%2$s %1$s", "", true, false, false, false);
                    break;

                case MY:
                    result = new AddressFormatInfo("%2$s %1$s", "", false, true, false, false);
                    break;

                case MX:
                    result = new AddressFormatInfo("%2$s %1$s", "", false, true, false, false);
                    break;

                case HU:
                    // HU is the only entry that swaps the address lines.
                    result = new AddressFormatInfo("%2$s %1$s", "", false, false, false, true);
                    break;

                case DE:
                    result = new AddressFormatInfo("%2$s %1$s", "", true, false, false, false);
                    break;

                case UNSUPPORTED:
                default:
                    if (sCountryFormats.containsKey("default")) {
                        return sCountryFormats.get("default");
                    } else {
                        // The default pattern puts the street before the number.
                        result = new AddressFormatInfo("%2$s %1$s", "", false, false, false, false);
                        sCountryFormats.put("default", result);

                        return result;
                    }
            }
            // Storing the result lets later calls for this code skip the switch.
            sCountryFormats.put(countryCode, result);

            return result;
        } else {
            return sCountryFormats.get(countryCode);
        }
    }

    public static String getAddressString(Address address) {
        Preconditions.checkNotNull(address);

        StringBuilder sb = new StringBuilder();
        int maxIndex = address.getMaxAddressLineIndex();
        for (int i = 0; i <= maxIndex; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(address.getAddressLine(i));
        }
        return sb.toString();
    }

    /**
     * Constant names must equal upper-case country codes for valueOf to find them.
     */
    private enum SupportedCountryCodes {
        US, JP, AU, BR, CA, CN, FR, HK, IN, IE, IT, NZ, RU, SG, KR, ES, TW, GB, ZA, CL, MY, MX, HU, DE, UNSUPPORTED,
    }

    /**
     * Per-country rules that marshallResponse uses to build the lines.
     */
    private static class AddressFormatInfo {
        /**
         * %1$s is the house number and %2$s is the street.
         */
        String line1Format;
        /**
         * This adds %3$s for the neighborhood and, with has4NeighborhoodEntries, %4$s for the
         * sub-locality; an empty value disables it.
         */
        String line1WithNeighborhoodFormat;
        boolean useState;
        boolean useSublocality;
        boolean useSublocalityLevels;
        boolean swapAddressLines;
        boolean has4NeighborhoodEntries;

        private AddressFormatInfo(String line1Format, String line1WithNeighborhoodFormat, boolean useState,
                                  boolean useSublocality, boolean useSublocalityLevels, boolean swapAddressLines,
                                  boolean has4NeighborhoodEntries) {

            this.line1Format = line1Format;
            this.line1WithNeighborhoodFormat = line1WithNeighborhoodFormat;
            this.useState = useState;
            this.useSublocality = useSublocality;
            this.useSublocalityLevels = useSublocalityLevels;
            this.swapAddressLines = swapAddressLines;
            this.has4NeighborhoodEntries = has4NeighborhoodEntries;
        }

        private AddressFormatInfo(String line1Format, String line1WithNeighborhoodFormat, boolean useState,
                                  boolean useSublocality, boolean useSublocalityLevels, boolean swapAddressLines) {
            this(line1Format, line1WithNeighborhoodFormat, useState, useSublocality, useSublocalityLevels, swapAddressLines, false);
        }

        /**
         * This default enables only the state flag.
         */
        private AddressFormatInfo(String line1Format, String line1WithNeighborhoodFormat) {
            this(line1Format, line1WithNeighborhoodFormat, true, false, false, false);
        }

        private AddressFormatInfo(String line1Format) {
            this(line1Format, "");
        }
    }

    static class Results {
        List<AddressComponents> addressComponents;
        String formattedAddress;
        List<String> types;
        Results.Geometry geometry;

        static class Geometry {
            SimpleLocation location;
            String locationType;
            /**
             * Gson skips transient fields by default, so the viewport is never filled.
             */
            transient Object viewport;

            static class SimpleLocation {
                double lat;
                double lng;
            }
        }

        /**
         * Each entry in types selects a branch in marshallResponse.
         */
        static class AddressComponents {
            String longName;
            String shortName;
            List<String> types;
        }
    }
}
