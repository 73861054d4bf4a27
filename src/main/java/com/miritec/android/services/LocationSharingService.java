/*
 * Saves the device user's shareLocation preference for one circle on the server, then updates the
 * cached member and circle and reports the result. The static starters queue an intent.
 * onHandleIntent takes the circle from the extra or from the store's active circle, finds the
 * user's member entry, and keeps the optional ResultReceiver. It then calls setShareLocation. The
 * fields currentUserId, currentMember and resultReceiver are filled per intent in onHandleIntent
 * and read by the later methods, so those methods depend on that order within one intent.
 */
package com.miritec.android.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.miritec.android.data.CircleStore;
import com.miritec.android.data.UserManager;
import com.miritec.android.models.gson.Circle;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.models.gson.User;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.ApiException;

import java.util.Iterator;
import java.util.List;

public class LocationSharingService extends IntentService {
    /**
     * Configure shareLocation setting in the user's current Circle.
     */
    public static void setLocationSharing(Context context, boolean enable) {
        // With no circle extra, the handler falls back to the active circle and reports to no
        // receiver.
        final Intent intent = new Intent(context, LocationSharingService.class);
        intent.setAction(context.getPackageName() + ".CustomIntent.ACTION_SET_LOCATION_SHARING");
        intent.putExtra(".CustomIntent.EXTRA_SHARE_LOCATION", enable);
        context.startService(intent);
    }
    
    /**
     * Configure shareLocation setting in a specific Circle.
     * @param receiver Optional result receiver to be notified about setting location sharing status
     */
    public static void setCircleLocationSharing(Context context, Circle circle, boolean enable,
            ResultReceiver receiver) {
        final Intent intent = new Intent(context, LocationSharingService.class);
        intent.setAction(context.getPackageName() + ".CustomIntent.ACTION_SET_LOCATION_SHARING");
        intent.putExtra(".CustomIntent.EXTRA_CIRCLE", circle);
        intent.putExtra(".CustomIntent.EXTRA_SHARE_LOCATION", enable);
        intent.putExtra(".CustomIntent.EXTRA_RESULT_RECEIVER", receiver);
        context.startService(intent);
    }

    private String currentUserId;
    private FamilyMember currentMember;
    private ResultReceiver resultReceiver = null;

    public LocationSharingService() {
        super("LocationSharingService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Intents lacking the matching action suffix or the share extra are dropped without
        // effect.
        if (intent == null || intent.getAction() == null || !(intent.getAction().endsWith(
                ".CustomIntent.ACTION_SET_LOCATION_SHARING") && intent.hasExtra(
                ".CustomIntent.EXTRA_SHARE_LOCATION"))) { return; }

        final CircleStore circleStore = CircleStore.getInstance(this);
        currentUserId = UserManager.getInstance(this).getUserId();

        Circle currentCircle;
        if (intent.hasExtra(".CustomIntent.EXTRA_CIRCLE")) {
            currentCircle = intent.getParcelableExtra(".CustomIntent.EXTRA_CIRCLE");
        } else {
            currentCircle = circleStore.getActiveCircle();
        }
        
        // Null when the user is not in this circle's member list; applyShareLocation then skips
        // the member change but still updates the circle.
        currentMember = findCurrentMember(currentCircle.getFamilyMembers());
        
        // The default is never used, since the extra's presence was checked above.
        boolean shouldShareLocation = intent.getBooleanExtra(".CustomIntent.EXTRA_SHARE_LOCATION", true);
        
        // Reset on every intent, so a receiver from an earlier intent is never reused.
        if (intent.hasExtra(".CustomIntent.EXTRA_RESULT_RECEIVER")) {
            resultReceiver = intent.getParcelableExtra(".CustomIntent.EXTRA_RESULT_RECEIVER");
        } else {
            resultReceiver = null;
        }
        
        setShareLocation(currentCircle, shouldShareLocation);
    }

    /**
     * Searches Circle's member list for the current user's id. 
     * 
     * @return The user information for this device.
     */
    private FamilyMember findCurrentMember(List<FamilyMember> members) {
        // Stays null when no member's ID equals currentUserId.
        FamilyMember currentMember = null;

        for (FamilyMember curFamilyMember : members) {
            if (curFamilyMember.getId().equals(currentUserId)) {
                currentMember = curFamilyMember;
                break;
            }
        }
        
        return currentMember;
    }

    /**
     * Updates an already-loaded Circle's shareLocation setting
     */
    private void applyShareLocation(Circle circle, boolean enable) {
        if (currentMember != null) {
            currentMember.features.shareLocation = enable;
            circle.updateFamilyMember(currentMember);
        }

        // Runs whether or not the member was found.
        UpdateService.updateCircle(this, circle);
    }
    
    /**
     * Saves a share location config change and reports the result to the result receiver
     */
    public void setShareLocation(Circle circle, boolean enable) {
        Analytics.track("circle-share-" + (enable ? "on" : "off"), new Object[0]);
        
        boolean isSuccess = true;
        Bundle resultData = null;
        try {
            // The server save comes first; if it throws ApiException, applyShareLocation is
            // skipped and local state stays unchanged.
            User.savePreferenceForCircle(this, circle.getId(), "shareLocation", enable ? "1" : "0");
            applyShareLocation(circle, enable);
        } catch (ApiException e) {
            isSuccess = false;
            resultData = new Bundle();
            resultData.putString(".CustomIntent.EXTRA_MESSAGE", e.getLocalizedMessage());
        }
        
        if (resultReceiver != null) {
            // Code 1 on success with a null bundle, 2 on failure with the exception's message
            // under the EXTRA_MESSAGE key.
            resultReceiver.send(isSuccess ? 1 : 2, resultData);
        }
    }
}
