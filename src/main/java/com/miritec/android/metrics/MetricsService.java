/*
 * Does the same metric forwarding as a started service, but off the main thread. Each start intent
 * becomes a message whose what code names the kind, and a handler on a background HandlerThread
 * does the logging. onCreate must run before onStartCommand because it creates the handler, and
 * onDestroy stops that thread's looper. For Amplitude events, the active circle id is read from
 * the circles manager when the message is handled.
 */
package com.miritec.android.metrics;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.amplitude.api.Amplitude;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.shared.utils.L360Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MetricsService extends Service
{
    /**
     * Bound to the background thread's looper, so every message sent to it runs handleMessage on
     * that thread, one at a time in arrival order.
     */
    private MetricsHandler handler;

    public MetricsService ()
    {
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId)
    {
        // A null intent or an empty action is ignored. START_NOT_STICKY tells the system not to
        // restart the service after it is killed unless new start requests arrive.
        if (intent == null) return START_NOT_STICKY;

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) return START_NOT_STICKY;

        if (action.endsWith(".MetricsApi.ACTION_METRIC_EVENT"))
        {
            Message msg = handler.obtainMessage();
            msg.what = HANDLER_MSG_WHAT_METRIC;
            msg.setData(intent.getExtras());
            handler.sendMessage(msg);
        }
        else if (action.endsWith(".MetricsApi.ACTION_ANSWERS_EVENT"))
        {
            Message msg = handler.obtainMessage();
            msg.what = HANDLER_MSG_WHAT_ANSWERS;
            msg.setData(intent.getExtras());
            handler.sendMessage(msg);
        }
        else if (action.endsWith(".MetricsApi.ACTION_METRIC_USER_PROPERTY"))
        {
            Message msg = handler.obtainMessage();
            msg.what = HANDLER_MSG_WHAT_METRIC_USER_PROPERTY;
            msg.setData(intent.getExtras());
            handler.sendMessage(msg);
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onCreate ()
    {
        super.onCreate();

        // Background priority keeps logging work from competing with the UI thread.
        HandlerThread thread = new HandlerThread("MetricsService", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        // getLooper blocks until the started thread has prepared its looper, so the handler below
        // is never built without one.
        Looper looper = thread.getLooper();
        handler = new MetricsHandler(looper);
    }

    @Override
    public void onDestroy ()
    {
        super.onDestroy();
        // quitSafely lets messages that are already due be handled before the looper stops, so
        // events queued just before destruction are still logged.
        handler.getLooper().quitSafely();
    }

    @Override
    public IBinder onBind (Intent intent)
    {
        // Returning null makes this a start-only service that cannot be bound.
        return null;
    }
    /**
     * These codes are matched only in handleMessage; any other what value falls through the switch
     * and is ignored.
     */
    private final static int HANDLER_MSG_WHAT_METRIC = 1;
    private final static int HANDLER_MSG_WHAT_ANSWERS = 2;
    private final static int HANDLER_MSG_WHAT_METRIC_USER_PROPERTY = 3;

    private class MetricsHandler extends Handler
    {
        public MetricsHandler (Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage (Message msg)
        {
            switch (msg.what)
            {
                case HANDLER_MSG_WHAT_METRIC:
                    // data is declared in this case and reused by the next one, since all cases of
                    // a switch share one scope.
                    Bundle data = msg.getData();
                    CirclesManager circlesManager = CirclesManager.getInstance(MetricsService.this);
                    // Read when the message is handled, so the event carries whichever circle is
                    // active then, not when it was queued.
                    String circleId = circlesManager.getActiveCircleId();
                    logAmplitudeEvent(data.getString("EXTRA_NAME"), circleId,
                            data.getString("EXTRA_ARGS"), data.getLong("EXTRA_TIMESTAMP", System.currentTimeMillis()));
                    break;
                case HANDLER_MSG_WHAT_ANSWERS:
                    data = msg.getData();
                    CustomEvent answersEvent = new CustomEvent(data.getString("EXTRA_NAME"));
                    if (data.containsKey("EXTRA_ARGS"))
                    {
                        // args hold alternating attribute keys and values
                        String[] args = data.getStringArray("EXTRA_ARGS");
                        // The mask drops an unpaired trailing key, e.g. 5 entries give 4 and two
                        // attributes.
                        for (int i = 0, count = args.length & ~1; i < count; i += 2)
                        {
                            answersEvent.putCustomAttribute(args[i], args[i + 1]);
                        }
                    }
                    String text = "logged " + answersEvent + " to answers";
                    Answers.getInstance().logCustom(answersEvent);
                    break;
                case HANDLER_MSG_WHAT_METRIC_USER_PROPERTY:
                    UserPropertyLogger.logUserProperty(msg.getData().getString("EXTRA_NAME"), msg.getData()
                            .getString("EXTRA_ARGS"));
                    break;
            }
        }
    }

    /**
     * Locale.US keeps the lower-casing independent of the device language, so "APP_OPEN" becomes
     * "app-open". Bad JSON args are logged and dropped. A non-empty circle id is added as
     * "circle_id", creating the object if needed.
     */
    private void logAmplitudeEvent (String name, String circleId, String args, long timestamp)
    {
        String msg = "logged metric \"" + name + "\" " + timestamp + " " + circleId + " " + args;
        name = name.toLowerCase(java.util.Locale.US).replace('_', '-');
        JSONObject options = null;
        if (args != null)
        {
            try
            {
                options = new JSONObject(args);
            }
            catch (JSONException e)
            {
                L360Log.error("MetricsService", e.getMessage(), e);
            }
        }
        if (!TextUtils.isEmpty(circleId))
        {
            if (options == null)
            {
                options = new JSONObject();
            }
            try
            {
                options.put("circle_id", circleId);
            }
            catch (JSONException e)
            {
                L360Log.error("MetricsService", "Unable to add circle id to amplitude event ", e);
            }
        }
        Amplitude.getInstance().logEvent(name, options);
    }

}
