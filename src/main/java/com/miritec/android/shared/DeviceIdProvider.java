/*
 * Reads the ANDROID_ID secure setting and caches it in a static field; a null or empty result is
 * not kept, so the next call reads the setting again.
 */
package com.miritec.android.shared;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public class DeviceIdProvider {

    private static String cachedAndroidId;

    public static String getAndroidId(Context context) {
        if (TextUtils.isEmpty(cachedAndroidId)) {
            cachedAndroidId =
                    Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
        }
        return cachedAndroidId;
    }

}
