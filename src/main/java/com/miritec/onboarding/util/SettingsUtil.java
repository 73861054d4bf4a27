/*
 * Static pass-through that stores one keyed, typed value by handing all four arguments to
 * SettingsProvider.setCredentials.
 */
package com.miritec.onboarding.util;

import android.content.Context;

import com.miritec.android.settings.data.SettingsProvider;

public class SettingsUtil {
    public static void putSetting(final Context context, final String key, final String type, final String value) {
        SettingsProvider.setCredentials(context, key, type, value);
    }
}
