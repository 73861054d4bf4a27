package com.miritec.android.shared.utils;

import android.content.Context;

/**
 * Holds the application context from process start, for code that has no context of its own
 * (string lookups of the models).
 */
public class StartupInitializer {

    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The application context, or null before initialize.
     */
    public static Context getInstance() {
        return appContext;
    }
}
