package com.miritec.koko.utilities;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * CALL_PHONE lint is suppressed because ACTION_CALL is only used after canCall reports the
 * permission.
 */
@SuppressLint("MissingPermission")
public class PhoneUtils {

    /**
     * Assumes the CALL_PHONE permission is granted below Marshmallow; on Marshmallow and above
     * checks whether it has been granted at runtime.
     *
     * @param context Context
     * @return true if CALL_PHONE permission is granted.
     */
    public static boolean canCall(Context context) {
        // Up to API 22 permissions are granted at install time, so no runtime check is done there.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 ||
               ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) ==
               PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Places the call if permitted, otherwise launches the dialer screen.
     *
     * @param context     Context
     * @param phoneNumber Phone number to dial or call.
     */
    public static void callOrDial(Context context, String phoneNumber) {
        Intent callIntent;
        if (canCall(context)) {
            callIntent = new Intent(Intent.ACTION_CALL);
        } else {
            callIntent = new Intent(Intent.ACTION_DIAL);
        }
        // NEW_TASK lets this start from a non-Activity context such as the application context.
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callIntent.setData(Uri.parse("tel:" + phoneNumber));
        context.startActivity(callIntent);
    }

    /**
     * Animates text change for integer values.
     */
    public static void animateText(final TextView targetTextView, int sourceValue, final int destinationValue,
                                   final int duration, final long delayStart) {
        // Each frame writes the current integer, so counting 0 to 100 shows the values in between.
        ValueAnimator counter = ValueAnimator.ofInt(sourceValue, destinationValue);
        counter.setDuration(duration);
        counter.setStartDelay(delayStart);
        counter.addUpdateListener(valueAnimator -> updateText(targetTextView, valueAnimator));
        counter.start();
    }

    private static void updateText(TextView targetTextView, ValueAnimator valueAnimator) {
        targetTextView.setText(valueAnimator.getAnimatedValue().toString());
    }


    /**
     * Animates text changes for integer values.
     *
     * @param targetTextView   Target TextView
     * @param sourceValue      Source value for animation start.
     * @param destinationValue Destination value to which the animation will be complete.
     * @param duration         Duration of animation.
     * @param delayStart       delay after which the animation will start.
     * @param format           specified format for the value on Textview.
     */
    public static void animateFormattedText(final TextView targetTextView, int sourceValue, final int destinationValue,
                                            final int duration, final long delayStart, final String format) {
        ValueAnimator counter = ValueAnimator.ofInt(sourceValue, destinationValue);
        counter.setDuration(duration);
        counter.setStartDelay(delayStart);
        counter.addUpdateListener(valueAnimator -> updateFormattedText(targetTextView, format, valueAnimator));
        counter.start();
    }

    private static void updateFormattedText(TextView targetTextView, String formatSpecifier, ValueAnimator
            valueAnimator) {
        // The format must accept an Integer argument, e.g. "%d km" with 42 shows "42 km".
        targetTextView.setText(String.format(formatSpecifier, valueAnimator.getAnimatedValue()));
    }


    /**
     * Counts the text from one value to another over the duration, after the delay, showing each
     * value with the given format.
     */
    public static void animateCount(final TextView textView, int from, int to, int durationMs, long delayMs,
                                    final String format) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(durationMs);
        animator.setStartDelay(delayMs);
        animator.addUpdateListener(animation ->
                textView.setText(String.format(format, (Integer) animation.getAnimatedValue())));
        animator.start();
    }
}
