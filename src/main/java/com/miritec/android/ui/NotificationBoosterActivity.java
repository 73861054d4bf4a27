/*
 * Wraps a notification's PendingIntent so a tap goes through this screenless activity first. The
 * activity cancels the notification, logs an optional analytics event, and then sends the original
 * PendingIntent. createNotificationIntent packs the original intent, the notification tag and id,
 * and the event name into extras, and onCreate unpacks them.
 */
package com.miritec.android.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.miritec.android.utils.ActivityTracker;
import com.miritec.android.utils.Analytics;

public class NotificationBoosterActivity extends Activity
{
    private static final String EXTRA_INTENT_TO_START = "BOOSTER_INTENT_TO_START";
    private static final String EXTRA_NOTE_ID = "BOOSTER_NOTE_ID";
    private static final String EXTRA_NOTE_TYPE = "BOOSTER_NOTE_TYPE";
    private static final String EXTRA_METRIC = "BOOSTER_METRIC";

    public static PendingIntent createNotificationIntent(Context context, String noteId, final int noteType, PendingIntent originalIntent, String eventName)
    {
        // The request code is fixed. The per-call action set below keeps each intent distinct, so
        // a new PendingIntent is not matched to an earlier one with stale extras.
        int boosterRequestId = 900;
        Intent intent = new Intent(context, NotificationBoosterActivity.class);
        intent.putExtra(EXTRA_INTENT_TO_START, originalIntent);
        intent.putExtra(EXTRA_NOTE_ID, noteId);
        intent.putExtra(EXTRA_NOTE_TYPE, noteType);
        if(!TextUtils.isEmpty(eventName))
            intent.putExtra(EXTRA_METRIC, eventName);
        intent.setAction("" + System.currentTimeMillis());

        // FLAG_ONE_SHOT lets the PendingIntent be sent only once.
        return PendingIntent.getActivity(context.getApplicationContext(), boosterRequestId, intent, PendingIntent.FLAG_ONE_SHOT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Called first because this activity shows nothing. The rest of onCreate still runs before
        // the activity closes.
        finish();

        Bundle extras = getIntent().getExtras();
        if(extras != null && extras.containsKey(EXTRA_NOTE_TYPE) && extras.containsKey(EXTRA_NOTE_ID) && extras.containsKey(EXTRA_INTENT_TO_START))
        {
            // Dismiss notification immediately
            final int type = extras.getInt(EXTRA_NOTE_TYPE);
            String  tag = extras.getString(EXTRA_NOTE_ID);
            NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            // Uses the note id as the tag and the note type as the id, which must match how the
            // notification was posted.
            nm.cancel(tag, type);

            // Tag event if one provided
            String eventName = extras.getString(EXTRA_METRIC, null);
            if(!TextUtils.isEmpty(eventName))
                Analytics.track(eventName);

            // Send original intent that was passed on (fire & forget)
            PendingIntent intentToStart = extras.getParcelable(EXTRA_INTENT_TO_START);
            if(intentToStart != null)
            {
                try
                {
                    // If the original PendingIntent was cancelled, the exception is caught and the
                    // tap does nothing further.
                    intentToStart.send();
                }
                catch(PendingIntent.CanceledException e)
                {
                }
            }
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Start and stop are reported to ActivityTracker in matching pairs.
        ActivityTracker.activityStarted();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        ActivityTracker.activityStopped();
    }
}
