package com.miritec.android.shared.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.miritec.android.shared.utils.ActivityUtils;
import com.miritec.android.shared.utils.Metrics;

/**
 * An empty activity that lets us cancel display of a notification and execute some code upon user tapping on the
 * notification.
 * The notification is cancelled, the metric logged and the pending intent started only if this activity
 * contains the necessary information.
 */
public class NotificationBoosterActivity extends Activity {
    private static final String BOOSTER_INTENT_TO_START = "BOOSTER_INTENT_TO_START";
    private static final String BOOSTER_NOTE_ID = "BOOSTER_NOTE_ID";
    private static final String BOOSTER_NOTE_TYPE = "BOOSTER_NOTE_TYPE";
    private static final String BOOSTER_METRIC = "BOOSTER_METRIC";

    /**
     * Use this method to generate a pending intent for the activity defined in this class. Tapping on the notification
     * will execute the booster which will optionally cancel the active notification before executing any of provided
     * optional fields.
     * @param context Context of an application.
     * @param noteId An id of the notification which needs to be cancelled with the capturing of the pending intent.
     * @param noteType Type of a notification which needs to be canceled.
     * @param actionIntent Optional action to be taken when the user taps on the notification. Can be null.
     * @param gaLabel Optional metric to be logged with the Metrics.logEvent. Can be null.
     * @return Generated pending intent to be used in the builder of a notification.
     */
    public static PendingIntent buildBoosterPendingIntent(Context context, String noteId, int noteType,
                                                          PendingIntent actionIntent, String gaLabel) {
        final Intent intent = new Intent(context, NotificationBoosterActivity.class);
        // Stored even when null so that the key exists; onCreate returns early if this key is
        // missing.
        intent.putExtra(BOOSTER_INTENT_TO_START, actionIntent);     // may be null
        intent.putExtra(BOOSTER_NOTE_ID, noteId);
        intent.putExtra(BOOSTER_NOTE_TYPE, noteType);
        // The metric key is left out for an empty label, and onCreate then skips logging.
        if (!TextUtils.isEmpty(gaLabel)) {
            intent.putExtra(BOOSTER_METRIC, gaLabel);
        }
        // change the action to any unique value, to ensure the building of completely new intent
        intent.setAction("" + System.currentTimeMillis());

        // Every call uses the same request code, so the timestamp action set above is what keeps
        // each PendingIntent distinct rather than reusing an earlier one with old extras.
        // FLAG_ONE_SHOT lets it be sent only once.
        return PendingIntent.getActivity(context.getApplicationContext(), 900, intent,
                PendingIntent.FLAG_ONE_SHOT);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity never shows anything. finish() only schedules the close, so the code below
        // still runs.
        finish();

        final Bundle extras = getIntent().getExtras();
        if (extras == null) return;
        // All three keys are required. If one is missing, nothing is cancelled, logged or started.
        if (!extras.containsKey(BOOSTER_NOTE_TYPE) ||
                !extras.containsKey(BOOSTER_NOTE_ID) ||
                !extras.containsKey(BOOSTER_INTENT_TO_START)) {
            return;
        }

        // un-wrap the values
        final int noteType = extras.getInt(BOOSTER_NOTE_TYPE);
        final String noteId = extras.getString(BOOSTER_NOTE_ID);
        // cancel the notification
        final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels by tag noteId and id noteType. The pair must match the one used to post the
        // notification.
        nm.cancel(noteId, noteType);

        // log metric
        final String logLabel = extras.getString(BOOSTER_METRIC, null);
        if (!TextUtils.isEmpty(logLabel)) {
            Metrics.logEvent(logLabel);
        }

        // start any provided pending intent
        final PendingIntent pi = extras.getParcelable(BOOSTER_INTENT_TO_START);
        if (pi != null) {
            try {
                // A cancelled pending intent is ignored; the notification has already been
                // removed.
                pi.send();
            } catch (final PendingIntent.CanceledException e) {
                // ignore cancelled exception
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityUtils.onActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityUtils.onActivityStopped(this);
    }
}
