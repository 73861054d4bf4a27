/*
 * Turns a decoded geocoding reply into an Android Address with display lines. marshallResponse
 * reads only the first result of an OK reply. It copies that result's typed address components
 * into Address fields and fills gaps in the street and locality from other parts. It then asks
 * getCountryFormat for a per-country layout, which decides how the street line and city line are
 * built and in which order they are stored. Layouts are built on first request and kept in a
 * static map keyed by upper-cased country code, shared by all calls.
 */
package com.miritec.android.models.gson;

import android.location.Address;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class GeocodeResponse {
    /**
     * marshallResponse builds an Address only when this is "OK" and results holds at least one
     * entry, and it reads only results.get(0).
     */
    public String status;
    List<Results> results;
    /**
     * Layouts keyed by upper-cased country code, plus one shared entry under the lower-case key
     * "default" for codes outside the table. Input codes are upper-cased before lookup, so no
     * country code can reach the "default" key.
     */
    private static HashMap<String, AddressFormatInfo> sCountryFormats = new HashMap();

    /**
     * Codes that get their own layout in getCountryFormat; valueOf on this enum decides whether a
     * code is known. UNSUPPORTED also matches the literal string used for empty codes, which sends
     * them to the default layout.
     */
    private static enum SupportedCountryCodes {
        US,
        JP,
        AU, BR, CA, CN, FR, HK, IN, IE, IT, NZ, RU, SG, KR, ES, TW, GB,
        ZA, CL, MY, MX,
        HU, DE,

        UNSUPPORTED
    }

    static class Results {
        List<AddressComponents> addressComponents;
        String formattedAddress;
        Geometry geometry;
        List<String> types;

        /**
         * One named part of the address. A part can carry several types, and it is applied once
         * for each type it matches.
         */
        static class AddressComponents {
            List<String> types;
            String longName;
            String shortName;
        }

        static class Geometry {
            String locationType;
            SimpleLocation location;
            transient Object viewport; //ignored

            static class SimpleLocation {
                double lat;
                double lng;
            }
        }

    }

    /**
     * Layout for one country. In the usual path, aLine1Format takes the street number as %1$s and
     * the street as %2$s, and aLine1WithNeighborhoodFormat adds the neighborhood as %3$s; the
     * latter is used only when non-empty. aUseState appends the admin area to the city line, and
     * aUseSublocality puts the sublocality before the locality. aUseSublocalityLevels builds the
     * street line from sublocality levels instead, and aSwapAddressLines stores the city line
     * first.
     */
    private static class AddressFormatInfo {
        String aLine1Format;
        String aLine1WithNeighborhoodFormat;
        boolean aUseState;
        boolean aUseSublocality;
        boolean aUseSublocalityLevels; // Breakout sublocalities
        boolean aSwapAddressLines;
        boolean aHas4NeighborhoodEntries;

        private AddressFormatInfo(String format1, String format2, boolean useState, boolean useSublocality,
                boolean useSublocalityLevels, boolean swapAddressLines, boolean has4NeighborhoodEntries) {
            aLine1Format = format1;
            aLine1WithNeighborhoodFormat = format2;
            aUseState = useState;
            aUseSublocality = useSublocality;
            aUseSublocalityLevels = useSublocalityLevels;
            aSwapAddressLines = swapAddressLines;
            aHas4NeighborhoodEntries = has4NeighborhoodEntries;
        }

        private AddressFormatInfo(String format1, String format2, boolean useState, boolean useSublocality,
                boolean useSublocalityLevels, boolean swapAddressLines) {
            this(format1, format2, useState, useSublocality, useSublocalityLevels, swapAddressLines, false);
        }

        /**
         * Turns on aUseState and nothing else. Through the one-argument form below, US and CA get
         * a state on the city line but no neighborhood pattern.
         */
        private AddressFormatInfo(String format1, String format2) {
            this(format1, format2, true, false, false, false);
        }

        private AddressFormatInfo(String format1) {
            this(format1, "");
        }
    }

    /**
     * Returns the cached layout for a code, building and caching it on first use. A null or empty
     * code is treated as "UNSUPPORTED". Known codes are cached under their own key. Any other code
     * gets the shared "default" layout, which is stored only under "default", so each later call
     * with that code goes through valueOf and its exception again before reaching the cached
     * entry.
     */
    private static AddressFormatInfo getCountryFormat(String countryCode) {
        AddressFormatInfo info;
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "UNSUPPORTED";
        } else {
            countryCode = countryCode.toUpperCase();
        }
        if (sCountryFormats.containsKey(countryCode)) {
            info = sCountryFormats.get(countryCode);
        } else {
            SupportedCountryCodes supportCode;
            try {
                // valueOf throws IllegalArgumentException for any name not in the enum, such as
                // "XX", which then falls to the default layout.
                supportCode = SupportedCountryCodes.valueOf(countryCode);
            } catch (IllegalArgumentException e) {
                // We will get here a lot with countries we don't handle
                supportCode = SupportedCountryCodes.UNSUPPORTED;
            }
            // Each case picks a street pattern: "%1$s %2$s" gives number then street, e.g. 10 Main
            // St, while "%2$s, %1$s" gives street then number, e.g. Via Roma, 10. Cases listed
            // after default still match their own codes, because a case's position in a switch
            // does not change matching.
            switch (supportCode) {
            case AU:
                info = new AddressFormatInfo("%1$s %2$s", "", false, false, false, false);
                break;
            case BR:
                // With number 100, street Av. Paulista and neighborhood Bela Vista, the
                // neighborhood pattern gives Av. Paulista, 100 - Bela Vista.
                info = new AddressFormatInfo("%2$s, %1$s", "%2$s, %1$s - %3$s", false, false, false, false);
                break;
            case CA:
                info = new AddressFormatInfo("%1$s %2$s");
                break;
            case CN:
                info = new AddressFormatInfo("%1$s %2$s", "", false, true, false, false);
                break;
            case FR:
                info = new AddressFormatInfo("%1$s %2$s", "", false, false, false, false);
                break;
            case HK:
                info = new AddressFormatInfo("%1$s %2$s", "", false, true, false, false);
                break;
            case IN: // Use sublocality
                info = new AddressFormatInfo("%1$s, %2$s", "%1$s, %2$s, %3$s", false, true, false, false);
                break;
            case IE:
                info = new AddressFormatInfo("%1$s %2$s", "", false, false, false, false);
                break;
            case IT:
                info = new AddressFormatInfo("%2$s, %1$s", "", false, false, false, false);
                break;
            case NZ: // Add suburb in %3$s
                info = new AddressFormatInfo("%1$s %2$s", "%1$s %2$s, %3$s", false, false, false, false);
                break;
            case RU:
                info = new AddressFormatInfo("%2$s, %1$s", "", false, false, false, false);
                break;
            case SG:
                info = new AddressFormatInfo("%1$s %2$s", "", false, false, false, false);
                break;
            case KR:
                info = new AddressFormatInfo("%1$s %2$s", "", false, true, false, false);
                break;
            case ES:
                info = new AddressFormatInfo("%2$s, %1$s", "", false, false, false, false);
                break;
            case TW:
                info = new AddressFormatInfo("%1$s, %2$s", "", false, false, false, false);
                break;
            case GB:
                info = new AddressFormatInfo("%1$s %2$s", "", false, false, false, false);
                break;
            case US:
                info = new AddressFormatInfo("%1$s %2$s");
                break;
            case JP:
                // The only layout with aUseSublocalityLevels. marshallResponse builds its street
                // line from sublocality levels and may overwrite aLine1Format on this cached
                // object.
                info = new AddressFormatInfo("%2$s %1$s", "%3$s-%2$s-%1$s %4$s", true, false, true, false);
                break;
            default:
                // Street then number, with no state and no sublocality. Returning here skips the
                // put after the switch, so this layout is cached only under "default".
                if (sCountryFormats.containsKey("default")) return sCountryFormats.get("default");
                else {
                    info = new AddressFormatInfo("%2$s %1$s", "", false, false, false, false);
                    sCountryFormats.put("default", info);
                    return info;
                }
            case ZA:
                info = new AddressFormatInfo("%1$s %2$s", "", false, false, false, false);
                break;
            case CL:
                info = new AddressFormatInfo("%2$s %1$s", "", true, false, false, false);
                break;
            case MY:
                info = new AddressFormatInfo("%2$s %1$s", "", false, true, false, false);
                break;
            case MX:
                info = new AddressFormatInfo("%2$s %1$s", "", false, true, false, false);
                break;
            case HU:
                // The only layout with aSwapAddressLines, so the city line is stored first.
                info = new AddressFormatInfo("%2$s %1$s", "", false, false, false, true);
                break;
            case DE:
                info = new AddressFormatInfo("%2$s %1$s", "", true, false, false, false);
                break;
            }
            sCountryFormats.put(countryCode, info);
        }
        return info;
    }

    public static Address marshallResponse(GeocodeResponse result) {
        boolean isJapan;
        Address address = null;

        if ((result.status != null) && (result.results != null) && (result.status.equals("OK")) && (
                result.results.size() >= 1)) {
            address = new Address(Locale.getDefault());
            Results firstResult = result.results.get(0);
            //now parse name components.  For each component, there is a long name, a short name,
            //and a type
            if (!firstResult.addressComponents.isEmpty()) {
                String sublocality_1 = null;
                String sublocality_2 = null;
                String sublocality_3 = null;
                String sublocality_4 = null;
                String sublocality_levelName = null;
                String intersection = null;
                String neighborhood = null;

                // Components are applied in list order. street_address and street_number still win
                // over route and premise whatever their order, because route and premise only fill
                // fields that are still empty.
                for (Results.AddressComponents component : firstResult.addressComponents) {
                    for (String type : component.types) {
                        if (type.equals("street_number")) {
                            address.setSubThoroughfare(component.longName);
                        }
                        else if (type.equals("street_address")) {
                            address.setThoroughfare(component.longName);
                        }
                        else if (type.equals("route")) {
                            if (address.getThoroughfare() == null) {
                                address.setThoroughfare(component.shortName);
                            }
                        }
                        else if (type.equals("locality")) {

                            address.setLocality(component.longName);
                        }
                        else if (type.equals("postal_code")) {
                            address.setPostalCode(component.longName);
                        }
                        else if (type.equals("country")) {
                            address.setCountryName(component.longName);
                            address.setCountryCode(component.shortName);
                        }
                        else if (type.equals("intersection")) {
                            intersection = component.longName;
                        }
                        else if (type.equals("neighborhood")) {
                            neighborhood = component.longName;
                        }
                        else if (type.equals("sublocality")) {
                            address.setSubLocality(component.longName);
                        }
                        else if (type.equals("administrative_area_level_1")) {
                            // The admin area gets the short name, e.g. CA, while the long name,
                            // e.g. California, is kept as a fallback locality.
                            address.setAdminArea(component.shortName);
                            sublocality_levelName = component.longName;
                        }
                        else if (type.equals("administrative_area_level_2")) {
                            address.setSubAdminArea(component.longName);
                        }
                        else if (type.equals("administrative_area_level_3")) {
                            /* Do nothing */
                        }
                        else if (type.equals("sublocality_level_1")) {
                            sublocality_1 = component.longName;
                        }
                        else if (type.equals("sublocality_level_2")) {
                            sublocality_2 = component.longName;
                        }
                        else if (type.equals("sublocality_level_3")) {
                            sublocality_3 = component.longName;
                        }
                        else if (type.equals("sublocality_level_4")) {
                            sublocality_4 = component.longName;
                        }
                        else if (type.equals("premise")) {
                            /* We want at least some building name/number */
                            if (address.getSubThoroughfare() == null) {
                                address.setSubThoroughfare(component.longName);
                            }
                        }
                    }
                }
                address.setLatitude(firstResult.geometry.location.lat);
                address.setLongitude(firstResult.geometry.location.lng);

                // Without a thoroughfare, fill it with other address parts
                if (address.getThoroughfare() == null) {
                    // an intersection takes priority over the sublocality level
                    if (intersection != null) {
                        address.setThoroughfare(intersection);
                    }
                    else {
                        // Falls back to the second sublocality level, which may itself be null and
                        // leave the street empty.
                        address.setThoroughfare(sublocality_2);
                    }
                }
                // When locality is missing, an existing sublocality becomes the locality and also
                // the neighborhood if none was given. Otherwise the admin area's long name becomes
                // the locality and the neighborhood moves into the sublocality.
                if (address.getLocality() == null) {
                    // Use the sublocality as locality where it exists
                    if (address.getSubLocality() != null) {
                        address.setLocality(address.getSubLocality());
                        if (neighborhood == null) {
                            neighborhood = address.getSubLocality();
                        }
                    }
                    else {
                        address.setLocality(sublocality_levelName);
                        address.setSubLocality(neighborhood);
                    }
                }
                // Now construct formatted address.
                AddressFormatInfo addressFormat = getCountryFormat(address.getCountryCode());
                String formattedAddressLine0 = "";
                String formattedAddressLine1 = "";
                // Joins levels 2, 3 and 4 with hyphens, skipping nulls, then places level 1 around
                // them. For example, levels Ginza, 1, 2, 3 give 1-2-3 Ginza, or Ginza1-2-3 when
                // the device language is Japanese. Without level 1 the street line stays empty
                // here. The chosen pattern is written into the cached JP layout, so it remains for
                // later calls.
                if (addressFormat.aUseSublocalityLevels) {
                    StringBuilder sb = new StringBuilder();
                    if (sublocality_2 != null) sb.append(sublocality_2);
                    if (sublocality_3 != null) {
                        if (sb.length() > 0) sb.append("-");
                        sb.append(sublocality_3);
                    }
                    if (sublocality_4 != null) {
                        if (sb.length() > 0) sb.append("-");
                        sb.append(sublocality_4);
                    }
                    if (sublocality_1 != null) {
                        if (!Locale.getDefault().getLanguage().contains("ja")) {
                            addressFormat.aLine1Format = "%1$s %2$s";
                        }
                        else {
                            addressFormat.aLine1Format = "%2$s%1$s";
                        }
                        formattedAddressLine0 = String.format(addressFormat.aLine1Format,
                                sb.toString(), sublocality_1);
                    }
                } else {
                    if (!TextUtils.isEmpty(address.getThoroughfare()) && !TextUtils.isEmpty(
                            address.getSubThoroughfare())) {
                        // The neighborhood pattern applies only when a neighborhood was found or
                        // copied from the sublocality above, and the layout defines one.
                        if (!TextUtils.isEmpty(neighborhood) && !TextUtils.isEmpty(
                                addressFormat.aLine1WithNeighborhoodFormat)) {
                            if (addressFormat.aHas4NeighborhoodEntries) {
                                formattedAddressLine0 = String.format(
                                        addressFormat.aLine1WithNeighborhoodFormat, address.getSubThoroughfare(),
                                        address.getThoroughfare(), neighborhood, address.getSubLocality());
                                // Cleanup if subThoroughfare is empty
                                formattedAddressLine1 = String.format(
                                        addressFormat.aLine1WithNeighborhoodFormat, "", address.getThoroughfare(),
                                        neighborhood, address.getSubLocality()).trim();
                            }
                            else {
                                formattedAddressLine0 = String.format(
                                        addressFormat.aLine1WithNeighborhoodFormat, address.getSubThoroughfare(),
                                        address.getThoroughfare(), neighborhood);
                                // Cleanup if subThoroughfare is empty
                                formattedAddressLine1 = String.format(
                                        addressFormat.aLine1WithNeighborhoodFormat, "", address.getThoroughfare(),
                                        neighborhood).trim();
                            }

                        }
                        else {
                            formattedAddressLine0 = String.format(addressFormat.aLine1Format,
                                    address.getSubThoroughfare(), address.getThoroughfare());
                            // Cleanup if subThoroughfare is empty
                            formattedAddressLine1 = String.format(addressFormat.aLine1Format, "",
                                    address.getThoroughfare()).trim();
                        }
                    }
                    else if (!TextUtils.isEmpty(address.getThoroughfare())) {
                        formattedAddressLine0 = address.getThoroughfare();
                    }
                    else {
                        formattedAddressLine0 = address.getSubThoroughfare();
                    }
                }
                // Builds the city line: the sublocality first for layouts with aUseSublocality,
                // then the locality unless it equals what is already there. That check avoids
                // doubling a locality that was copied from the sublocality. E.g. Andheri and
                // Mumbai give Andheri, Mumbai.
                String cityStateZip = "";
                if (address.getSubLocality() != null && addressFormat.aUseSublocality) {
                    cityStateZip += address.getSubLocality();
                }
                if (address.getLocality() != null && !cityStateZip.equals(address.getLocality())) {
                    if (!TextUtils.isEmpty(cityStateZip)) cityStateZip += ", ";
                    cityStateZip += address.getLocality();
                }

                // aUseState is only true for US, CA, JP, CL and DE, so here the country code is
                // one that matched the table and is non-null.
                if (addressFormat.aUseState && !TextUtils.isEmpty(address.getAdminArea())) {
                    isJapan = Locale.getDefault().getLanguage().toUpperCase().contains("JA")
                            && address.getCountryCode().toUpperCase().equals("JP");
                    // For a JP address shown in Japanese, the admin area is prepended with no
                    // separator. Elsewhere it is appended after a comma, e.g. Springfield, IL.
                    if (isJapan) {
                        cityStateZip = address.getAdminArea() + cityStateZip;
                    }
                    else {
                        if (!TextUtils.isEmpty(cityStateZip)) cityStateZip += ", ";
                        cityStateZip += address.getAdminArea();
                    }
                }
                else {
                    // Without a state, an empty city line falls back to the country name.
                    if (TextUtils.isEmpty(cityStateZip)) cityStateZip = address.getCountryName();
                }
                // Fall back to the parts of the formatted address around the locality
                if (!TextUtils.isEmpty(result.results.get(0).formattedAddress)
                        && !TextUtils.isEmpty(address.getLocality()) && (
                        TextUtils.isEmpty(formattedAddressLine0))) {
                    String additionalStreetAddressLines;
                    int localityIndex = result.results.get(0).formattedAddress.indexOf(address.getLocality());
                    if (localityIndex > 0) {
                        formattedAddressLine0 = result.results.get(0).formattedAddress.substring(0, localityIndex)
                                .trim().replaceAll(",$", "");
                        additionalStreetAddressLines = result.results.get(0).formattedAddress.substring(localityIndex);
                    }
                    else {
                        formattedAddressLine0 = result.results.get(0).formattedAddress.trim();
                        additionalStreetAddressLines = "";
                    }
                    // Removes the street number only where it stands as a whole token: 221B is
                    // removed from 221B Baker St, but 21 would not match inside 221B.
                    // Pattern.quote makes any special characters in the number literal.
                    if (!TextUtils.isEmpty(address.getSubThoroughfare())) {
                        formattedAddressLine1 = formattedAddressLine0.replaceFirst("(?<!\\p{Alnum})" + Pattern.quote(address.getSubThoroughfare()) + "(?!\\p{Alnum})", "")
                                .trim();
                    }

                    if (addressFormat.aSwapAddressLines) {
                        if (!TextUtils.isEmpty(cityStateZip)) formattedAddressLine0 = cityStateZip;
                        cityStateZip = formattedAddressLine0;
                        formattedAddressLine0 = additionalStreetAddressLines;
                    }
                    else {
                        // Without a swap, the tail only fills an empty city line.
                        if (TextUtils.isEmpty(cityStateZip)) {
                            cityStateZip = additionalStreetAddressLines;
                        }
                    }
                }
                // The city line goes first for swapping layouts and for JP addresses shown in
                // Japanese; otherwise the street line goes first.
                if (addressFormat.aSwapAddressLines || (Locale.getDefault().getLanguage().toUpperCase().contains("JA")
                         && "JP".equalsIgnoreCase(address.getCountryCode()))) {
                    address.setAddressLine(0, cityStateZip);
                    address.setAddressLine(1, formattedAddressLine0);
                }
                else {
                    address.setAddressLine(0, formattedAddressLine0);
                    address.setAddressLine(1, cityStateZip);
                }
                address.setAddressLine(2, formattedAddressLine1);
            }
            else {
                // With no components, the formatted address is the only line set and the other
                // fields stay unset.
                address.setAddressLine(0, firstResult.formattedAddress);
            }
        }
        return address;
    }
}
