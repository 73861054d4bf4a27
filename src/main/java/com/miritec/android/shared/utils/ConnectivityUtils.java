/*
 * Static screen helpers with no shared state. Most are thin wrappers over AndroidUtils,
 * ContextCompat, Toast and the platform dialog builders. The dialog factories return dialogs that
 * are not yet shown. requestAttachments does its work on the caller's thread and calls the
 * callback before it returns.
 */
package com.miritec.android.shared.utils;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.belroria.android.friendlocator.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small helpers of the screens: network state, colours, store intents, stock dialogs, count
 * animations and feedback attachments.
 */
public class ConnectivityUtils {

    /**
     * Receives the attachments gathered for a feedback report; either may be null.
     */
    public interface AvatarPayload {
        /**
         * requestAttachments always passes null for the audio attachment, and passes null for the
         * screenshot when none could be saved.
         */
        void onAttachmentsSelected(Uri screenshotUri, Uri audioAttachmentUri);
    }

    public static boolean isNetworkAvailable(Context context) {
        return AndroidUtils.isNetworkConnected(context);
    }

    /**
     * ContextCompat resolves the colour with the context's theme where the platform supports it.
     */
    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    public static int getColorCompat(Context context, int colorId) {
        return getColor(context, colorId);
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static Intent getPlayStoreIntent(Context context) {
        // The market scheme with this app's own package name opens its store page.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        // NEW_TASK allows the intent to be started from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent getUpdateAppIntent(Context context) {
        return getPlayStoreIntent(context);
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void sendSms(Context context, String phoneNumber, String message) {
        AndroidUtils.sendSmsToContext(context, phoneNumber, message);
    }

    public static String getErrorMessage(Context context, Exception e) {
        // Uses the exception's localized message when there is one; a null exception or an empty
        // message falls back to the server_fail text.
        if (e != null && !TextUtils.isEmpty(e.getLocalizedMessage())) {
            return e.getLocalizedMessage();
        }
        return context.getString(R.string.server_fail);
    }

    public static AlertDialog createConnectingDialog(Activity activity) {
        // ProgressDialog extends AlertDialog, so it fits the return type; the caller must show it.
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        dialog.setMessage(activity.getString(R.string.connecting));
        return dialog;
    }

    /**
     * Tells the user a permission was refused for good, with a button to the app's settings.
     */
    public static AlertDialog createPermissionDeniedDialog(final Activity activity) {
        // The settings action with a package URI opens this app's details page. The cancel button
        // has no listener, so it only dismisses the dialog.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_denied)
                .setMessage(R.string.permission_denied_message)
                .setPositiveButton(R.string.settings, (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
    }

    public static AlertDialog getPermissionDeniedDialog(Activity activity) {
        return createPermissionDeniedDialog(activity);
    }

    /**
     * Counts the text from one value to another over the duration, after the delay.
     */
    public static void animateCount(final TextView textView, double from, double to, int durationMs, long delayMs) {
        // Both ends are narrowed to float, so very large or very precise doubles lose digits. The
        // animator waits delayMs, then runs for durationMs.
        ValueAnimator animator = ValueAnimator.ofFloat((float) from, (float) to);
        animator.setDuration(durationMs);
        animator.setStartDelay(delayMs);
        // Each frame shows the value rounded to a whole number; for example, 0 to 10 steps the
        // text through 0, 1, …, 10. The listener holds the TextView until the animation ends.
        animator.addUpdateListener(animation ->
                textView.setText(String.valueOf(Math.round((Float) animation.getAnimatedValue()))));
        animator.start();
    }

    /**
     * Takes a screenshot of the activity's window into the cache folder and hands it on; there is
     * no audio attachment.
     */
    public static void requestAttachments(Activity activity, AvatarPayload callback) {
        Uri screenshotUri = null;
        View root = activity.getWindow().getDecorView().getRootView();
        // A window that is not laid out yet has zero size, so nothing is captured and the uri
        // stays null.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The same file name is used on every call, so each screenshot replaces the previous
            // one.
            File file = new File(activity.getCacheDir(), "screenshot.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                screenshotUri = Uri.fromFile(file);
            } catch (IOException e) {
                L360Log.logError("ConnectivityUtils", "Unable to save screenshot", e);
            }
        }
        // Called on both paths, also after a failed write, so the caller always gets its answer.
        callback.onAttachmentsSelected(screenshotUri, null);
    }
}
