/*
 * Answers whether a language code is supported by lazily building a map of the device's available
 * locales. It keeps each locale whose string form starts with one of the comma-separated prefixes
 * in the supported_languages resource. The map is built once under a lock, and a volatile flag
 * lets later calls skip the lock.
 */
package com.miritec.android.shared.utils;

import android.text.TextUtils;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.Life360Application;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LocaleSupport {

    private final static Object lock = new Object();

    private static Map<String,Locale> supportedLocales;

    private static volatile boolean initialized = false;

    /*
     * Checks whether the given locale string is one of the supported locales
     */
	public static boolean isSupportedLanguage(String langCode) {
        // Null or empty codes return false without loading the map.
        if (TextUtils.isEmpty(langCode)) {
            return false;
        }

        loadSupportedLocales();
        // The lookup needs an exact locale string such as "en_US"; a bare prefix only matches if
        // that locale exists by itself.
        return ((supportedLocales.get(langCode) != null));
    }

    /** Load supported locales from strings.xml */
    private static void loadSupportedLocales() {
        if (initialized) {
            return;
        }
        // Only initialize once:
        synchronized(lock) {
            if (supportedLocales == null) {
                supportedLocales = new HashMap<String,Locale>();
                String supportedLangs = Life360Application.getAppContext().getString(R.string.supported_languages);
                String[] langs = supportedLangs.split(",");
                // Initialize supported locales
                Locale[] allLocales = Locale.getAvailableLocales();
                for (Locale locale : allLocales) {
                    for (String lang : langs) {
                        // With the prefix "en", both "en" and "en_GB" are kept; the break stops
                        // checking other prefixes once one matches.
                        if (locale.toString().startsWith(lang)) {
                            supportedLocales.put(locale.toString(), locale);
                            break;
                        }
                    }
                }
            }
        }
        // The flag is set after the map is filled, so any thread that reads true through the
        // volatile field also sees the finished map.
        initialized = true;
    }

}
