package com.miritec.utils360;

import android.content.Context;

/**
 * Device measures.
 */
public class Utils360 {

    private Utils360() {
    }

    /**
     * Width of the screen in pixels, in the current orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
