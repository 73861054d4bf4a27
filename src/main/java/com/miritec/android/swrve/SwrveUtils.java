package com.miritec.android.swrve;

import android.content.Context;

import com.belroria.android.friendlocator.R;

/**
 * Feature switches and texts that Swrve campaigns can set. The Swrve SDK here delivers no campaign
 * resources, so every feature and text reads its default: features are off, and texts come from
 * the app's strings in the device language.
 */
public class SwrveUtils {

    public enum Feature {
        OnboardingOverviewsEnable(false);

        private final boolean defaultValue;

        Feature(boolean defaultValue) {
            this.defaultValue = defaultValue;
        }
    }

    public enum TextKey {
        OnboardingAddPlaceHeader(R.string.onboarding_add_place_header);

        private final int defaultResId;

        TextKey(int defaultResId) {
            this.defaultResId = defaultResId;
        }
    }

    public static boolean isEnabled(Feature feature) {
        return feature.defaultValue;
    }

    /**
     * The language names the campaign text to use; with no campaign text the app string is
     * returned, which Android already picks for the device language.
     */
    public static String getText(Context context, String language, TextKey key) {
        return context.getString(key.defaultResId);
    }
}
