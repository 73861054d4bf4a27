/*
 * Shows place-alert notifications for one circle. handleViolation stores the violation id and
 * message, then asks GeofenceRequestsAsync for the violation. The constructor's listener later
 * reads those stored fields, checks that the place still exists in the circle, and links the
 * notification to that member on the map. handleCreated asks UpdateService to refresh the circle's
 * places and, once the result arrives, notifies with a link to the places screen if the place is
 * now known. Request codes come from one static counter shared by every instance.
 */
package com.miritec.android.places.geofences;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.map.MainMapFragment;
import com.miritec.android.places.PlacesActivity;
import com.miritec.android.shared.utils.ActivityUtils;
import com.miritec.android.shared.utils.FamilyAvatarNotification;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.utils360.L360Notification;

/**
 * Handles geofence-related notifications
 */
public class GeofenceHelper {

    private final Context context;
    private final String circleId;
    private final GeofenceRequestsAsync requestsAsync;

    private String violationId;
    private String message;

    /** Handles geofence notifications */
    public GeofenceHelper(Context context, String circleId) {
        this.context = context;
        this.circleId = circleId;

        // Runs after handleViolation and uses the stored violationId and message, not values from
        // the violation, so a second handleViolation before this callback replaces them.
        requestsAsync = new GeofenceRequestsAsync(this.context, new GeofenceViolationListener() {
            @Override
            public void onViolation(GeofenceViolation violation) {
                if (violation == null) {
                    return;
                }

                Circle circle = CirclesManager.getInstance(GeofenceHelper.this.context).getCircle(GeofenceHelper.this.circleId);
                Object place = circle == null ? null : circle.getPlace(violation.getPlaceId());
                if (place != null) {
                    Intent intent = MainMapFragment.buildSelectMemberIntent(context, violation.getMemberId(), GeofenceHelper.this.circleId);
                    showNotification(GeofenceHelper.this.violationId, GeofenceHelper.this.message, intent);
                } else {
                    L360Log.logError("GeofenceHelper", "Received a violation notification that either referenced a non-existent place or the violation no longer exists");
                }
            }
        });
    }

    /** Displays violation notification in status bar.
     * @param message Text of notification
     * */
    public void handleViolation(final String violationId, final String message) {
        this.violationId = violationId;
        this.message = message;
        // Passing false makes GeofenceRequestsAsync update the row and register a content
        // observer, so onViolation runs when the provider reports a change, not within this call.
        requestsAsync.requestViolation(violationId, false);
    }

    /** Displays message about geofence created.
     * @param placeId Place that was created
     * @param message Text of notification
     * */
    public void handleCreated(final String placeId, final String message) {
        if (TextUtils.isEmpty(circleId)) {
            return;
        }
        // Request circle to update places
        UpdateService.requestPlacesTo(context, circleId, new ResultReceiver(null) {
            // The result code is ignored: the circle is re-read after the refresh, and nothing is
            // shown if the place is still absent. With a null Handler, this runs on whichever
            // thread delivers the result.
            @Override public void onReceiveResult(int resultCode, Bundle resultData) {
                // Once we have updated data from server, show notification
                Circle circle = CirclesManager.getInstance(context).getCircle(circleId);
                Object place = circle != null ? circle.getPlace(placeId) : null;
                if (place != null) {
                    Intent intent = PlacesActivity.createIntent(context, circleId);
                    ActivityUtils.putActiveCircleExtra(intent, circleId);
                    showNotification(placeId, message, intent);
                }
            }
        });
    }


    /**
     * Show Place Alert Notification
     */
    private void showNotification(String id, String message, Intent intent) {
        // A fresh request code per call keeps pending intents for separate notifications from
        // replacing each other, and FLAG_ONE_SHOT lets each be used once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, nextRequestCode(), intent, PendingIntent.FLAG_ONE_SHOT);
        new FamilyAvatarNotification(context, "Place Alerts ")
                .withText("com.miritec.ui.locatedplaceprefix_" + id)
                .withSmallIcon(90903)
                .withType(L360Notification.Type.ALERT)
                .withContentIntent(pendingIntent)
                .withContentText(message)
                .show();
    }



    static int requestCode;
    private int nextRequestCode() {
        // Wraps before overflow: at MAX_VALUE-1 it returns MAX_VALUE-1 and stores MAX_VALUE, then
        // the next call resets to 0 and returns 0, so MAX_VALUE is never handed out and codes
        // never go negative.
        if (requestCode == Integer.MAX_VALUE) {
            requestCode = 0;
        }
        return requestCode++;
    }
}
