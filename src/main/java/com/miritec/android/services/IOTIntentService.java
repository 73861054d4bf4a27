/*
 * Carries out home-security commands from notification actions on the IntentService worker thread.
 * buildActionIntent makes the PendingIntent for an action: disarm opens HomeControlsActivity on
 * top of MainMapActivity, and every other action starts this service again. onHandleIntent tracks
 * an optional metric and checks through IotManager that the "adt" integration is available and
 * enabled. It then maps the action to a SecurityAction, sends a status notice, runs the command
 * and sends a result. Last, it either broadcasts ACTION_CONNECTED_HOME_UPDATED or sends a failure
 * notice that carries a PendingIntent for the same action.
 */
package com.miritec.android.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belroria.android.friendlocator.R;
import com.miritec.android.managers.ActionRequestSender;
import com.miritec.android.ui.iot.HomeControlsActivity;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.Logger;
import com.miritec.iot.IotManager;

import java.io.IOException;

import org.json.JSONException;

public class IOTIntentService extends IntentService {

    public IOTIntentService() {
        super("IOTIntentService");
    }

    /**
     * INVALID is only the starting value. Every action that does not map to one of the other four
     * returns before the command switch.
     */
    private enum SecurityAction {
        ARM_AWAY,
        ARM_STAY,
        DISARM,
        TURN_ON_LIGHTS,
        INVALID
    }

    /**
     * The disarm branch builds a back stack with MainMapActivity under HomeControlsActivity and
     * uses a fixed request code, ignoring id. Other actions go back to this service under request
     * code id. FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent that matches.
     */
    public static PendingIntent buildActionIntent(Context context, String intentAction, String placeId, String circleId, String metric, int id) {
        if (intentAction.endsWith(".CustomIntent.ACTION_CONNECTED_HOME_DISARM")) {
            final Intent mainActivityIntent = new Intent(context, MainMapActivity.class);

            Intent intent = new Intent(context, HomeControlsActivity.class)
                    .setAction(intentAction)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra("EXTRA_CIRCLE_ID", circleId)
                    .putExtra("EXTRA_PLACE_ID", placeId);
            // The metric is attached only when it is non-empty, and onHandleIntent tracks it when
            // the intent fires.
            if (!TextUtils.isEmpty(metric)) {
                intent = intent.putExtra("EXTRA_METRIC", metric);
            }

            return PendingIntent.getActivities(context, 1115, new Intent[] {mainActivityIntent, intent}, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            Intent intent = new Intent(context, IOTIntentService.class)
                    .setAction(intentAction)
                    .putExtra("EXTRA_PLACE_ID", placeId)
                    .putExtra("EXTRA_CIRCLE_ID", circleId);
            if (!TextUtils.isEmpty(metric)) {
                intent = intent.putExtra("EXTRA_METRIC", metric);
            }

            return PendingIntent.getService(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent!=null) {
            final String action = intent.getAction();
            final String placeId = intent.getStringExtra("EXTRA_PLACE_ID");
            final String circleId = intent.getStringExtra("EXTRA_CIRCLE_ID");
            String metric = null;

            // An EXTRA_METRIC that is present but empty is logged, not tracked. metric keeps the
            // value either way and is passed on to the failure intent, where an empty value is
            // dropped.
            if (intent.hasExtra("EXTRA_METRIC")) {
                metric = intent.getStringExtra("EXTRA_METRIC");

                if (!TextUtils.isEmpty(metric)) {
                    Analytics.track(metric);
                } else {
                    Logger.warn("IOTIntentService", "empty metric " + intent);
                }
            }

            // IotManager is fetched for this circle id. If the integration is not both available
            // and enabled, no command runs and the circle's notifications are cleared.
            final IotManager iotManager = IotManager.getInstance(this, circleId);

            if (iotManager.isIntegrationAvailable("adt") && iotManager.isIntegrationEnabled("adt")) {
                boolean isSuccess = false;
                SecurityAction securityIotAction = SecurityAction.INVALID;

                // ARM_AWAY tracks no metric here, unlike the other three commands.
                if (action.endsWith(".CustomIntent.ACTION_CONNECTED_HOME_ARM_AWAY")) {
                    securityIotAction = SecurityAction.ARM_AWAY;
                } else if (action.endsWith(".CustomIntent.ACTION_CONNECTED_HOME_ARM_STAY")) {
                    Analytics.track("adt-push-everyone_left-arm_stay");
                    securityIotAction = SecurityAction.ARM_STAY;
                } else if (action.endsWith(".CustomIntent.ACTION_CONNECTED_HOME_DISARM")) {
                    Analytics.track("adt-push-first_person_in-disarm");
                    securityIotAction = SecurityAction.DISARM;
                } else if (action.endsWith(".CustomIntent.ACTION_CONNECTED_HOME_TURN_ON_LIGHTS")) {
                    Analytics.track("adt-push-first_person_in-lights_on");
                    securityIotAction = SecurityAction.TURN_ON_LIGHTS;
                } else if (action.endsWith(".Life360BaseApplication.ACTION_APP_TO_BACKGROUND")) {
                    // The background and update actions do their work and return before the
                    // command switch, so they send no status notice, result notice or broadcast.
                    iotManager.onAppToBackground(this);
                    return;
                } else if (action.endsWith(".CustomIntent.ACTION_CONNECTED_HOME_UPDATED")) {
                    try {
                        iotManager.refresh();
                        return;
                    } catch (IOException | JSONException | ApiException e) {
                        Logger.error("IOTIntentService", e.getLocalizedMessage(), e);
                        return;
                    }
                } else {
                    return;
                }

                // Each command sends a status notice, then calls IotManager, then sends a result
                // notice. If the call throws, the result notice is skipped and isSuccess stays
                // false.
                try {
                    switch (securityIotAction) {
                        case ARM_STAY:
                            ActionRequestSender.sendSecurityStatus(this,
                                    getString(R.string.adt_system_disarmed),
                                    getString(R.string.arming_security_system_stay), circleId,
                                    placeId);
                            iotManager.armStay("adt", placeId, circleId);
                            ActionRequestSender.sendSecurityResult(this,
                                    getString(R.string.your_security_system_armed), circleId,
                                    placeId, true);
                            break;
                        case ARM_AWAY:
                            ActionRequestSender.sendSecurityStatus(this,
                                    getString(R.string.adt_system_disarmed),
                                    getString(R.string.arming_security_system_away), circleId,
                                    placeId);
                            iotManager.armAway("adt", placeId, circleId);
                            ActionRequestSender.sendSecurityResult(this,
                                    getString(R.string.your_security_system_armed), circleId,
                                    placeId, true);
                            break;
                        case DISARM:
                            ActionRequestSender.sendSecurityStatus(this,
                                    getString(R.string.adt_system_armed),
                                    getString(R.string.disarming_security_system), circleId,
                                    placeId);
                            iotManager.disarm("adt", placeId, circleId);
                            // Disarm's result uses the variant of the result call that also
                            // carries a metric name.
                            ActionRequestSender.sendSecurityResultWithMetric(this,
                                    getString(R.string.would_you_like_to_arm), circleId, placeId, true,
                            "adt-push-disarm_success-body");
                            break;
                        case TURN_ON_LIGHTS:
                            ActionRequestSender.sendSecurityStatus(this,
                                    getString(R.string.adt_system_armed),
                                    getString(R.string.turning_on_lights), circleId, placeId);
                            iotManager.turnOnLights("adt", placeId, circleId);
                            ActionRequestSender
                                    .sendSecurityResult(this,
                                            getString(R.string.lights_turned_on), circleId,
                                            placeId, true);
                            break;
                    }
                    isSuccess = true;
                } catch (JSONException | IOException | ApiException ex) {
                    Logger.error("IOTIntentService", ex.getMessage(), ex);
                }
                // On success, an update broadcast limited to this package by setPackage is sent.
                if (isSuccess) {
                    final String myPackage = getPackageName();
                    final Intent intentConnectedHomeUpdate = new Intent(myPackage
                            + ".CustomIntent.ACTION_CONNECTED_HOME_UPDATED").setPackage(
                            myPackage);
                    sendBroadcast(intentConnectedHomeUpdate);
                } else {
                    // The default message and code are used only when no case below matches. Each
                    // command sets its own code, so each gets a separate failure PendingIntent.
                    String failMessage = getString(R.string.unable_to_access_system);
                    int id = 1112;
                    switch (securityIotAction) {
                        case ARM_STAY:
                            failMessage = getString(R.string.adt_system_was_not_armed);
                            id = 1114;
                            break;
                        case ARM_AWAY:
                            failMessage = getString(R.string.adt_system_was_not_armed);
                            id = 1113;
                            break;
                        case DISARM:
                            failMessage = getString(R.string.adt_system_was_not_disarmed);
                            id = 1115;
                            break;
                        case TURN_ON_LIGHTS:
                            failMessage = getString(R.string.failed_to_turn_on_lights);
                            id = 1116;
                            break;
                    }
                    // For example, a failed ARM_STAY gives a service PendingIntent with request
                    // code 1114 for the same action, place, circle and metric. For DISARM the id
                    // is not used, because buildActionIntent takes its activity branch.
                    PendingIntent failIntent = buildActionIntent(this, action, placeId, circleId, metric, id);
                    ActionRequestSender.sendSecurityFailure(this, failMessage, circleId, placeId, false, failIntent);
                }
            } else {
                // No usable integration: the circle's notifications are cleared and nothing else
                // is sent.
                ActionRequestSender.clearNotifications(circleId, this);
                Logger.warn("IOTIntentService", "No connected home setup.");
            }
        }
    }
}
