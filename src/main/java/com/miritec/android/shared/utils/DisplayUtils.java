/*
 * Static helpers that hold no state. Unit conversions and sleeping go to AppUtils.
 * appendSelectionArg builds a new array. Circle members come from the CirclesManager instance. The
 * two thread checks throw IllegalStateException when they are called on the wrong thread.
 */
package com.miritec.android.shared.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Toast;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.FamilyMember;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen-unit conversions and small platform helpers.
 */
public class DisplayUtils {

    public static int dpToPx(Context context, int dp) {
        return AppUtils.dpToPx(context, dp);
    }

    /**
     * A distance on a Mercator map at the given latitude and zoom, in map pixels (dp).
     */
    public static int metersToDp(float meters, double latitude, float zoom) {
        return AppUtils.metersToPixels(meters, latitude, zoom);
    }

    /**
     * The selection arguments with one more at the end; null arguments give just the new one.
     */
    public static String[] appendSelectionArg(String[] selectionArgs, String arg) {
        // The input array is never changed, and a new one is returned; for example, {"a"} with "b"
        // gives {"a", "b"}.
        if (selectionArgs == null) {
            return new String[]{arg};
        }
        String[] args = new String[selectionArgs.length + 1];
        System.arraycopy(selectionArgs, 0, args, 0, selectionArgs.length);
        args[selectionArgs.length] = arg;
        return args;
    }

    public static void setComponentEnabled(Context context, Class<?> component, boolean enabled) {
        // DONT_KILL_APP keeps the app's process running while the component's state changes.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, component),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static void sleep(long millis) {
        AppUtils.sleepQuietly(millis);
    }

    public static Toast makeToast(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }

    /**
     * The members of a circle; empty for an unknown circle.
     */
    public static List<FamilyMember> getMembers(Context context, String circleId) {
        // An unknown circle id gives a new empty list; otherwise the circle's own member list is
        // returned.
        Circle circle = CirclesManager.getInstance(context).getCircle(circleId);
        return (circle == null) ? new ArrayList<>() : circle.getFamilyMembers();
    }

    public static void checkMainThread() {
        // A thread without a looper has a null myLooper(), which also counts as not main and
        // throws.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called on the main thread");
        }
    }

    public static void assertNotMainThread() {
        // Throws only on the main thread; any other thread passes, with or without a looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Must not be called on the main thread");
        }
    }
}
