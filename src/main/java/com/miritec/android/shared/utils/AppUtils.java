/*
 * Static helpers used across the app: density and map-scale conversions, broadcast receiver
 * registration either with the system through the Context or in-process through
 * LocalBroadcastManager, active-circle lookup, MD5 and SHA-1 hex digests, a Luhn check, and
 * builders for toasts, dial, terms and map-marker intents. Calls do not depend on one another's
 * order. isActiveCircle goes through getActiveCircleId, and sha1Hex encodes through bytesToHex and
 * its HEX_DIGITS table.
 */
package com.miritec.android.shared.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.ActionIntentFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class AppUtils {
    
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
    private static String cachedValue = "";
    
    public static void setCachedValue(String newValue) {
        cachedValue = newValue;
    }
    
    /**
     * Rounds toward negative infinity at one decimal place by scaling by 10, flooring and dividing
     * back. For example, 3.76 gives floor(37.6)/10 = 3.7, while -3.71 gives floor(-37.1)/10 =
     * -3.8.
     */
    public static double floorToTenth(double inputValue) {
        return (Math.floor(inputValue*10.0))/10;
    }
        
    /**
     * An interrupt ends the sleep early and is caught here, so callers see a normal return and the
     * thread's interrupted status stays cleared.
     */
    public static void sleepQuietly(long delay) {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException ignore) {}
    }
    
    /**
     * Instantiates the named class by reflection through its no-argument constructor. Returns null
     * for a null or empty name, or when the class is missing, cannot be instantiated or its
     * constructor is inaccessible. Other failures, such as a ClassCastException when the class is
     * not a Fragment, propagate to the caller.
     */
    public static Fragment createFragment(String className) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        
        Fragment fragment;
        try {
            Class<?> clazz = Class.forName(className);
            fragment = (Fragment) clazz.newInstance();
        } catch (ClassNotFoundException e) {
            fragment = null;
        } catch (InstantiationException e) {
            fragment = null;
        } catch (IllegalAccessException e) {
            fragment = null;
        }
        
        return fragment;
    }
    
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
    
    /**
     * Each entry in intents is a suffix appended to the package name, so ".FOO" registers the
     * action "<packageName>.FOO". Null or empty arguments are logged and nothing is registered.
     */
    public static void registerReceiver(Context context, BroadcastReceiver broadcastReceiver, String[] intents) {
        if (context == null || intents == null || broadcastReceiver == null || intents.length <= 0) {
            L360Log.logError("Utils", "tryToUnregisterReceivers - invalid parameters!");
            return;
        }
        
        IntentFilter filter = new IntentFilter();
        if (intents != null) {
            for (final String intent: intents) {
                filter.addAction( context.getPackageName() + intent);
            }
        }
        context.registerReceiver(broadcastReceiver, filter);
    }
    
    public static void unregisterReceiver(Context context, BroadcastReceiver broadcastReceiver) {
        if (context == null || broadcastReceiver == null) {
            L360Log.logError("Utils", "tryToUnregisterReceivers - null parameters!");
            return;
        }
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so an unmatched or repeated unregister here only logs.
        try {
            context.unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
            L360Log.logError("Utils", "No receiver registered\n" + e.toString());
        }
    }
    
    /**
     * Uses the same suffix-to-action mapping and argument checks as registerReceiver. The receiver
     * goes to LocalBroadcastManager, so it only hears in-process broadcasts such as the one sent
     * by broadcastMemberMarkerUpdate.
     */
    public static void registerLocalReceiver(Context context, BroadcastReceiver broadcastReceiver, String[] intents) {
        if (context == null || intents == null || broadcastReceiver == null || intents.length <= 0) {
            L360Log.logError("Utils", "tryToUnregisterReceivers - invalid parameters!");
            return;
        }
        
        IntentFilter filter = new IntentFilter();
        if (intents != null) {
            for (final String intent : intents) {
                filter.addAction(context.getPackageName() + intent);
            }
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, filter);
    }
    
    public static void unregisterLocalReceiver(Context context, BroadcastReceiver broadcastReceiver) {
        if (context == null || broadcastReceiver == null) {
            L360Log.logError("Utils", "tryToUnregisterReceivers - null parameters!");
            return;
        }
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
            L360Log.logError("Utils", "No receiver registered\n" + e.toString());
        }
    }
        
    /**
     * Prefers the id held by CirclesManager and falls back to the stored "active_circle_id"
     * setting only when that is null. Returns null when neither has a value.
     */
    public static String getActiveCircleId(Context context) {
        String activeCircleId = CirclesManager.getInstance(context).getActiveCircleId();
        if (activeCircleId == null) {
            activeCircleId = SettingsProvider.getString(context, "active_circle_id", null);
        }
        
        return activeCircleId;
    }
    
    public static boolean isActiveCircle(Context context, final Circle circle) {
        final String activeCircleId = getActiveCircleId(context);
        
        // The comparison starts from the circle's id, so a null active id yields false, while a
        // null circle or circle id throws NullPointerException.
        return circle.getId().equals(activeCircleId);
    }

    /**
     * Adding 0.5 before the int cast rounds to nearest for non-negative values. For example, 10 dp
     * at density 2.625 is 26.25 + 0.5 = 26.75, truncated to 26 px.
     */
    public static int dpToPx(Context context, int dp) {
        return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
    public static int dpToPx(Resources resources, int dp) {
        return (int)(dp * resources.getDisplayMetrics().density + 0.5f);
    }
    public static float dpToPxFloat(Resources resources, float dp) {
        return (dp * resources.getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(Context context, int px) {
        return (int)((px - 0.5f) / context.getResources().getDisplayMetrics().density);
    }
    
    
    /**
     * Meters per pixel is a constant scaled by cos(latitude) and divided by 256 times 2^zoom; the
     * distance is then divided by it and rounded. For example, 100 m at latitude 0 and zoom 20
     * gives about 0.1493 m/px, so 670 px. Toward the poles the cosine nears 0, so the result grows
     * very large.
     */
    public static int metersToPixels(float meters, double latitude, float mapZoom) {
        double map_metersPerPixel = 40075017 * Math.cos(Math.toRadians(latitude)) / ((256 * Math.pow(2, mapZoom)));
        return (int)Math.round(meters/map_metersPerPixel);
    }


    /**
     * Applies pxToDp's (px - 0.5) / density truncation to the default display's width. For
     * example, 1080 px at density 2.625 gives 411 dp.
     */
    public static int getScreenWidthDp(Context context) {
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return (int)((metrics.widthPixels - 0.5f)/(metrics.density));
    }
    
    /**
     * Generates MD5 hash of a string and return it as a Hex encoded string.
     * @param string
     *      input value
     * @return hex format of MD5 hash
     */
    public static String md5Hex(final String string) {
        String hexMd5;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(string.getBytes());
            
            byte[] messageDigest = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b: messageDigest) {
                // Masking with 0xff turns the signed byte into 0..255 before formatting, so -1
                // prints as "ff" rather than as a sign-extended value.
                sb.append(Integer.toHexString(0xff & b));
            }
            
            hexMd5 = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            hexMd5= string;
        }

        return hexMd5;
    }
    
    public static boolean equalsNullSafe(Object o1, Object o2) {
        // Two nulls or the same reference are equal via ==. Otherwise a null o1 gives false and a
        // non-null o1 defers to its own equals.
        return o1 == o2 || ((o1 != null) && o1.equals(o2));
    }
    
    /**
     * Characters that are not digits, such as spaces or dashes, are skipped and do not advance the
     * alternation. An empty string sums to 0 and passes, while null throws NullPointerException.
     */
    public static boolean isValidLuhn(String cardNumber) {
        int sum = 0;
        boolean alternate = false;
        for (int i = cardNumber.length() - 1; i >= 0; i--) {
            if (Character.isDigit(cardNumber.charAt(i))) {
                int digit = Integer.parseInt(cardNumber.substring(i, i + 1));
                // Every second digit from the right is doubled, and (digit % 10) + 1 equals digit
                // - 9 for 10..18. For "79927398713" the adjusted digits sum to 70, so the number
                // is valid.
                if (alternate) {
                    digit *= 2;
                    if (digit > 9) {
                        digit = (digit % 10) + 1;
                    }
                }
                sum += digit;
                alternate = !alternate;
            }
        }

        return (sum % 10 == 0);
    }

    public static String getPreferredUnits(Context context) {
        return SettingsProvider.getActiveUserId(context);
    }

    public static Intent createTosIntent() {
        Intent intent = new Intent();
        intent.setData(Uri.parse("com.miritec.webview://app-tos"));
        return intent;
    }

    public static Toast makeCenteredToast(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        return toast;
    }

    public static Toast makeCenteredToast(Context context, int resId, int duration) {
        Toast toast = Toast.makeText(context, resId, duration);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        return toast;
    }

    public static void dialNumber(Context context, String phoneNumber) {
        Intent intent;

        // When the permission check passes, ACTION_CALL places the call directly. Otherwise
        // ACTION_DIAL opens the dialer with the number filled in for the user to confirm.
        if (AndroidUtils.isCallPermissionGranted(context)) {
            intent = new Intent(Intent.ACTION_CALL);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
             intent = new Intent(Intent.ACTION_DIAL);
        }

        intent.setData(Uri.parse("tel:" + phoneNumber));
        context.startActivity(intent);
    }

    /**
     * Writes two characters per byte, high nibble first, so 0x0a becomes "0a" and the output is
     * always twice the input length.
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static String sha1Hex(final String string) throws NoSuchAlgorithmException {
        // Null or empty input is rejected before hashing, and a NoSuchAlgorithmException from
        // getInstance propagates. The 20-byte SHA-1 digest yields 40 hex characters.
        if (TextUtils.isEmpty(string)) {
            throw new IllegalArgumentException("token == null or empty");
        }

        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        digest.update(string.getBytes());

        return bytesToHex(digest.digest());
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static void broadcastMemberMarkerUpdate(Context context, FamilyMember member, int pulsingMarkerColor) {
        Intent intent = ActionIntentFactory.createIntent(context, ".CustomIntent.ACTION_MEMBER_UPDATED_ON_MAP_MARKER");
        intent.putExtra(".CustomIntent.EXTRA_MEMBER", member);
        // A color of 0 is never sent: the extra is added only when the color is non-zero, so in
        // that case receivers find it absent.
        if (pulsingMarkerColor != 0) {
            intent.putExtra(".CustomIntent.EXTRA_MARKER_PULSE_COLOR", pulsingMarkerColor);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
