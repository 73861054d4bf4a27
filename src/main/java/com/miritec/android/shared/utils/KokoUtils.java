/*
 * A stored switch setting decides whether koko is enabled; without one, the circles' feature flags
 * decide.
 */
package com.miritec.android.shared.utils;

import android.content.Context;

import com.miritec.android.core.models.gson.Features;
import com.miritec.android.settings.data.SettingsProvider;

public class KokoUtils {
    public static boolean isKokoEnabled(Context ctx) {
        String switchedToKokoEnable = SettingsProvider.getString(ctx, "switched_to_koko", null);

        if (null == switchedToKokoEnable) {
            return Features.isEnabledForAnyCircle(ctx, "koko");
        } else {
            // Only exactly "1" enables; any other stored value disables.
            return switchedToKokoEnable.equals("1");
        }
    }
}
