package com.miritec.android.utils;

import android.content.Context;

public final class ContextUtils {

    private ContextUtils() {
    }

    /**
     * The application context of the given context, or the context itself when it has none (as in
     * some test contexts). Null stays null.
     */
    public static Context getApplicationContext(Context context) {
        if (context == null) {
            return null;
        }
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
