package com.miritec.android.shared.utils;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Number formatting in a given locale.
 */
public final class FormatUtils {

    private FormatUtils() {
    }

    /**
     * Formats the value with the locale's grouping and decimal marks; wholeNumber drops the
     * fraction digits.
     */
    public static String formatNumber(float value, Locale locale, boolean wholeNumber) {
        NumberFormat format = NumberFormat.getNumberInstance(locale);
        if (wholeNumber) {
            format.setMaximumFractionDigits(0);
        }
        return format.format(value);
    }
}
