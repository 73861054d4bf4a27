/*
 * Builds the argument Bundle for a fullscreen progress screen, holding a spinner flag, a clickable
 * flag and a key string.
 */
package com.miritec.android.shared.utils;

import android.os.Bundle;

public class FullscreenProgressArgs {
    public static Bundle createFullscreenProgressArgs(boolean showSpinner, String key) {
        // Clickable defaults to true.
        return createFullscreenProgressArgs(showSpinner, key, true);
    }

    public static Bundle createFullscreenProgressArgs(boolean showSpinner, String key, boolean clickable) {
        Bundle args = new Bundle();
        args.putBoolean("KEY_FULLSCREEN_PROGRESS_SPINNER", showSpinner);
        args.putBoolean("KEY_FULLSCREEN_PROGRESS_CLICKABLE", clickable);
        args.putString("KEY_FULLSCREEN_PROGRESS_KEY", key);
        return args;
    }
}
