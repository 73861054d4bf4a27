/*
 * Static helpers around Android system services and intents: connectivity and location state,
 * battery and power state, the soft keyboard and text fields, toasts and drawables, runtime
 * permissions, outgoing intents for maps, email, SMS and sharing, and service start-up and
 * receiver management. The class keeps no state of its own; each call fetches the system service
 * or setting it needs from the passed Context. Some methods build on others: the battery queries
 * share one sticky-broadcast reader, the location-mode check falls back to the provider checks,
 * and the foreground-service starter uses the service and process lookups. Power-bucket tracking
 * reads the standby bucket and compares it with the last value kept in shared preferences.
 * API-level branches choose between older and newer platform calls throughout.
 */
package com.miritec.android.shared.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.location.Address;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.provider.Telephony;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.VisibleForTesting;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core360.R;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.utils360.error_handling.Life360SilentException;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import lombok.NonNull;

public class AndroidUtils {

    /**
     * Reports only whether the storage state is exactly mounted; a read-only mount has a different
     * state string and so gives false.
     */
    public static boolean isExternalStorageMounted() {
        boolean isReady = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        return isReady;
    }

    /**
     * Uses the same mounted-state test as isExternalStorageMounted, so both always return the same
     * result.
     */
    public static boolean isExternalStorageWritable() {
        boolean isWritable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        return isWritable;
    }

    /**
     * True when an active network exists and is connected or still connecting; a missing
     * ConnectivityManager or no active network gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = (connMgr != null) ? connMgr.getActiveNetworkInfo() : null;
        return (networkInfo != null) && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Wraps LocationManager.isProviderEnabled; an IllegalArgumentException, as for an unknown
     * provider name, is logged and reported as disabled.
     */
    public static boolean isProviderEnabled(LocationManager locationManager, String provider) {
        boolean isProviderEnabled = false;
        try {
            isProviderEnabled = locationManager.isProviderEnabled(provider);
        } catch (IllegalArgumentException exc) {
            L360Log.logError("AndroidUtils", exc.getMessage(), exc);
        }
        return isProviderEnabled;
    }

    public static boolean isNetworkLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        return isProviderEnabled(locationManager, LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        return isProviderEnabled(locationManager, LocationManager.GPS_PROVIDER);
    }

    /**
     * Reads only whether the Wi-Fi radio is on; it says nothing about whether Wi-Fi is connected.
     */
    public static boolean isWifiEnabled2(Context context) {
        WifiManager mgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean isWifiEnabled = mgr.isWifiEnabled();
        return isWifiEnabled;
    }

    /**
     * Asks the input method to show the keyboard for the view with no flags; the view generally
     * needs focus for this to take effect.
     */
    public static void showSoftInput2(Context context, View view) {
        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(view, 0);
    }

    /**
     * Waits 100 ms so the field is attached and laid out, then sends a synthetic tap at its
     * top-left corner to give it focus before moving the cursor.
     */
    public static void placeCursorAtEnd(final EditText editText) {
        editText.postDelayed(new Runnable() {
            public void run() {
                // A dummy tap to gain focus
                MotionEvent tap = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0.0f,
                        0.0f, 0);
                MotionEvent tap2 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0.0f,
                        0.0f, 0);
                editText.dispatchTouchEvent(tap);
                editText.dispatchTouchEvent(tap2);
                // MotionEvents from obtain() come from a shared pool and are handed back here once
                // dispatched.
                tap.recycle();
                tap2.recycle();

                // Selection index equals the text length, e.g. 5 for "hello", which puts the
                // cursor after the last character.
                editText.setSelection(editText.getText().length());

            }
        }, 100);
    }

    /**
     * Same delayed synthetic tap as placeCursorAtEnd, then selects the whole text; the tap runs
     * first so the selection lands on a focused field.
     */
    public static void selectAllText(final EditText editText) {
        editText.postDelayed(new Runnable() {
            public void run() {
                // A dummy tap to gain focus
                MotionEvent tap = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0.0f,
                        0.0f, 0);
                editText.dispatchTouchEvent(tap);
                tap = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0.0f, 0.0f, 0);
                editText.dispatchTouchEvent(tap);
                editText.selectAll();

            }
        }, 100);
    }

    /**
     * The IBinder is the window token of the view whose window holds the keyboard, typically from
     * View.getWindowToken().
     */
    public static void hideSoftInput(Context context, IBinder iBinder) {
        InputMethodManager ipm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        ipm.hideSoftInputFromWindow(iBinder, 0);
    }

    /**
     * Repeat index -1 plays the pattern once; the array alternates off and on durations in
     * milliseconds, starting with a delay.
     */
    public static void vibrate2(Context context, long[] vibrationPatten) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(vibrationPatten, -1);
    }

    /**
     * Uses the older text-only ClipboardManager, which stores plain text with no ClipData label.
     */
    @SuppressWarnings("deprecation")
    public static void copyToClipboard(Context context, String textToCopy) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(textToCopy);
    }

    /**
     * Same as the receiver variant with no receiver class, so the chooser reports no choice back.
     */
    public static void openMapsDirections(Context context, double destinationLatitude, double destinationLongitude) {
        openMapsDirectionsWithReceiver(context, destinationLatitude, destinationLongitude, null);
    }

    /**
     * Opens a directions chooser only when at least one installed map handler has a package name
     * containing either matched keyword; otherwise nothing is started.
     */
    @SuppressLint("NewApi")
    public static void openMapsDirectionsWithReceiver(Context context, double destinationLatitude, double destinationLongitude,
                                                      Class<?> cls) {
        Intent geoIntent;
        PendingIntent pendingIntent = null;
        // With a receiver class, a broadcast PendingIntent is built first so the chooser can
        // report the picked app through its IntentSender; geoIntent is then reused for the query
        // below.
        if (cls != null) {
            geoIntent = new Intent(context, cls);
            pendingIntent = PendingIntent.getBroadcast(context, 0, geoIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The geo URI serves only to find installed map handlers; the launched intents carry
        // app-specific direction URLs. E.g. 51.5 and -0.12 give geo:0,0?q=51.5,-0.12.
        String uri = "geo:0,0?q=" + destinationLatitude + "," + destinationLongitude;
        geoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        List<ResolveInfo> activitiesIntents = context.getPackageManager().queryIntentActivities(geoIntent, 0);
        Intent mapsIntent;
        if (!activitiesIntents.isEmpty()) {
            List<Intent> mapActivities = new ArrayList<>();
            // One intent is added per matching resolved activity, so a package with several geo
            // handlers adds several entries, and a name matching both keywords adds both.
            for (ResolveInfo resolveInfo : activitiesIntents) {
                String packageName = resolveInfo.activityInfo.packageName.toLowerCase();
                if (packageName.contains("google")) {
                    mapsIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?f=d&daddr="
                            + destinationLatitude + "," + destinationLongitude));
                    mapsIntent.putExtra("app_choice", "google");
                    mapActivities.add(mapsIntent);
                }
                if (packageName.contains("waze")) {
                    mapsIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("waze://?ll=" + destinationLatitude + ","
                            + destinationLongitude + "&navigate=yes"));
                    mapsIntent.putExtra("app_choice", "waze");
                    mapActivities.add(mapsIntent);
                }
            }
            // The first collected intent becomes the chooser's target and the rest are passed as
            // extra initial intents.
            if (mapActivities.size() > 0) {
                // The IntentSender overload of createChooser exists from API 22, and it also needs
                // the PendingIntent, which exists only when a receiver class was given.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && pendingIntent != null) {
                    // Used from Android 5.1 onwards as this has the flag to allow to know what choice the user selected
                    Intent firstIntent = mapActivities.remove(0);
                    firstIntent.putExtra("app_choice", "google");
                    mapsIntent = Intent.createChooser(firstIntent, context.getString(R.string.directions_dialog_title),
                            pendingIntent.getIntentSender());
                } else {
                    mapsIntent = Intent.createChooser(mapActivities.remove(0), context.getString(R.string.directions_dialog_title));
                }
                // After remove(0) the list holds only the extra options; with a single match no
                // initial intents are added.
                if (mapActivities.size() > 0) {
                    mapsIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, mapActivities.toArray(new Intent[mapActivities.size()]));
                }
                context.startActivity(mapsIntent);
            }
        }
    }


    /**
     * Sends only when some activity resolves the intent; otherwise the call does nothing and
     * raises no error.
     */
    public static void sendEmailWithAttachments(Context context, String[] emailTo, String subject, String body, ArrayList<Uri> uris) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("plain/text");

        // Null or empty fields are left out rather than sent as empty extras.
        if (emailTo != null) {
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailTo);
        }
        if (!TextUtils.isEmpty(subject)) {
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        }
        if (!TextUtils.isEmpty(body)) {
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        }
        // Read permission on the attachment URIs is granted to the receiving app so it can open
        // them.
        if (uris != null && uris.size() > 0) {
            emailIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        List<ResolveInfo> emailIntents = context.getPackageManager().queryIntentActivities(emailIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // Checking first avoids the ActivityNotFoundException startActivity would throw with no
        // handler.
        if (emailIntents.size() > 0) {
            context.startActivity(emailIntent);
        }
    }

    public static boolean isLocationPermissionGranted(Context context) {
        // on Android API < 23 all permissions are granted at installation time,
        // for API 23+ check all permissions at runtime
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
            return true;

        // Both fine and coarse location must be granted; either one alone returns false.
        boolean granted = ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        return granted;
    }

    /**
     * Same API-22 shortcut as the location check, then tests the single call permission.
     */
    public static boolean isCallPermissionGranted(Context context) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
            return true;

        boolean granted = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) ==
                PackageManager.PERMISSION_GRANTED;

        return granted;
    }

    /**
     * Registering a null receiver for the sticky battery broadcast just returns the last battery
     * Intent without leaving a receiver registered; the result may be null.
     */
    private static Intent getBatteryChangedIntent(Context context) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.getApplicationContext().registerReceiver(null, ifilter);
        return batteryStatus;
    }

    /**
     * Returns level/scale as a percentage, except that charging or full status reports 100. E.g.
     * level 45, scale 100 gives 45.0; with no battery Intent, level and scale both stay -1, so the
     * ratio is 1 and the result 100.
     */
    public static float getBatteryPercentage(Context context) {
        float batteryPercentage;
        Intent batteryStatus = getBatteryChangedIntent(context);
        int status = -1;
        int scale = -1;
        int level = -1;
        if (batteryStatus != null) {
            status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        }

        // Casting scale to float avoids integer division, which would give 0 for any partial
        // charge such as 45/100.
        batteryPercentage = (level / (float) scale) * 100.0f;

        //If status is charging for full, we will send always 100.0 %
        if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
            return 100.0f;
        }

        return batteryPercentage;
    }

    /**
     * Threshold is strictly below 10 percent; since getBatteryPercentage reports 100 while
     * charging, a charging device never counts as low.
     */
    public static boolean isBatteryLow(Context context) {

        boolean isLow = getBatteryPercentage(context) < 10.0f;

        return isLow;
    }

    /**
     * Differs from getBatteryPercentage only in that charging alone keeps the real level; only
     * full status forces 100. E.g. charging at 60/100 returns 60.0 here but 100.0 there.
     */
    public static float getBatteryPercentageOrFull(Context context) {
        float batteryPercentage;
        Intent batteryStatus = getBatteryChangedIntent(context);
        int status = -1;
        int scale = -1;
        int level = -1;
        if (batteryStatus != null) {
            status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        }

        batteryPercentage = (level / (float) scale) * 100.0f;

        //If status is charging, only send 100 percentage if it is "FULL" charging mode
        if (status == BatteryManager.BATTERY_STATUS_FULL) {
            return 100.0f;
        }

        return batteryPercentage;
    }

    /**
     * Charging means status charging or plugged into AC or USB, so a plugged device reporting full
     * still returns true; other plug types don't count by themselves. No battery Intent gives
     * false.
     */
    public static boolean isCharging(Context context) {
        Intent batteryStatus = getBatteryChangedIntent(context);

        if (batteryStatus != null) {
            // Are we charging / charged?
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || plugged == BatteryManager.BATTERY_PLUGGED_AC
                    || plugged == BatteryManager.BATTERY_PLUGGED_USB;

            return isCharging;
        }

        return false;
    }

    /**
     * Below API 28 this reports false without querying PowerManager.
     */
    @SuppressWarnings("WeakerAccess")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isPowerSaveModeEnabled(Context context) {
        if (isAndroidPieOrLater()) {
            return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isPowerSaveMode();
        }
        return false;
    }

    /**
     * True when the app is exempt from battery optimizations.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isPowerSaveWhitelisted(Context context) {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * True only on API 28 or later, when the feature flag named here is off, the manufacturer
     * check passes and the app isn't yet exempt from battery optimizations; every other case
     * returns false.
     */
    @SuppressWarnings("WeakerAccess")
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean shouldRequestIgnoreBatteryOptimizations(Context context) {
        if (isAndroidPieOrLater()) {
            // The flag is checked before any device check, so enabling it suppresses the prompt on
            // all devices.
            if (Features.isEnabledForAnyCircle(context, "pieOptimizationPopupKillSwitch")) {
                return false;
            }

            if (!isSamsungDevice()) return false;

            return
                    !((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                            .isIgnoringBatteryOptimizations(context.getPackageName());
        }

        return false;
    }



    /**
     * Matches the lowercased manufacturer string by prefix; an empty or null manufacturer gives
     * false.
     */
    public static boolean isSamsungDevice() {
        String deviceManufacturer = Build.MANUFACTURER;
        if (!TextUtils.isEmpty(deviceManufacturer)) {
            return deviceManufacturer.toLowerCase().startsWith("sams");
        }
        return false;
    }

    @SuppressWarnings("WeakerAccess")
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestIgnoreBatteryOptimizations(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        // The package: URI names this app as the one to exempt.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    /**
     * Centers both the toast and its message text; the default view can be null on newer
     * platforms, in which case only the toast gravity is set.
     */
    public static Toast makeCenteredToast(Context context, String text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        View toastView = toast.getView();
        TextView v = (toastView != null) ? (TextView) toastView.findViewById(android.R.id.message) : null;
        if (v != null) {
            v.setGravity(Gravity.CENTER);
        }
        return toast;
    }

    /**
     * Inflates the custom layout with no parent, so root layout params from its XML aren't
     * applied; the caller still has to call show().
     */
    public static Toast makeCustomToast(Context context, CharSequence text, int duration) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View customToastLayout = inflater.inflate(R.layout.custom_toast, null);
        TextView customTextView = (TextView) customToastLayout.findViewById(R.id.custom_toast_text);
        customTextView.setText(text);

        Toast customToast = new Toast(context);
        customToast.setGravity(Gravity.CENTER, 0, 0);
        customToast.setDuration(duration);
        customToast.setView(customToastLayout);
        return customToast;
    }

    /**
     * Converts density-independent pixels with the display density, e.g. 16 dp at density 2.0
     * gives 32 px; the float result isn't rounded.
     */
    public static float dpToPx(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    // View should have a background color directly selected at declaration (eg. xml) else it won't work
    public static boolean setViewBackgroundColor(Resources res, View view, @ColorRes int colorRes) {
        // Recolors the existing background drawable in place for shape, gradient and plain color
        // drawables; any other type, or no background, leaves the view unchanged and returns
        // false.
        Drawable background = view.getBackground();
        boolean success = true;

        if (background instanceof ShapeDrawable) {
            ((ShapeDrawable) background).getPaint().setColor(ResourcesCompat.getColor(res, colorRes, null));
        } else if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(ResourcesCompat.getColor(res, colorRes, null));
        } else if (background instanceof ColorDrawable) {
            ((ColorDrawable) background).setColor(ResourcesCompat.getColor(res, colorRes, null));
        } else {
            success = false;
        }

        return success;
    }

    /**
     * Parses with the default-locale NumberFormat and accepts only if parsing consumed the whole
     * string. E.g. "12abc" stops at index 2, not 5, so false; in a locale with comma grouping
     * "1,234" is fully consumed and true.
     */
    public static boolean isNumeric(String str) {
        NumberFormat formatter = NumberFormat.getInstance();
        ParsePosition pos = new ParsePosition(0);
        formatter.parse(str, pos);
        return (str.length() == pos.getIndex());
    }

    /**
     * Below API 21 uses the deprecated Resources.getDrawable, which takes no theme; from 21
     * Context.getDrawable applies the context's theme.
     */
    @SuppressWarnings("deprecation")
    public static Drawable getDrawableCompat(Context context, int drawableId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return context.getResources().getDrawable(drawableId);
        else
            return context.getDrawable(drawableId);
    }

    /**
     * Requests only the permissions not yet granted, recording them as a metric first. True means
     * a request was sent and the result arrives in the activity's onRequestPermissionsResult under
     * requestCode; false means all were granted, including for an empty array.
     */
    public static boolean requestPermissionsIfNeeded(Activity activity,
                                                     final String[] permissions, final int requestCode) {

        List<String> permissionToAskList = new LinkedList<>();

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                permissionToAskList.add(permission);
            }
        }

        if (permissionToAskList.size() > 0) {
            MetricsApi.trackPermissionsRequested(activity.getApplicationContext(),
                    permissionToAskList);
            ActivityCompat.requestPermissions(activity,
                    permissionToAskList.toArray(new String[permissionToAskList.size()]),
                    requestCode);
            return true;
        }
        return false;
    }

    /**
     * Fragment version of requestPermissionsIfNeeded; the result goes to the fragment's own
     * onRequestPermissionsResult, and the fragment must be attached since its context is used for
     * the checks.
     */
    public static boolean requestFragmentPermissionsIfNeeded(Fragment fragment,
                                                             final String[] permissions,
                                                             final int requestCode) {

        List<String> permissionToAskList = new LinkedList<>();

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(fragment.getContext(), permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                permissionToAskList.add(permission);
            }
        }

        if (permissionToAskList.size() > 0) {
            MetricsApi.trackPermissionsRequested(fragment.getContext(), permissionToAskList);
            fragment.requestPermissions(permissionToAskList.toArray(new String[0]), requestCode);
            return true;
        }
        return false;
    }

    /**
     * Shows a dialog that back and outside taps can't close; OK dismisses it and requests the one
     * permission under requestCode, Cancel only dismisses it.
     */
    public static void showPermissionRationaleDialog(final Activity activity,
                                                     final String permission,
                                                     final int requestCode,
                                                     String title, String msg) {
        //dialog for permission
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

        dialog.setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        List<String> permissionToAskList = new ArrayList<>();
                        permissionToAskList.add(permission);
                        MetricsApi.trackPermissionsRequested(activity.getApplicationContext(),
                                permissionToAskList);
                        ActivityCompat.requestPermissions(activity,
                                permissionToAskList.toArray(new String[0]),
                                requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Formats the string resource with the highlight string as its argument, then colors and
     * optionally bolds that argument. E.g. "Hi %s!" with "Bob" gives "Hi Bob!", styled from 3 to
     * 6. No placeholder or no match sets the text unstyled; a null TextView is ignored.
     */
    public static void setTextWithHighlight(Context context, TextView tv, int textToShowResId, int highlightTextResId, int highlightColorResId, boolean bold) {
        if (tv != null) {
            String text = context.getString(textToShowResId);

            // Only these two placeholder forms are recognized; other forms such as %d take the
            // plain branch.
            if (text.contains("%s") || text.contains("%1$s")) {
                String highlightText = context.getString(highlightTextResId);
                String finalText = context.getString(textToShowResId, highlightText);
                // indexOf finds the first match, so if the template already contains the highlight
                // string before the placeholder, that earlier copy is the one styled.
                int startIndex = finalText.indexOf(highlightText);
                int endIndex = startIndex + highlightText.length();

                if (startIndex > -1 && endIndex > -1) {
                    SpannableString spannableString = new SpannableString(finalText);
                    spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(highlightColorResId)), startIndex, endIndex,
                            0);

                    if (bold) {
                        spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, 0);
                    }

                    tv.setText(spannableString);
                } else {
                    tv.setText(textToShowResId);
                }

            } else {
                tv.setText(textToShowResId);
            }
        }
    }

    /**
     * From API 21 builds the pool with media audio attributes; older versions use the deprecated
     * constructor on the music stream. maxStreamNumber caps how many sounds play at once.
     */
    @SuppressWarnings("deprecation")
    public static SoundPool createSoundPool(int maxStreamNumber) {
        SoundPool returnValue;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(android.media.AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build();
            returnValue = new SoundPool.Builder()
                    .setMaxStreams(maxStreamNumber)
                    .setAudioAttributes(audioAttributes)
                    .build();
        } else {
            returnValue = new SoundPool(maxStreamNumber, AudioManager.STREAM_MUSIC, 1);
        }
        return returnValue;
    }

    /**
     * Airplane mode moved from System to Global settings in API 17; a missing value defaults to 0,
     * read as off.
     */
    @SuppressWarnings("deprecation")
    public static boolean isAirplaneModeOn(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.System.getInt(context.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        }

        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Returns connection details only when the active network is Wi-Fi; no active network, another
     * network type or no ConnectivityManager gives null.
     */
    public static WifiInfo getWifiConnectionInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // if there is an active network, we have to see if it is a WiFi or not
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                    return wifiManager.getConnectionInfo();
            }
        }

        return null;
    }

    /**
     * Returns the integer version code of this app's own package; NameNotFoundException is passed
     * to the caller.
     */
    public static int getAppVersionCode(Context context) throws PackageManager.NameNotFoundException {
        String packageName = context.getPackageName();
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        return packageInfo.versionCode;
    }

    /**
     * An interruption ends the sleep early and the method returns normally, so callers can't tell
     * a full wait from a shortened one.
     */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /**
     * If the ride app's package is installed, deep-links to its pickup screen at the given
     * coordinates; otherwise opens the web sign-up page. Both paths put the same client id in the
     * URL.
     */
    public static void openUberPickup(Context context, double pickupLatitude, double pickupLongitude) {
        String uberClientId = "YOUR_UBER_CLIENT_ID";
        try {
            // Serves only as an installed check; a NameNotFoundException sends control to the web
            // fallback, and the returned info is discarded.
            context.getPackageManager().getPackageInfo("com.ubercab", PackageManager.GET_ACTIVITIES);
            String url = "uber://?action=setPickup&pickup[latitude]=" + pickupLatitude + "&pickup[longitude]=" + pickupLongitude
                    + "&client_id=" + uberClientId;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://m.uber.com/sign-up?client_id=" + uberClientId));
            context.startActivity(intent);
        }
    }

    /**
     * Wraps one number in a list for sendSmsToRecipientsFromActivity; an empty or null number
     * passes null, so the composer opens with no recipients.
     */
    public static void sendSmsToActivity(Activity activity, String phone, String msg, int requestCode) {
        if (TextUtils.isEmpty(phone)) {
            sendSmsToRecipientsFromActivity(activity, (ArrayList<String>) null, msg, requestCode);
        } else {
            ArrayList<String> phones = new ArrayList<>();
            phones.add(phone);
            sendSmsToRecipientsFromActivity(activity, phones, msg, requestCode);
        }
    }

    /**
     * Appends a semicolon after each number, e.g. ["123","456"] gives "123;456;", and targets the
     * default SMS app on API 19 or later, or the legacy MMS/SMS type before that. If nothing
     * resolves, a toast is shown and nothing starts.
     */
    public static void sendSmsToRecipientsFromActivity(Activity activity, ArrayList<String> phoneNumbers, String msg, int requestCode) {
        String numbers = "";
        if (phoneNumbers != null) {
            for (String phoneNumberNoSeparator : phoneNumbers) {
                numbers += phoneNumberNoSeparator + ";";
            }
        }

        Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
        // From API 19 the intent is pinned to the default SMS package, so only that app can
        // resolve it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            smsIntent.setData(Uri.parse("sms:" + numbers));
            smsIntent.setPackage(Telephony.Sms.getDefaultSmsPackage(activity));
        } else {
            smsIntent.setType("vnd.android-dir/mms-sms");
            if (!TextUtils.isEmpty(numbers))
                smsIntent.putExtra("address", numbers);
        }

        // MATCH_DEFAULT_ONLY limits the check to activities that accept implicit launches.
        List<ResolveInfo> intents = activity.getPackageManager().queryIntentActivities(smsIntent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean isIntentSafe = intents.size() > 0;

        if (!isIntentSafe) {
            Toast.makeText(activity, activity.getString(R.string.no_messaging_app_found),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (msg != null)
            smsIntent.putExtra("sms_body", msg);

        // A positive requestCode starts for a result, delivered to the activity's
        // onActivityResult; zero or negative just starts the activity.
        if (requestCode > 0)
            activity.startActivityForResult(smsIntent, requestCode);
        else
            activity.startActivity(smsIntent);
    }

    /**
     * Shares the text through a chooser with a fixed subject; the result returns to the activity
     * under requestCode.
     */
    public static void shareFamilyCode(String data, Activity activity, int requestCode) {
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, data);
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.youve_been_added_to_our_family_map));
        intent.setType("text/plain");
        activity.startActivityForResult(Intent.createChooser(intent,
                activity.getString(R.string.share_code_using)), requestCode);
    }

    /**
     * Context version of sendSmsToActivity; an empty or null number opens the composer with no
     * recipients.
     */
    public static void sendSmsToContext(Context context, String phoneNumberNoSeparator, String msg) {
        if (TextUtils.isEmpty(phoneNumberNoSeparator)) {
            sendSmsToRecipients(context, (List<String>) null, msg);
        } else {
            ArrayList<String> phoneNumberList = new ArrayList<>();
            phoneNumberList.add(phoneNumberNoSeparator);
            sendSmsToRecipients(context, phoneNumberList, msg);
        }
    }

    /**
     * Same number joining, package pinning and toast fallback as sendSmsToRecipientsFromActivity,
     * but always uses startActivity, so no result comes back.
     */
    public static void sendSmsToRecipients(Context context, List<String> phoneNumbers, String msg) {
        String numbers = "";
        if (phoneNumbers != null) {
            for (String phoneNumberNoSeparator : phoneNumbers) {
                numbers += phoneNumberNoSeparator + ";";
            }
        }

        Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            smsIntent.setData(Uri.parse("sms:" + numbers));
            smsIntent.setPackage(Telephony.Sms.getDefaultSmsPackage(context));
        } else {
            smsIntent.setType("vnd.android-dir/mms-sms");
            if (!TextUtils.isEmpty(numbers))
                smsIntent.putExtra("address", numbers);
        }

        List<ResolveInfo> intents = context.getPackageManager().queryIntentActivities(smsIntent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean isIntentSafe = intents.size() > 0;

        if (!isIntentSafe) {
            Toast.makeText(context, context.getString(R.string.no_messaging_app_found),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (msg != null)
            smsIntent.putExtra("sms_body", msg);

        context.startActivity(smsIntent);
    }

    public static String formatAddress(Address address) {
        StringBuilder formattedAddress = new StringBuilder();
        int i = 0;
        // getMaxAddressLineIndex() is the index of the last line, not the line count
        while (i < address.getMaxAddressLineIndex()) {
            formattedAddress.append(address.getAddressLine(i) + ", ");
            i++;
        }
        // After the loop i equals the max index, so this adds the last line without a separator;
        // only an index of -1 skips it.
        if (i <= address.getMaxAddressLineIndex()) {
            formattedAddress.append(address.getAddressLine(i));
        }
        return formattedAddress.toString();
    }

    /**
     * Returns null without fine location permission or with Wi-Fi off; otherwise picks the
     * strongest entry from the latest scan results, which this call doesn't refresh.
     */
    public static ScanResult getStrongestNearbyWifi(Context context) {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return null;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) return null;
        List<ScanResult> results = wifiManager.getScanResults();
        return findStrongestScanResult(results);
    }

    /**
     * Keeps the first result and replaces it whenever compareSignalLevel says the current best is
     * weaker, so on equal levels the earlier result wins. Null or empty input gives null.
     */
    public static ScanResult findStrongestScanResult(List<ScanResult> scanResults) {
        ScanResult strongestResult = null;
        if (scanResults != null) {
            for (ScanResult currentlyScannedResult : scanResults) {
                if (strongestResult == null ||
                        WifiManager.compareSignalLevel(
                                strongestResult.level,
                                currentlyScannedResult.level) < 0) {
                    strongestResult = currentlyScannedResult;
                }
            }
        }
        return strongestResult;
    }

    /**
     * True when a running service in this same process is marked foreground; entries with pid 0,
     * which run in no process, are skipped. The first match is logged.
     */
    public static boolean isAnyForegroundServiceRunning(Context context) {
        int myPid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServices =
                am.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : runningServices) {
            if (service.pid != 0 && myPid == service.pid && service.foreground) {
                FileLoggerApi.logMessage(context, "AndroidUtils", "foreground service=" + service.service
                        .getClassName());
                return true;
            }
        }
        return false;
    }

    /**
     * Matches by fully qualified class name against the running-service list; from API 26 the
     * platform returns only the caller's own services.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServices =
                am.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : runningServices) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                FileLoggerApi.logMessage(context, "AndroidUtils", serviceClass.getName() + " is running");
                return true;
            }
        }
        return false;
    }

    /**
     * SDK_INT above O_MR1 (27) means API 28 or later.
     */
    public static boolean isAndroidPieOrLater() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1;
    }

    /**
     * Reads the secure LOCATION_MODE setting: high accuracy, battery saving and sensors only count
     * as enabled, while off or any other value gives false. If the setting isn't found, falls back
     * to whether the network or GPS provider is enabled.
     */
    public static boolean isLocationModeEnabled(Context context) {

        try {
            int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            String mode = "locationMode " + locationMode;
            switch (locationMode) {
                case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
                case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
                case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
                    return true;
                default:
                    return false;
            }

        } catch (Settings.SettingNotFoundException e) {
            return isNetworkLocationEnabled(context) || isGpsEnabled(context);
        }

    }

    /**
     * If the platform rejects the start with IllegalStateException, as for background starts from
     * API 26, logs the stored isForeground flag with the error and reports it silently instead of
     * crashing.
     */
    public static void startServiceSafely(String logTag, Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            String message = "[isForeground=" +
                    SettingsProvider.getBoolean(context, "isForeground", false) +
                    "]" + e.getMessage();
            FileLoggerApi.logMessage(context, logTag, message);
            Life360SilentException.report(e);
        }
    }

    /**
     * hasHighPriorityMessage tells whether the start was triggered by a high priority FCM message.
     */
    public static void startForegroundServiceSafely(String logTag, Context context, Intent intent,
                                                    Class<?> serviceClass, boolean hasHighPriorityMessage) {

        // Before API 26 there are no background start limits, so a plain startService is enough.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(intent);
        } else {
            // Process info is used only for the log line; null leaves the importance part out.
            ActivityManager.RunningAppProcessInfo appProcessInfo = getRunningAppProcessInfo(context);
            // A foreground start is needed only when the service isn't already running, no
            // high-priority message allows a background start, the stored isForeground flag is
            // false and no service in this process is already in the foreground.
            boolean needForeground = !isServiceRunning(context, serviceClass)
                    && !hasHighPriorityMessage && !SettingsProvider.getBoolean(context, "isForeground", false)
                    && !isAnyForegroundServiceRunning(context);
            FileLoggerApi.logMessage(context, logTag, "startForegroundServiceInBackground:needForeground=" + needForeground +
                    ((appProcessInfo != null) ? ",[" + appProcessInfo.processName + "]importance=" + appProcessInfo.importance :
                            ""));
            // When a plain start seems allowed it's tried first; success returns, while an
            // IllegalStateException is logged with the same inputs and falls through to the
            // foreground start.
            if (!needForeground) {
                FileLoggerApi.logMessage(context, logTag, "startService - intent= " + intent);
                try {
                    context.startService(intent);
                    return;
                } catch (IllegalStateException e) {
                    String message = "[isServiceRunning=" + isServiceRunning(context, serviceClass) +
                            ",highPriorityFcm=" + hasHighPriorityMessage +
                            ",isForeground=" + SettingsProvider.getBoolean(context, "isForeground", false) +
                            ",isAnyForegroundServiceRunning=" + isAnyForegroundServiceRunning(context) +
                            "]" + e.getMessage();
                    FileLoggerApi.logMessage(context, logTag, message);
                    Life360SilentException.report(e);
                }
            }
            // The extra tells the service it was started through startForegroundService, which
            // obliges it to call startForeground within the platform's time limit or the app is
            // stopped with an error.
            intent.putExtra("startingForeground", true);
            FileLoggerApi.logMessage(context, logTag, "startForegroundService - intent= " + intent);
            context.startForegroundService(intent);
        }

    }

    /**
     * Finds this process in the running-process list by pid; null when the list is null or no
     * entry matches.
     */
    public static ActivityManager.RunningAppProcessInfo getRunningAppProcessInfo(Context context) {
        int myPid = android.os.Process.myPid();
        ActivityManager.RunningAppProcessInfo processInfo = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcess = am.getRunningAppProcesses();
        if (runningProcess != null) {
            for (ActivityManager.RunningAppProcessInfo appProcessInfo : runningProcess) {
                if (appProcessInfo.pid != 0 && myPid == appProcessInfo.pid) {
                    processInfo = appProcessInfo;
                    break;
                }
            }
        }
        return processInfo;
    }

    /**
     * Null arguments are logged and ignored; unregistering a receiver that isn't registered throws
     * IllegalArgumentException, which is logged instead of propagated.
     */
    public static void safeUnregisterReceiver(String logTag, Context context, BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            L360Log.logError(logTag, "safeUnregister - null parameters!");
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            L360Log.logError(logTag, "No receiver registered\n" + e.toString());
        }
    }

    /**
     * Same guards as safeUnregisterReceiver, for receivers registered with LocalBroadcastManager.
     */
    public static void safeUnregisterLocalReceiver(String logTag, Context context,
                                                   BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            L360Log.logError(logTag, "safeUnregisterLocalBroadcast - null parameters!");
            return;
        }
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            L360Log.logError(logTag, "safeUnregisterLocalBroadcast: No receiver registered\n" + e.toString());
        }
    }

    /**
     * Reads the global automatic-time setting; a missing value counts as 0, so false.
     */
    public static boolean isAutoTimeEnabled(Context context) {
        boolean autoTime = android.provider.Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AUTO_TIME, 0) == 1;

        return autoTime;
    }


    /**
     * Enables or disables the manifest receiver component; DONT_KILL_APP keeps the app process
     * running, and the setting persists across restarts until changed again.
     */
    public static void setReceiverEnabled(Context context,
                                          Class<? extends BroadcastReceiver> clazz, boolean enabled) {
        ComponentName receiver = new ComponentName(context, clazz);
        PackageManager pm = context.getPackageManager();
        int setting = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        if (enabled) {
            setting = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        }
        pm.setComponentEnabledSetting(receiver, setting, PackageManager.DONT_KILL_APP);
    }

    /**
     * Gets the UsageStatsManager only on API 28 or later, then lets logPowerBucketChange decide
     * whether to emit an event; the feature flag named here turns tracking off. A null context
     * throws NullPointerException.
     */
    @SuppressLint("NewApi")
    public static void trackPowerBucket(@NonNull Context context) {
        if (context == null)
            throw new NullPointerException("context");
        UsageStatsManager usageStatsManager = null;
        SharedPreferences pieBucketPrefs;
        if (isAndroidPieOrLater()) {
            usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        }
        pieBucketPrefs = context.getSharedPreferences("PIE_POWER_BUCKET_PREFERENCE", Context.MODE_PRIVATE);
        boolean isKillSwitchOn = Features
                .isEnabledForAnyCircle(context, "featureTrackPowerBucketKillswitch");
        logPowerBucketChange(context, isAndroidPieOrLater(), !isKillSwitchOn,
                usageStatsManager, pieBucketPrefs, MetricsApi::trackEvent);
    }

    /**
     * Emits only when API support and enablement are both true, all inputs are present and the
     * bucket differs from the stored one. The default Integer.MIN_VALUE never equals a mapped
     * value (1 to 4 or -1), so the first run always records it, e.g. -2147483648 versus 2 emits 2.
     */
    @VisibleForTesting
    static void logPowerBucketChange(Context context, boolean apiSupport, boolean enable,
                                     UsageStatsManager usageStatsManager, SharedPreferences pieBucketPrefs,
                                     MetricsApi.EventSink eventSink) {
        //We must have support for getAppStandbyBucket method so use it only if we are in pie or
        // later
        if (apiSupport && enable) {
            if (context == null || usageStatsManager == null || pieBucketPrefs == null){
                return;
            }
            final int DEFAULT_PREVIOUS_BUCKET_VALUE = Integer.MIN_VALUE;
            int oldBucketValue = pieBucketPrefs
                    .getInt("PREF_PREVIOUS_POWER_BUCKET", DEFAULT_PREVIOUS_BUCKET_VALUE);
            int newBucketValue = getAppStandbyBucketValue(usageStatsManager);
            if (oldBucketValue != newBucketValue) {
                eventSink.event(context, "android-pie-bucket", "bucket", newBucketValue);
                // Stored only after the event is sent; apply() writes to disk asynchronously but
                // updates the in-memory map at once, so the next call in this process sees the new
                // value.
                pieBucketPrefs.edit().putInt("PREF_PREVIOUS_POWER_BUCKET", newBucketValue).apply();
            }
        }
    }

    /**
     * Maps the platform standby bucket codes 10, 20, 30 and 40 (active, working set, frequent and
     * rare) onto 1 to 4; any other code returns -1. Needs API 28 and a non-null manager.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public static int getAppStandbyBucketValue(@NonNull UsageStatsManager usageStatsManager) {
        if (usageStatsManager == null)
            throw new NullPointerException("usageStatsManager");
        int bucket = usageStatsManager.getAppStandbyBucket();
        switch (bucket) {
            case 10:
                return 1;
            case 20:
                return 2;
            case 30:
                return 3;
            case 40:
                return 4;
            default:
                return -1;
        }
    }


}
