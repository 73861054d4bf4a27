/*
 * Holds a coordinate tolerance and formats a double to the given decimals in the US locale, so the
 * separator is a dot: format(12.3456, 2) gives "12.35".
 */
package com.miritec.safety.model_store.offender;

import java.util.Arrays;
import java.util.Locale;

public final class OffendersIdentifierKt {
    public static final double COORDINATES_PRECISION = 1.0E-4;

    static final String format(double value, int decimals) {
        Locale locale = Locale.US;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("%.");
        stringBuilder.append(decimals);
        stringBuilder.append('f');
        return String.format(locale, stringBuilder.toString(), Arrays.copyOf(new Object[]{Double.valueOf(value)}, 1));
    }
}
