package com.miritec.android.shared.toast;

import android.app.Activity;

/**
 * Shows a toast for an activity; abstract so that other implementations can be swapped in.
 */
public abstract class ToastDisplayer {
    /**
     * Implementations receive a string resource id rather than the text itself.
     */
    public abstract void showToast(Activity activity, int stringId);
}
