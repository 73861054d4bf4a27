/*
 * Fixes this build's app variant once, when the class loads, and answers queries about it.
 * isAppConfigured and isDebugVariant both delegate to AppConfig.isBetaBuild, so they always agree.
 */
package com.miritec.android.shared.utils;

import android.content.Context;

import com.miritec.android.shared.AppConfig;

public class AppVariantUtils {

    public enum AppVariant {
        MAIN,
        PHONE_TRACKER,
        OFFENDER_SEARCH,
        GPS_TRACKER,
        FRIEND_LOCATOR,
        KIDS,
        UI_TEST;
    }

    /**
     * Every branch of the static block assigns this, so getVariant never returns null.
     */
    private static AppVariant variant = null;

    static {
        // The switch is on a fixed string literal, so the case equal to that literal decides the
        // variant, here FRIEND_LOCATOR. Unknown values fall back to MAIN.
        switch ("com.belroria.android.friendlocator") {
            case "com.belroria.android.phonetracker": {
                variant = AppVariant.PHONE_TRACKER;
                break;
            }
            case "com.belroria.android.h": {
                variant = AppVariant.OFFENDER_SEARCH;
                break;
            }
            case "com.belroria.android.c": {
                variant = AppVariant.GPS_TRACKER;
                break;
            }
            case "com.belroria.android.friendlocator": {
                variant = AppVariant.FRIEND_LOCATOR;
                break;
            }
            case "com.belroria.android.g": {
                variant = AppVariant.KIDS;
                break;
            }
            case "com.miritec.android.safetymapd": {
                variant = AppVariant.MAIN;
                break;
            }
            case "com.miritec.android.safetymapui": {
                variant = AppVariant.UI_TEST;
                break;
            }
            default: {
                variant = AppVariant.MAIN;
                break;
            }
        }
    }

    public static boolean isMainApp() {
        AppVariant v = getVariant();
        // UI_TEST counts as the main app, so UI-test builds take the same paths as MAIN.
        return v == AppVariant.MAIN || v == AppVariant.UI_TEST;
    }

    public static AppVariant getVariant() {
        return variant;
    }

    public static boolean isAppConfigured(Context context) {
        return AppConfig.isBetaBuild(context);
    }

    /**
     * The debug variant is the internal (beta) build that isAppConfigured reports.
     */
    public static boolean isDebugVariant(Context context) {
        return isAppConfigured(context);
    }
}
