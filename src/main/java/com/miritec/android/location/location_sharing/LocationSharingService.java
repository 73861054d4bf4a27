/*
 * Saves a location-sharing preference for one circle as a queued background job. Both enqueue
 * helpers build an intent with the same action and job id 12; the circle variant also carries a
 * Circle and a ResultReceiver. onHandleWork stores the current user id, the member and the
 * receiver in fields, then calls performShareLocation. That method saves the preference through
 * the User API, updates the local member's features, starts a circle update and reports 1 for
 * success or 2 for failure. The fields are per-job state that each handled intent overwrites.
 */
package com.miritec.android.location.location_sharing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.FamilyMemberFeatures;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.shared.ActionIntentFactory;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.android.shared.utils.Metrics;

import java.util.List;

/**
 * Service that turns location sharing on or off for a circle
 */
public class LocationSharingService extends JobIntentService {

    /**
     * Set by onHandleWork before it calls performShareLocation. A direct call to
     * performShareLocation uses whatever the last handled job left here.
     */
    private ResultReceiver resultReceiver;
    private String currentUserId;
    private FamilyMember currentMember;

    public LocationSharingService() {
        resultReceiver = null;
    }

    /**
     * @param context      any context
     * @param shareLocation true will enable location sharing, false will disable it
     */
    public static void enqueueShareLocation(Context context, boolean shareLocation) {
        FileLoggerApi.logMessage(context, "LocationSharingService",
                "enqueue set location sharing job");
        Intent intent = ActionIntentFactory.createIntent(context, ".CustomIntent.ACTION_SET_LOCATION_SHARING");
        intent.putExtra(".CustomIntent.EXTRA_SHARE_LOCATION", shareLocation);
        // Job id 12 is shared with enqueueCircleShareLocation.
        enqueueWork(context, LocationSharingService.class,
                12, intent);
    }

    /**
     * Enqueue a job to update location sharing for a specific circle.
     *
     * @param shareLocation true will enable location sharing, false will disable it
     */
    public static void enqueueCircleShareLocation(Context context, Circle circle,
                                                  boolean shareLocation, ResultReceiver resultReceiver) {
        FileLoggerApi.logMessage(context, "LocationSharingService",
                "enqueue set circle location sharing job");
        Intent intent = ActionIntentFactory.createIntent(context, ".CustomIntent.ACTION_SET_LOCATION_SHARING");
        intent.putExtra(".CustomIntent.EXTRA_CIRCLE", circle);
        intent.putExtra(".CustomIntent.EXTRA_SHARE_LOCATION", shareLocation);
        // The receiver travels as a Parcelable extra, and onHandleWork reads it back under the
        // same key.
        intent.putExtra(".CustomIntent.EXTRA_RESULT_RECEIVER", resultReceiver);
        enqueueWork(context, LocationSharingService.class,
                12, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        String actionName = intent.getAction();
        // Intents without an action are dropped with no log and no result.
        if (TextUtils.isEmpty(actionName)) {
            return;
        }

        FileLoggerApi.logMessage(this, "LocationSharingService", "onHandleWork:" + actionName);

        // Matched by suffix, so any action ending with this string is handled.
        if (actionName.endsWith(".CustomIntent.ACTION_SET_LOCATION_SHARING")) {
            boolean hasPreference = intent.hasExtra(".CustomIntent.EXTRA_SHARE_LOCATION");
            // Without the boolean extra, nothing runs and no result is sent to a receiver.
            if (hasPreference) {
                CirclesManager circlesManager = CirclesManager.getInstance(this);
                // Id of the active user
                currentUserId = UserManager.getInstance(this).initialize();

                Circle circle;
                if (intent.hasExtra(".CustomIntent.EXTRA_CIRCLE")) {
                    circle = intent.getParcelableExtra(".CustomIntent.EXTRA_CIRCLE");
                } else {
                    circle = circlesManager.getActiveCircle();
                }

                // Populate the current family member variable.
                currentMember = findCurrentMember(circle.getFamilyMembers());

                // The true default never applies here, because hasPreference has already confirmed
                // the extra exists.
                boolean shareLocation = intent.getBooleanExtra(".CustomIntent.EXTRA_SHARE_LOCATION", true);

                if (intent.hasExtra(".CustomIntent.EXTRA_RESULT_RECEIVER")) {
                    // Taken from the intent when it carries a receiver, otherwise cleared.
                    resultReceiver = intent.getParcelableExtra(".CustomIntent.EXTRA_RESULT_RECEIVER");
                } else {
                    resultReceiver = null;
                }

                // set share location for the given circle
                performShareLocation(circle, shareLocation);
            }
        }
    }

    /**
     * Linear scan that returns the first member whose id equals currentUserId, or null when none
     * does.
     */
    private FamilyMember findCurrentMember(List<FamilyMember> familyMembers) {
        for (FamilyMember currentFamilyMember : familyMembers) {
            // current member has the same id as the current user
            if (currentFamilyMember.getId().equals(currentUserId)) {
                return currentFamilyMember;
            }
        }

        return null;
    }

    private void applyShareLocation(Circle circle, boolean shareLocation) {
        if (currentMember != null) {
            // The builder copies the existing features and changes only the shareLocation flag.
            currentMember.features =
                    new FamilyMemberFeatures.Builder().from(currentMember.features).setShareLocation(shareLocation).build();
            circle.updateFamilyMember(currentMember);
        }

        // Runs even when currentMember is null, so the circle update starts either way.
        UpdateService.startCircleUpdate(this, circle);
    }

    /**
     * Saves the location sharing setting for a given circle and reports the result
     * to the result receiver (1 on success, 2 on failure).
     */
    public void performShareLocation(Circle circle, boolean shareLocation) {
        // Event name becomes "circle-share-on" or "circle-share-off".
        Metrics.logEvent("circle-share-" + (shareLocation ? "on" : "off"));

        int resultCode = 1;
        Bundle bundle = null;
        try {
            // The server save comes first. The local member update and circle update happen only
            // when it throws no ApiException, and the value is sent as "1" or "0".
            User.saveShareLocationPreferenceForCircle(this, circle.getId(), shareLocation ? "1" : "0");
            applyShareLocation(circle, shareLocation);
        } catch (ApiException e) {
            // On ApiException the local state is left as it was and the receiver gets code 2 with
            // the message. Other exceptions are not caught here, so no result is sent for them.
            resultCode = 2;

            bundle = new Bundle();
            bundle.putString(".CustomIntent.EXTRA_MESSAGE", e.getLocalizedMessage());
        }

        if (resultReceiver != null) {
            // Without a receiver the result code is simply dropped.
            resultReceiver.send(resultCode, bundle);
        }
    }
}
