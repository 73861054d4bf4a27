package com.miritec.android.services;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import com.belroria.android.friendlocator.R;
import com.miritec.android.communication.http.HttpClient.HttpResponse;
import com.miritec.android.communication.http.requests.HttpRequests;
import com.miritec.android.data.CircleStore;
import com.miritec.android.managers.ActionRequestSender;
import com.miritec.android.managers.CacheManager;
import com.miritec.android.models.gson.Circle;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.ui.MainMapActivity;
import com.miritec.android.ui.notification_center.NotificationCenterActivity;
import com.miritec.android.utils.DensityUtils;
import com.miritec.android.utils.HttpStatus;
import com.miritec.android.utils.Logger;
import com.miritec.android.utils.NotificationBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Locates one family member at a time per request: posts a location request, polls its result on
 * the worker thread, then reports back on the main thread through an ongoing "Locating"
 * notification, a per-member result notification and a broadcast.
 */
public class InstantLocationService extends LocationBaseService {
    /**
     * Posted to mainHandler so that the lists and notifications touched here are only changed on
     * the main thread.
     */
    private class LocationResultTask implements Runnable {
        private final String circleId;
        private final boolean didSucceed, outOfLocationUpdates;
        private final String userId, groupId;

        public LocationResultTask(String userId, String circleId, String groupId, boolean didSucceed, boolean outOfLocationUpdates) {
            this.didSucceed = didSucceed;
            this.userId = userId;
            this.circleId = circleId;
            this.groupId = groupId;
            this.outOfLocationUpdates = outOfLocationUpdates;
        }

        @Override
        public void run() {
            // The member leaves activeUserIds before the broadcast goes out, so a listener calling
            // isLocating during the broadcast already sees false.
            removeActiveUser(userId);
            // Drops the member from the ongoing "Locating" notification before the result
            // notification is shown.
            removeNotifiedMember(userId);
            showLocatedNotification(circleId, userId, didSucceed, groupId);
            broadcastUpdate(userId, didSucceed, outOfLocationUpdates);
        }
    }

    private static final String TAG = "InstantLocationService";

    /*
     * List of users for which instant locations are being fetched
     */
    static volatile List<String> activeUserIds = new ArrayList<String>(3);

    /*
     * IDs of members that were reported by a location push as not locatable
     */
    private final List<String> failedMemberIds;
    /*
     * Pairs of first names and member IDs
     */
    private final List<Pair<String, String>> notifiedMembers;
    /*
     * Handler object used for launching UI tasks on the main thread
     */
    final Handler mainHandler = new Handler();

    /*
     * If the server could not find a members location within this time after the first poll,
     * the service gives up and notifies the user
     */
    private int pollTimeoutMillis = 120000;

    /*
     * Fail locating the member
     */
    private boolean locationFailed;

    /**
     * A location push calls notifyAll on this object to cut short the polling loop's wait, so a
     * failure report is seen without waiting out the full delay.
     */
    private final Object waitLock = new Object();

    /*
     * Returns whether a location request for this user is in progress
     */
    public static boolean isLocating(String userId) {
        DensityUtils.checkThread();

        TextUtils.isEmpty(userId);

        // Empty or null IDs are never reported as locating.
        if (!TextUtils.isEmpty(userId)) {
            for (String id : activeUserIds) {
                if (id.equalsIgnoreCase(userId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /*
     * Removes the user ID from the list
     */
    private static void removeActiveUser(String userId) {
        DensityUtils.checkThread();

        TextUtils.isEmpty(userId);

        if (!TextUtils.isEmpty(userId)) {
            Iterator<String> it = activeUserIds.iterator();
            while (it.hasNext()) {
                // Removes every matching entry, not just the first.
                if (it.next().equalsIgnoreCase(userId)) {
                    it.remove();
                }
            }
        }
    }

    /*
     * Notifies the instant location service that a location push update for a member arrived
     */
    public static void startLocationPushUpdate(Context context, String userId, boolean locatingFailed) {
        // Missing context or member ID makes this a no-op.
        if (null == context || TextUtils.isEmpty(userId)) {
            return;
        }

        Logger.log(TAG, "location push update - locating:" + userId + " locatingFailed:" + locatingFailed);

        Intent receiverIntent = new Intent(context, InstantLocationService.class);
        receiverIntent.putExtra("com.miritec.android.services.EXTRA_MEMBER_ID", userId);
        receiverIntent.putExtra("com.miritec.android.services.EXTRA_LOCATING_FAILED", locatingFailed);

        context.startService(receiverIntent);
    }

    /*
     * Start a location request
     * if a location request for this user has already been started, does nothing
     */
    public static void requestLocation(Context context, String userId, String currentCircleId) {
        // Missing context or member ID makes this a no-op; a null currentCircleId is resolved
        // later from the stored circles.
        if (null == context || TextUtils.isEmpty(userId)) {
            return;
        }

        Logger.log(TAG, "getLocation - get location request:" + userId);

        Intent receiverIntent = new Intent(context, InstantLocationService.class);
        receiverIntent.putExtra("com.miritec.android.services.EXTRA_GET_LOCATION", true);
        receiverIntent.putExtra("com.miritec.android.services.EXTRA_MEMBER_ID", userId);
        receiverIntent.putExtra("com.miritec.android.services.EXTRA_CIRCLE_ID", currentCircleId);

        context.startService(receiverIntent);
    }

    /*
     * Create the instant location service. This service sends a location request to the server,
     * polls for its result, and then notifies the user and broadcasts the result
     */
    public InstantLocationService() {
        super("instant_location_service");

        failedMemberIds = Collections.synchronizedList(new ArrayList<String>(1));
        notifiedMembers = new ArrayList<Pair<String, String>>(2);
    }

    /*
     * Decide whether this is a location update push or a request to locate a member.
     * Only new location requests are passed on for handling
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String userId = intent.getStringExtra("com.miritec.android.services.EXTRA_MEMBER_ID");

        // Empty IDs and new requests for IDs already being located are passed on as a null intent;
        // dispatchIntent returns at once on null, so no second request is started.
        if (TextUtils.isEmpty(userId)
                || (isLocating(userId) && !intent.hasExtra("com.miritec.android.services.EXTRA_LOCATING_FAILED"))) {
            Logger.log(TAG, "onStartCommand - duplicate userId:" + userId);
            intent = null;
        } else if (intent.hasExtra("com.miritec.android.services.EXTRA_LOCATING_FAILED")) {
            if (intent.getBooleanExtra("com.miritec.android.services.EXTRA_LOCATING_FAILED", false)) {
                failedMemberIds.add(userId);
                Logger.log(TAG, "onStartCommand - Locating push - failed to locate - userid:" + userId);
            } else {
                Logger.log(TAG, "onStartCommand - Locating push - succeeded in locating - userid:" + userId);
            }

            /* Wake up a polling loop that is waiting */
            synchronized (waitLock) {
                waitLock.notifyAll();
            }

            intent = null;
        } else {
            /*
             * Add user ID to the set of users we are locating, so that we don't try to locate the
             * same user twice
             */
            activeUserIds.add(userId);
            // Both lists are updated here on the main thread before the request is queued, so a
            // second request for the same member arriving before the worker starts is already seen
            // as a duplicate.
            addNotifiedMember(userId);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(TAG, "onDestroy");
    }

    @Override
    protected void dispatchIntent(Intent intent) {
        if (null == intent) {
            return;
        }

        String userId = intent.getStringExtra("com.miritec.android.services.EXTRA_MEMBER_ID");
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        String circleId = intent.getStringExtra("com.miritec.android.services.EXTRA_CIRCLE_ID");
        // The first stored circle that contains the member is used; if none does, circleId stays
        // empty and no request is made.
        if (TextUtils.isEmpty(circleId)) {
            List<Circle> circles = CircleStore.getInstance(this).getCircles();
            for (Circle circle : circles) {
                /*
                 * Request location from the circle that contains the member
                 */
                if (circle.hasFamilyMember(userId)) {
                    circleId = circle.getId();
                    break;
                }
            }
        }

        if (intent.hasExtra("com.miritec.android.services.EXTRA_GET_LOCATION")) {
            handleGetLocation(userId, circleId);
        }
    }

    private void handleGetLocation(String userId, String circleId) {
        DensityUtils.checkThread();

        TextUtils.isEmpty(userId);
        TextUtils.isEmpty(circleId);

        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(circleId)) {
            // Empty IDs still produce a failed result so the main thread gets a result task.
            final LocationResultTask resultTask = new LocationResultTask(userId, circleId, null, false, false);
            mainHandler.post(resultTask);
            return;
        }

        // Both the ten second threshold and pollTimeoutMillis are measured from here, before the
        // location request is posted.
        final long startTime = System.currentTimeMillis();
        /* Time after which the polling loop waits between requests */
        final int notificationTimeoutMs = 10 * 1000;

        Logger.log(TAG, "handleGetLocationIntent - locating:" + userId);

        // Null or empty means the request could not be started and no polling happens; on null a
        // failed result is posted here, on empty one has already been posted.
        String locationRequestId = requestLocationId(userId, circleId);
        if (TextUtils.isEmpty(locationRequestId)) {
            if (locationRequestId == null) {
                final LocationResultTask resultTask = new LocationResultTask(userId, circleId, null, false, false);
                mainHandler.post(resultTask);
            }
            return;
        }

        final String url = String.format("https://api.locator.example/v3/circles/members/request/%s", locationRequestId);
        HttpResponse response;
        // Reset per request, since the field would otherwise carry the previous member's failure.
        locationFailed = false;

        // Keeps the last groupId any poll returned; a later response without one does not clear
        // it.
        String groupId = null;

        /* Time between polling requests */
        int requestDelay = 500;

        // The loop ends either on status "A" via break, or once locationFailed is set. A bad HTTP
        // response, a missing status, status "E", a timeout or a pushed failure all end it as a
        // failure.
        do {
            try {
                response = HttpRequests.get(this, url);

                if (response == null || !HttpStatus.isOk(response.status)
                        || response.json == null || !response.json.has("status")) {
                    locationFailed = true;
                    // In a do-while, continue goes to the condition check, so with locationFailed
                    // set this ends the loop.
                    continue;
                }

                String locationStatus = response.json.getString("status");
                if (response.json.has("groupId")) {
                    groupId = response.json.getString("groupId");
                }
                if ("A".equalsIgnoreCase(locationStatus)) {
                    Logger.log(TAG, "PollingLoop - LOCATION_STATUS_OK");
                    break;
                } else if ("E".equalsIgnoreCase(locationStatus)) {
                    Logger.log(TAG, "PollingLoop - LOCATION_STATUS_ERROR");
                    locationFailed = true;
                } else if ("P".equalsIgnoreCase(locationStatus)) {
                    /* The location is still pending */
                    Logger.log(TAG, "PollingLoop - LOCATION_STATUS_PENDING - time = " + (System.currentTimeMillis() - startTime) / 1000 + " seconds");

                    // Past pollTimeoutMillis (120000 ms, two minutes) the loop still waits once
                    // and checks failedMemberIds before the condition ends it.
                    if (System.currentTimeMillis() - startTime > pollTimeoutMillis) {
                        /* We are unsuccessful in locating the member */
                        locationFailed = true;
                    }

                    // Once ten seconds have passed, wait a bit before polling again
                    if (System.currentTimeMillis() - startTime > notificationTimeoutMs) {
                        synchronized (waitLock) {
                            try {
                                // Until ten seconds have passed, pending polls repeat with no
                                // delay. After that the waits grow by 500 ms each: 500, 1000, 1500
                                // ... up to 10000 ms, then stay there. An interrupt or a push
                                // notifyAll only shortens one wait.
                                waitLock.wait(requestDelay);
                            } catch (InterruptedException e) {
                            }
                        }
                        if (requestDelay < 10000) {
                            requestDelay += 500;
                        }
                    }

                    // Set by a location push for this member; removing the ID consumes the report
                    // so it counts once.
                    synchronized (failedMemberIds) {
                        if (failedMemberIds.remove(userId)) {
                            Logger.log(TAG, "Found member but could not retrieve its location");
                            locationFailed = true;
                        }
                    }
                }
            } catch (IOException e) {
                /* Fail */
                Logger.error(TAG, "PollingLoop - IOException");
                locationFailed = true;
                // Same notification id that updateNotification shows, so the ongoing "Locating"
                // notification disappears on a network or parse error.
                ActionRequestSender.cancelNotification(this, 90901);
            } catch (JSONException e) {
                /* Fail */
                Logger.error(TAG, "PollingLoop - JSONException");
                locationFailed = true;
                ActionRequestSender.cancelNotification(this, 90901);
            }
        } while (!locationFailed);

        // Runs on success and failure alike.
        UpdateService.requestActiveCircle(this, null);

        // didSucceed is true only when the loop ended on status "A".
        final LocationResultTask resultTask = new LocationResultTask(userId, circleId, groupId, !locationFailed, false);
        mainHandler.post(resultTask);

        Logger.log(TAG, "handleGetLocationIntent - finished - locating:" + userId);
    }

    /**
     * Returns the server's requestId, an empty string when a failed result has already been
     * posted, or null on a non-OK status, an empty requestId, or an IO or JSON error.
     */
    private String requestLocationId(String userId, String circleId) {
        final String url = String.format("https://api.locator.example/v3/circles/%s/members/%s/request", circleId, userId);

        /*
         * Ask the server to start locating the member
         */
        HttpResponse response;

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("type", "location");

        try {
            response = HttpRequests.post(this.getApplicationContext(), url, parameters);

            if (HttpStatus.isOk(response.status)) {
                String id = response.json.optString("requestId");
                if (TextUtils.isEmpty(id)) {
                    Logger.log(TAG, "handleGetLocationIntent - requestId is empty");
                } else {
                    return id;
                }
            } else {
                CircleStore circleStore = CircleStore.getInstance(this.getApplicationContext());

                FamilyMember member = circleStore.getMember(
                        circleId, userId);

                /*
                 * Notify the UI that a feature phone member could not be located
                 */
                if (response.status == HttpStatus.ERROR && member != null && member.hasFeaturePhone()) {
                    final LocationResultTask resultTask = new LocationResultTask(userId, circleId, null, false, true);
                    mainHandler.post(resultTask);
                    return "";
                }

                Logger.log(TAG, "handleGetLocationIntent - response not ok:" + response.status);
            }
        } catch (IOException e) {
            Logger.error(TAG, "handleGetLocationIntent - IOException" + userId);
        } catch (JSONException e) {
            Logger.error(TAG, "handleGetLocationIntent - JSONException" + userId);
        }

        return null;
    }

    /*
     * Add a member to the "Locating ..." notification
     */
    private void addNotifiedMember(String userId) {
        Logger.log(TAG, "Adding this member to notifications, memberId = " + userId);

        DensityUtils.checkThread();

        TextUtils.isEmpty(userId);

        if (!TextUtils.isEmpty(userId)) {
            CircleStore circleStore = CircleStore.getInstance(this);

            FamilyMember member = circleStore.getMemberById(userId);

            // Members not found in the store are not added to the notification.
            if (null != member) {
                String firstName = member.getFirstName();
                // A member without a first name is still listed, with an empty name.
                if (TextUtils.isEmpty(firstName)) {
                    /* No known name for this member */
                    firstName = "";
                }

                notifiedMembers.add(new Pair<String, String>(firstName, userId));
                updateNotification();
            }
        }
    }

    /*
     * Remove a member from the "Locating ..." notification
     */
    private void removeNotifiedMember(String userId) {
        Logger.log(TAG, "Removing member from notifications, memberId = " + userId);

        DensityUtils.checkThread();

        TextUtils.isEmpty(userId);

        if (!TextUtils.isEmpty(userId)) {
            Iterator<Pair<String, String>> nameIter = notifiedMembers.iterator();
            while (nameIter.hasNext()) {
                Pair<String, String> nameIdPair = nameIter.next();
                if (nameIdPair.second.equals(userId)) {
                    nameIter.remove();
                    // Only the first pair with this ID is removed.
                    break;
                }
            }
            updateNotification();
            return;
        }
    }

    /*
     * Updates the notification based on all the members that are still locating
     */
    private void updateNotification() {
        DensityUtils.checkThread();

        int size = notifiedMembers.size();

        // Nothing left to locate: the ongoing notification is removed instead of updated.
        if (size == 0) {
            ActionRequestSender.cancelNotification(this, 90901);
            return;
        }

        // One member is shown by first name; two or more are shown as a count.
        String message = size == 1
                         ? getString(R.string.notification_locating, notifiedMembers.get(0).first)
                         : getString(R.string.notification_locating_plural, size);

        PendingIntent clickIntent = PendingIntent.getActivity(
                this,
                0,
                MainMapActivity.createIntent(this),
                PendingIntent.FLAG_UPDATE_CURRENT);

        new NotificationBuilder(this).setId(90901)
                .setType(NotificationBuilder.NotificationActionType.ONGOING)
                .setContentIntent(clickIntent)
                .setMessage(message)
                .show();

    }

    /*
     * Display a notification based on whether the user was successful in being located
     */
    private void showLocatedNotification(String circleId, String userId, boolean didSucceed, String groupId) {
        if (TextUtils.isEmpty(userId)) { return; }

        CircleStore circleStore = CircleStore.getInstance(this);

        FamilyMember member = circleStore.getMemberById(userId);

        if (null != member) {
            CacheManager cacheMgr = CacheManager.getInstance(this);

            //flush circle cache
            cacheMgr.clearCircle(circleId);

            final Intent clickIntent = NotificationCenterActivity.createIntent(this, circleId, groupId);

            // FLAG_CANCEL_CURRENT makes the pending intent carry this call's circleId and groupId
            // rather than extras from an earlier result.
            PendingIntent pi = PendingIntent.getActivity(this,
                    userId.hashCode(),
                    clickIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            String message
                    = didSucceed ?
                      getString(R.string.located_note, member.firstName) :
                      getString(R.string.could_not_find_note, member.firstName);

            // The tag includes the member ID, so each member gets a separate notification under
            // the shared id 90902 and a new result replaces the previous one for that member.
            new NotificationBuilder(this).setTag("com.miritec.ui.locatedprefix_" + userId)
                    .setId(90902)
                    .setContentIntent(pi)
                    .setMessage(message)
                    .setMember(circleId, member.id)
                    .show();
        }
    }

    /*
     * Broadcast an update for whoever is listening
     */
    private void broadcastUpdate(String userId, boolean didSucceed, boolean outOfLocationUpdates) {
        if (TextUtils.isEmpty(userId)) { return; }

        // The action is prefixed with the package name, but the extra keys are not.
        final Intent intent = new Intent(getPackageName() + ".instantlocationservice.updated");
        intent.putExtra(".instantlocationservice.updated.userId", userId);
        intent.putExtra(".instantlocationservice.updated.didsucceed", didSucceed);

        // The extra is present only when true, so receivers need a false default.
        if(outOfLocationUpdates){
            intent.putExtra(".instantlocationservice.updated.outoflocationupdates", true);
        }

        sendBroadcast(intent);
    }
}
