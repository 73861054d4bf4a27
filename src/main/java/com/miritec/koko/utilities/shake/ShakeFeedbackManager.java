/*
 * Turns a device shake into an emailed feedback report. startShakeDetection registers a
 * ShakeDetector on the accelerometer when the "shake-feedback" feature is on for any circle. A
 * shake vibrates the device and captures the activity window to a JPEG in the external cache. If a
 * ScreenshotCallback is registered in the first slot, a map snapshot is merged into the capture.
 * The active circle's member is then loaded, and a SelectionDialog offers email with logs, email
 * only, or cancel. stopShakeDetection is meant to follow the activity's lifecycle; it unregisters
 * the detector and dismisses a showing dialog, and the fields carry this state between those
 * calls.
 */
package com.miritec.koko.utilities.shake;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.View;

import androidx.core.content.FileProvider;

import com.google.android.gms.maps.GoogleMap;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.AppConfig;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.LocationLogExporter;
import com.miritec.koko.utilities.ActiveCircleUtils;
import com.miritec.koko.utilities.LocationFeedbackSender;
import com.miritec.kokocore.conductor.BaseActivity;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.model_store.repository.MemberRepository;
import com.miritec.utils360.error_handling.Life360SilentException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class ShakeFeedbackManager {
    public static final String TAG = "c";
    Context context;
    /**
     * Optional; while it is null the report dialog is built without member details, and the logs
     * option then falls back to email only.
     */
    MemberRepository memberStore;
    private EventBus appInfo;
    private SensorManager sensorManager;
    private AlertDialog dialog;

    private ShakeDetector shakeDetector;

    /**
     * Two slots used as a small stack: the first slot is the only one asked for a map snapshot,
     * and the second holds a later registration that is promoted on removal.
     */
    private ScreenshotCallback[] screenshotCallbacks = new ScreenshotCallback[2];

    public void setMemberStore(MemberRepository memberStore) {
        this.memberStore = memberStore;
    }

    /**
     * Holds the screenshot listener for the capture in progress; it is cleared when the report is
     * sent or detection stops.
     */
    private ScreenshotListener uriCallback;

    private AnalyticsTracker metricsSender;

    public ShakeFeedbackManager(Context context,
                                EventBus appInfo,
                                AnalyticsTracker metricsSender) {
        this.context = context;
        this.appInfo = appInfo;
        this.metricsSender = metricsSender;
    }

    /**
     * Initialize the manager and start listening for shakes.
     * @param baseActivity The context of the activity that has the shake.
     */
    public void startShakeDetection(BaseActivity baseActivity) {
        // When the feature is off, nothing is registered and shakeDetector stays null, so
        // stopShakeDetection returns at once.
        if (Features.isEnabledForAnyCircle(context, "shake-feedback")) {
            SensorManager manager = getSensorManager(baseActivity);
            if (manager == null) {
                return;
            }
            // The detector callback captures this activity, so shakes always open the dialog on
            // the activity passed here.
            shakeDetector = new ShakeDetector(() -> onShakeDetected(baseActivity));
            Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            manager.registerListener(shakeDetector, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    private void onShakeDetected(BaseActivity baseActivity) {
        showShakeDialog(baseActivity);
    }

    /**
     * Our current implementation relies on the lifecycle of the activity
     * that has the shake detector.
     * @param context The context of the activity in use.
     */
    public void stopShakeDetection(Context context) {
        // Nothing was registered, so there is nothing to unregister or dismiss.
        if (shakeDetector == null) {
            return;
        }
        SensorManager manager = getSensorManager(context);
        if (manager != null) {
            manager.unregisterListener(shakeDetector);
            shakeDetector = null;
            uriCallback = null;
            // A dismiss that throws IllegalArgumentException is logged, and the finally block
            // clears the dialog reference either way.
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    L360Log.logError(TAG, "shakeFeedbackDialog.dismiss() exception: " + e.toString());
                } finally {
                    dialog = null;
                }
            }
        }
    }

    /**
     * Fills the first slot when it is free; otherwise the new callback takes the second slot and
     * replaces any callback already there. For example, adding A, then B, then C leaves [A, C].
     */
    public void addScreenshotCallback(ScreenshotCallback screenshotCallback) {
        if (screenshotCallbacks[0] == null) {
            screenshotCallbacks[0] = screenshotCallback;
        } else {
            screenshotCallbacks[1] = screenshotCallback;
        }
    }

    /**
     * Removes whatever is in the first slot and moves the second one up. For example, [A, B]
     * becomes [B, null], and [A, null] becomes [null, null].
     */
    public void removeScreenshotCallback() {
        if (screenshotCallbacks[1] != null) {
            screenshotCallbacks[0] = screenshotCallbacks[1];
        } else {
            screenshotCallbacks[0] = null;
        }
        screenshotCallbacks[1] = null;
    }

    /**
     * Looked up once from the application context and cached, so later calls reuse it whatever
     * context they pass.
     */
    private SensorManager getSensorManager(Context context) {
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getApplicationContext()
                    .getSystemService(Context.SENSOR_SERVICE);
        }

        return sensorManager;
    }

    private void showShakeDialog(BaseActivity baseActivity) {
        // Extra shakes while the report dialog is up are ignored, so dialogs do not stack.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // the user has shaken their device, so trigger any available action
        uriCallback = uri -> sendShakeReport(baseActivity, uri);
        // give the user some feedback that the phone has shaken
        AndroidUtils.vibrate2(baseActivity, new long[] { 0, 250 });

        // The capture finishes by calling the listener with a content uri or null, which leads on
        // to sendShakeReport.
        captureScreenshot(baseActivity, uriCallback);
    }

    private void sendShakeReport(BaseActivity baseActivity, Uri uri) {
        ArrayList<Uri> attachments = new ArrayList<>();
        // A null uri means no screenshot could be saved; the report still goes ahead with no
        // attachments.
        if (uri != null) {
            attachments.add(uri);
        }

        uriCallback = null;

        CompoundCircleId compoundCircleId = ActiveCircleUtils.getActiveCompoundCircleId(context);
        if (memberStore != null) {
            // Takes only the first emitted member and observes it on the trampoline scheduler, so
            // the dialog is built on the thread that emits, with no switch to another scheduler.
            memberStore.getMember(compoundCircleId, false)
                    .firstElement()
                    .observeOn(io.reactivex.schedulers.Schedulers.trampoline())
                    .subscribe(member -> onMemberLoaded(baseActivity, attachments, member));
        } else {
            showReportDialog(baseActivity, attachments, null);
        }
    }

    /**
     * Has the throws-Exception shape of an RxJava consumer so it can be used directly as the
     * subscribe callback.
     */
    @SuppressWarnings("unchecked")
    private void onMemberLoaded(
            BaseActivity baseActivity,
            ArrayList attachments,
            MemberEntity member
    ) throws Exception {
        showReportDialog(baseActivity, attachments, member);
    }

    /**
     * Each handled outcome reports to the listener: null when storage is not writable, the cache
     * is empty or saving fails; otherwise the plain screenshot uri, or the merged map uri.
     */
    private void captureScreenshot(Activity baseActivity, ScreenshotListener screenshotListener) {
        if (!AndroidUtils.isExternalStorageWritable()) {
            screenshotListener.onScreenshotCaptured(null);
            return;
        }

        Bitmap originalBitmap;
        Date now = new Date();

        DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

        try {
            String screenshotPath = baseActivity.getExternalCacheDir().toString() + "/" + now + "_screen.jpg";

            View v = baseActivity.getWindow().getDecorView().getRootView();

            // Turning on the drawing cache makes getDrawingCache render the root view into a
            // bitmap; it is turned off again once the screenshot bitmap is taken.
            v.setDrawingCacheEnabled(true);

            originalBitmap = v.getDrawingCache();

            if (originalBitmap == null) {
                L360Log.logError(TAG, "drawing cache returning null bitmap");
                screenshotListener.onScreenshotCaptured(null);
                return;
            }

            final Bitmap screenshot = Bitmap.createBitmap(originalBitmap);

            v.setDrawingCacheEnabled(false);

            // The plain screenshot is saved first, so a uri exists to fall back on when there is
            // no map or merging fails.
            final Uri uri = saveBitmap(baseActivity, screenshot, screenshotPath);

            final ScreenshotCallback cb = screenshotCallbacks[0];
            if (cb != null) {
                // The map bitmap arrives later through GoogleMap.SnapshotReadyCallback, so merging
                // and the listener call happen inside that callback.
                cb.requestMapSnapshot(mapScreen ->
                        mergeMapScreenshot(screenshotListener,
                                uri,
                                baseActivity,
                                now,
                                screenshot,
                                mapScreen));
            } else {
                screenshotListener.onScreenshotCaptured(uri);
            }
        } catch (FileNotFoundException e) {
            L360Log.logError(TAG, "Snapshot exception", e);
            screenshotListener.onScreenshotCaptured(null);
        } catch (IOException e) {
            L360Log.logError(TAG, "Snapshot exception", e);
            screenshotListener.onScreenshotCaptured(null);
        }
    }

    private void mergeMapScreenshot(ScreenshotListener screenshotListener,
                                    Uri uri,
                                    Activity baseActivity,
                                    Date now,
                                    Bitmap screenshot,
                                    Bitmap mapScreen) {
        // With no map image, the plain screenshot is reported unchanged.
        if (mapScreen == null) {
            screenshotListener.onScreenshotCaptured(uri);
            return;
        }

        try {
            // The merged image goes to a second file with a _map_screen suffix; if saving it
            // fails, the earlier plain uri is reported instead.
            String screenshotPath = baseActivity.getExternalCacheDir().toString() + "/" + now + "_map_screen.jpg";
            screenshotListener.onScreenshotCaptured(
                    saveBitmap(baseActivity,
                            overlayMapOnScreenshot(screenshot,
                                    mapScreen),
                            screenshotPath));
        } catch (FileNotFoundException e) {
            L360Log.logError(TAG, "Map snapshot exception", e);
            screenshotListener.onScreenshotCaptured(uri);
        } catch (IOException e) {
            L360Log.logError(TAG, "Map snapshot exception", e);
            screenshotListener.onScreenshotCaptured(uri);
        }
    }

    /**
     * Writes a JPEG at quality 100 and returns a FileProvider content uri with authority package
     * name plus ".file_provider", so email apps can read the cache file; stream errors propagate
     * as IOException.
     */
    private Uri saveBitmap(Activity baseActivity, Bitmap screenshot, String screenshotPath)
            throws IOException {
        File file = new File(screenshotPath);
        FileOutputStream out = new FileOutputStream(file);

        screenshot.compress(Bitmap.CompressFormat.JPEG, 100, out);

        out.flush();
        out.close();

        return FileProvider.getUriForFile(
                baseActivity,
                baseActivity.getApplicationContext().getPackageName() +
                        ".file_provider", file);
    }

    /**
     * Builds a mask from the screenshot: pixels that are exactly opaque black keep their value and
     * all others become fully transparent. It notes the row of the first black pixel, draws the
     * map starting at that row, and keeps the map only inside the mask. The result is painted over
     * the screenshot, which is changed in place and returned.
     */
    private Bitmap overlayMapOnScreenshot(Bitmap screenshot, Bitmap mapScreen) {
        Bitmap maskBitmap = Bitmap.createBitmap(screenshot.getWidth(), screenshot.getHeight(),
                screenshot.getConfig());

        int[] pixels = new int[screenshot.getHeight() * screenshot.getWidth()];
        int startYPosition = -1;

        screenshot.getPixels(pixels, 0, screenshot.getWidth(), 0, 0, screenshot.getWidth(), screenshot.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] != 0xff000000) {
                pixels[i] = 0x00000000;
            } else if (startYPosition < 0) {
                // Converts the flat index to a row; for example, with width 1080, index 216,000 is
                // row 200, so the map is drawn from y = 200.
                startYPosition = i / screenshot.getWidth();
            }
        }

        maskBitmap.setPixels(pixels, 0, maskBitmap.getWidth(), 0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
        Bitmap mask = Bitmap.createBitmap(
                maskBitmap.getWidth(),
                maskBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // DST_IN keeps the map already on the canvas only where the mask drawn on top is opaque,
        // scaled by the mask's alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // startYPosition is -1 when no black pixel exists, and the map is then drawn at the top.
        canvas.drawBitmap(mapScreen,
                0,
                startYPosition > 0 ? startYPosition : 0,
                null);
        canvas.drawBitmap(maskBitmap, 0, 0, paint);

        Canvas screenshotCanvas = new Canvas(screenshot);
        screenshotCanvas.drawBitmap(mask, 0, 0, null);

        return screenshot;
    }

    /**
     * Composes the email body from member details (when known), the active network type (when the
     * network-state permission is granted), device details and the app version name. It then
     * offers three options and keeps the built dialog in the field that showShakeDialog and
     * stopShakeDetection check.
     */
    private void showReportDialog(BaseActivity baseActivity, ArrayList attachments, MemberEntity member) {
        String email;
        // Beta builds send to a different recipient than other builds.
        if (AppConfig.isBetaBuild(baseActivity.getApplicationContext())) {
            email = "beta-issues@feedback.example";
        } else {
            email = "issues-app@feedback.example";
        }
        final String[] address = {email};
        SelectionDialog selectionDialog = new SelectionDialog(baseActivity);
        String feedbackCallStr = "Shake Report";

        String feedbackPrintStr = "Select report option:";

        selectionDialog.setTitle(feedbackCallStr);
        selectionDialog.setMessage(feedbackPrintStr);

        StringBuilder builder = new StringBuilder("\n\nUser Details");
        // Stays -1 in the report when the member has no location.
        float battery = -1;

        if (member != null && member.getLocation() != null) {
            battery = member.getLocation().getBattery();
        }

        if (member != null) {
            builder.append("\nName: ");
            builder.append(member.getFirstName());
            builder.append("\nUID: ");
            builder.append(member.getId().toString());
            builder.append("\nEmail: ");
            builder.append(member.getLoginEmail());
            builder.append("\nBattery Level: ");
            builder.append(battery);
        }

        ConnectivityManager cm =
                (ConnectivityManager) baseActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (androidx.core.content.ContextCompat.checkSelfPermission(context,
                "android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED) {
            {
                NetworkInfo activeNetwork = (cm != null) ? cm.getActiveNetworkInfo() : null;
                if (activeNetwork != null) {
                    builder.append("\nConnection Type: ");
                    builder.append(activeNetwork.getTypeName());
                    builder.append("\nConnection Subtype: ");
                    builder.append(activeNetwork.getSubtypeName());
                }
            }
        }
        builder.append("\nAndroid Version: ");
        builder.append(Build.VERSION.SDK_INT);
        builder.append("\nManufacturer: ");
        builder.append(Build.MANUFACTURER);
        builder.append("\nModel: ");
        builder.append(Build.MODEL);

        String versionName = "";
        try {
            PackageInfo packageInfo = baseActivity.getPackageManager().getPackageInfo(baseActivity.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed version lookup is reported without interrupting the flow, and the version
            // line is left blank.
            Life360SilentException.report(e);
        }

        builder.append("\nVersion Number: ");
        builder.append(versionName);

        String msg = "Please enter the details of your feedback" + builder.toString();

        selectionDialog.addOption("Screenshot + Logs", () ->
                sendFeedbackWithLogs(member, baseActivity, address, msg, attachments));
        selectionDialog.addOption("Screenshot only", () ->
                sendFeedbackEmail(baseActivity, address, msg, attachments));
        // A null listener makes Cancel just dismiss the dialog.
        selectionDialog.addOption("Cancel", null);

        // The dialog is stored before the finishing check, so it is kept but not shown when the
        // activity is going away.
        dialog = selectionDialog.create();
        if (baseActivity == null || baseActivity.isFinishing()) {
            return;
        }
        dialog.show();
    }

    /**
     * Without a member there is nothing to export, so this falls back to email only. Otherwise it
     * exports the location logs to get an upload id, sends the email noting the upload, and then
     * hands that id and the member to LocationFeedbackSender for the upload.
     */
    private void sendFeedbackWithLogs(MemberEntity member,
                                      BaseActivity baseActivity,
                                      String[] address,
                                      String msg,
                                      ArrayList attachments) {
        if (member == null) {
            sendFeedbackEmail(baseActivity, address, msg, attachments);
            return;
        }
        final String logUploadId = LocationLogExporter.exportLogsFromDatabase(context,
                member.getLoginEmail(), member.getE164PhoneNumberString());
        AndroidUtils.sendEmailWithAttachments(baseActivity,
                address,
                "Feedback through Shake",
                msg + "\n\nLocation logs uploaded!",
                attachments);

        LocationFeedbackSender sender = new LocationFeedbackSender(baseActivity,
                appInfo,
                metricsSender,
                false);
        sender.uploadLogsForMember(logUploadId, member);
    }

    /**
     * Sends the screenshot email with the fixed subject and the composed message, and no log
     * upload.
     */
    private static void sendFeedbackEmail(BaseActivity baseActivity,
                                          String[] address,
                                          String msg,
                                          ArrayList attachments) {
        AndroidUtils.sendEmailWithAttachments(baseActivity,
                address,
                "Feedback through Shake",
                msg,
                attachments);
    }

    public interface ScreenshotListener {
        void onScreenshotCaptured(Uri uri);
    }

    /**
     * Implementers supply a map bitmap through the given callback; passing null makes the report
     * use the plain screenshot.
     */
    public interface ScreenshotCallback {
        void requestMapSnapshot(GoogleMap.SnapshotReadyCallback screenListener);
    }
}
