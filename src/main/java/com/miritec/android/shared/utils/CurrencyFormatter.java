package com.miritec.android.shared.utils;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Formats an amount in a locale's currency.
 */
public final class CurrencyFormatter {

    private CurrencyFormatter() {
    }

    /**
     * With dropZeroCents, a whole amount is shown without decimals: 100 in Locale.US gives "$100",
     * 99.5 gives "$99.50".
     */
    public static String formatCurrency(float amount, Locale locale, boolean dropZeroCents) {
        NumberFormat format = NumberFormat.getCurrencyInstance(locale);
        if (dropZeroCents && amount == Math.rint(amount)) {
            format.setMaximumFractionDigits(0);
        }
        return format.format(amount);
    }
}
