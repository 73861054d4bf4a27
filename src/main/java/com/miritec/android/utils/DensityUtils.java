/*
 * Helpers for the older screens that each work alone on their arguments, with no shared state
 * except the density that init() fills once. Density conversions read the display metrics of the
 * given Context or Resources on every call. Several methods are plain aliases that forward to one
 * implementation: ensureInitialized, the main-thread checks, the equality checks, the list
 * overloads and createFragment. The circle and user lookups pass straight through to
 * CirclesManager and SettingsProvider.
 */
package com.miritec.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;

import android.support.v4.app.Fragment;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.data.map.MapLocation;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.settings.data.SettingsProvider;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Small helpers of the older screens: screen density conversions, thread checks, null-safe
 * comparison, JSON string arrays, broadcast registration by action list and the like.
 */
public final class DensityUtils {

    /**
     * Built once when the class loads, from the platform release string of the running device.
     */
    public static final String USER_AGENT = "Android/" + Build.VERSION.RELEASE;

    /**
     * Zero means not read yet; init() replaces it with a positive value, so it is read only once.
     */
    private static float density;

    private DensityUtils() {
    }

    /**
     * Reads the screen density once; later calls keep it.
     */
    public static synchronized void init() {
        // A density of 0 would make the check true forever, so a missing or non-positive reading
        // falls back to 1f.
        if (density == 0f) {
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            density = metrics != null && metrics.density > 0f ? metrics.density : 1f;
        }
    }

    public static void ensureInitialized() {
        init();
    }

    public static int dpToPx(Context context, int dp) {
        return dpToPx(context.getResources(), dp);
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.625 is 26.25, which gives 26.
     */
    public static int dpToPx(Resources resources, int dp) {
        return Math.round(dp * resources.getDisplayMetrics().density);
    }

    public static int pxToDp(Context context, int px) {
        // Float division before rounding: 100 px at density 2.625 is about 38.1, which gives 38.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static float convertPixels(Context context, float px) {
        // The same division as pxToDp but unrounded, so fractional dp values survive.
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static boolean isMainThread() {
        // Compares loopers, so a background thread without a Looper (null) also counts as off the
        // main thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Throws IllegalStateException off the main thread.
     */
    public static void ensureMainThread() {
        if (!isMainThread()) {
            throw new IllegalStateException("Must be called on the main thread");
        }
    }

    public static void assertUiThread() {
        ensureMainThread();
    }

    public static void checkThread() {
        ensureMainThread();
    }

    /**
     * Throws IllegalStateException on the main thread.
     */
    public static void assertNotMainThread() {
        if (isMainThread()) {
            throw new IllegalStateException("Must not be called on the main thread");
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt is swallowed only to end the sleep early; setting the flag again lets
            // callers up the stack still see it.
            Thread.currentThread().interrupt();
        }
    }

    public static boolean areEqual(Object a, Object b) {
        // Uses a.equals(b), so when a is not null, the equals of a alone decides, and a null b is
        // left to that equals.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean objectsEqual(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean isEqual(Object a, Object b) {
        return areEqual(a, b);
    }

    /**
     * Same coordinates and accuracy; two nulls count as the same.
     */
    public static boolean sameLocation(MapLocation a, MapLocation b) {
        if (a == null || b == null) {
            return a == b;
        }
        // Exact equality of each value, with no tolerance, so a tiny drift in any coordinate or in
        // accuracy makes two locations differ.
        return a.getLatitude() == b.getLatitude() && a.getLongitude() == b.getLongitude()
                && a.getAccuracy() == b.getAccuracy();
    }

    /**
     * Hex SHA-1 of the text's UTF-8 bytes; null for null.
     */
    public static String hash(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Fixed UTF-8 encoding keeps the hash the same on every device, whatever its default
            // charset.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte into 0 to 255, so each byte gives
                // exactly two lowercase hex digits; SHA-1's 20 bytes give 40 characters.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Turned into an unchecked exception so that callers need no catch.
            throw new IllegalStateException(e);
        }
    }

    public static JSONArray toJsonArray(String[] values) {
        JSONArray array = new JSONArray();
        // A null input gives an empty array, not null.
        if (values != null) {
            for (String value : values) {
                array.put(value);
            }
        }
        return array;
    }

    public static JSONArray toJsonArray(List<String> values) {
        // A null list is passed on as null, so it also gives an empty array.
        return toJsonArray(values == null ? null : values.toArray(new String[0]));
    }

    /**
     * Reads a JSON array of strings, such as ["a","b"]; null or empty text gives an empty array.
     */
    public static String[] toStringArray(String json) throws JSONException {
        if (json == null || json.isEmpty()) {
            return new String[0];
        }
        // Text that is not a JSON array throws JSONException to the caller.
        JSONArray array = new JSONArray(json);
        String[] values = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            values[i] = array.getString(i);
        }
        return values;
    }

    /**
     * The selection arguments with one more appended at the end.
     */
    public static String[] appendArg(String[] args, String arg) {
        if (args == null) {
            return new String[]{arg};
        }
        // The caller's array is left unchanged; the result is a copy one slot longer, with the new
        // argument in the last slot.
        String[] result = Arrays.copyOf(args, args.length + 1);
        result[args.length] = arg;
        return result;
    }

    /**
     * Registers the receiver for the given actions, each prefixed with the package name when it
     * starts with a dot.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, String[] actions) {
        IntentFilter filter = new IntentFilter();
        if (actions != null) {
            for (String action : actions) {
                // With package name p, ".UPDATED" is registered as p + ".UPDATED", while a full
                // action name is used unchanged.
                filter.addAction(action.startsWith(".") ? context.getPackageName() + action : action);
            }
        }
        // With null actions, the filter has no actions and the receiver gets no broadcasts.
        context.registerReceiver(receiver, filter);
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, List<String> actions) {
        registerReceiver(context, receiver, actions == null ? null : actions.toArray(new String[0]));
    }

    /**
     * A receiver that was not registered is ignored.
     */
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
            // not registered
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int height, int width) {
        // The parameters arrive as height then width but go to createScaledBitmap as width then
        // height, the order it takes; true asks for filtered scaling.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static void dialNumber(Context context, String number) {
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        // Needed because the context may be an application context rather than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The members of the cached circle as this generation's FamilyMember; empty when the circle
     * is not cached.
     */
    public static List<FamilyMember> getMembersForCircle(Context context, String circleId) {
        List<FamilyMember> members = new ArrayList<FamilyMember>();
        Circle circle = CirclesManager.getInstance(context).getCircle(circleId);
        if (circle != null) {
            for (com.miritec.android.core.models.gson.FamilyMember member : circle.getFamilyMembers()) {
                // The two FamilyMember types are bridged through their JSON form, so each result
                // is a new object, not the cached one.
                members.add(FamilyMember.fromJson(member.toJson()));
            }
        }
        return members;
    }

    public static String getUserId(Context context) {
        return SettingsProvider.getActiveUserId(context);
    }

    /**
     * Creates the fragment of the given class name with its no-argument constructor; null when
     * that fails.
     */
    public static Fragment instantiateFragment(String className) {
        try {
            // getDeclaredConstructor also finds a non-public constructor, but newInstance then
            // throws IllegalAccessException, which ends in the null return below.
            return (Fragment) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            // Covers an unknown class, a class with no no-argument constructor, a constructor that
            // throws, and a class that is not a Fragment.
            return null;
        }
    }

    public static Fragment createFragment(String className) {
        return instantiateFragment(className);
    }
}
