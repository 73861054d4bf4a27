/*
 * Checks the default locale's country against the US or Canada. isSameCountry treats an empty
 * country as a match, so a language-only default such as en passes, and a null locale gives false.
 */
package com.miritec.koko.utilities;

import android.text.TextUtils;

import java.util.Locale;

public class LocaleUtils
{
    public static boolean isUsOrCanada()
    {
        Locale locale = Locale.getDefault();
        return isSameCountry(Locale.US, locale) || isSameCountry(Locale.CANADA, locale);
    }

    public static boolean isSameCountry(Locale first, Locale second)
    {
        if (second != null && first != null)
        {
            String country = second.getCountry();
            return TextUtils.isEmpty(country) || country.equals(first.getCountry());
        }

        return false;
    }
}
