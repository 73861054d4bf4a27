/*
 * Receives metric broadcasts and forwards them on the calling thread. The suffix of the intent
 * action selects one of three outputs: an Amplitude event, a Crashlytics Answers custom event, or
 * an Amplitude user property. Amplitude events get the stored active circle id merged into their
 * JSON properties. Answers events take their attributes from a string array of alternating keys
 * and values.
 */
package com.miritec.android.metrics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.amplitude.api.Amplitude;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.utils.L360Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MetricsReceiver extends BroadcastReceiver
{
    public MetricsReceiver()
    {
    }

    @Override
    public void onReceive (Context context, Intent intent)
    {
        String action = intent.getAction();
        Bundle data = intent.getExtras();
        // Actions are matched by suffix, so any prefix before ".MetricsApi." is accepted, and an
        // action matching none of the three is ignored.
        if (action.endsWith(".MetricsApi.ACTION_METRIC_EVENT"))
        {
            // The circle id comes from stored settings and may be null, in which case no circle
            // property is added.
            String circleId = SettingsProvider.getString(context, "active_circle_id", null);
            // A missing timestamp extra falls back to the time of receipt.
            logAmplitudeEvent(data.getString("EXTRA_NAME"), circleId, data.getString
                            ("EXTRA_ARGS"),
                    data.getLong("EXTRA_TIMESTAMP", System.currentTimeMillis()));
        }
        else if (action.endsWith(".MetricsApi.ACTION_ANSWERS_EVENT"))
        {
            logAnswersEvent(data);
        }
        else if (action.endsWith(".MetricsApi.ACTION_METRIC_USER_PROPERTY"))
        {
            UserPropertyLogger.logUserProperty(data.getString("EXTRA_NAME"), data.getString
                    ("EXTRA_ARGS"));
        }
    }

    /**
     * The name is lower-cased with the default locale and underscores become hyphens, so
     * "APP_OPEN" is logged as "app-open". Args that fail to parse as JSON are logged and dropped,
     * which leaves the event with no properties unless a circle id is added.
     */
    private void logAmplitudeEvent (String name, String circleId, String args, long timestamp)
    {
        String msg = "logged metric \"" + name + "\" " + timestamp + " " + circleId + " " + args;
        name = name.toLowerCase().replace('_', '-');
        JSONObject options = null;
        if (args != null)
        {
            try
            {
                options = new JSONObject(args);
            }
            catch (JSONException e)
            {
                L360Log.error("MetricsReceiver", e.getMessage(), e);
            }
        }
        // TextUtils.isEmpty treats both null and "" as no circle.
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
                L360Log.error("MetricsReceiver", "Unable to add circle id to amplitude event ", e);
            }
        }
        Amplitude.getInstance().logEvent(name, options);
    }

    private void logAnswersEvent(Bundle data)
    {
        CustomEvent answersEvent = new CustomEvent(data.getString("EXTRA_NAME"));
        if (data.containsKey("EXTRA_ARGS"))
        {
            // args hold alternating attribute keys and values
            String[] args = data.getStringArray("EXTRA_ARGS");
            // Masking with ~1 clears the low bit, so a trailing key with no value is skipped: 5
            // entries give a count of 4, which is two attributes.
            for (int i = 0, count = args.length & ~1; i < count; i += 2)
            {
                answersEvent.putCustomAttribute(args[i], args[i + 1]);
            }
        }
        String msg = "logged " + answersEvent + " to answers";
        Answers.getInstance().logCustom(answersEvent);
    }
}
