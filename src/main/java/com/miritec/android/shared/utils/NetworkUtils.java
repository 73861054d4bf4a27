package com.miritec.android.shared.utils;

import android.app.Activity;
import android.content.Context;

import com.miritec.android.location.NoNetworkProviderDialog;
import com.miritec.utils360.PriorityDialogFragment;

/**
 * Network checks of the screens.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return AndroidUtils.isNetworkConnected(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return AndroidUtils.isNetworkConnected(context);
    }

    /**
     * Naming a location needs the place lookup, which needs the network.
     */
    public static boolean isNameLocationAvailable(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * The dialog queued at map start that asks for network location; null when it is already on.
     */
    public static PriorityDialogFragment createDialog(Activity activity, String circleId, long now) {
        return NoNetworkProviderDialog.create(activity);
    }
}
