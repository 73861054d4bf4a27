/*
 * A started and bound Android service that fetches all circles, single circles and places over
 * HTTP through a Volley queue, merges the results into the circle store and announces changes as
 * broadcasts limited to the app's own package. Static helpers build intents that carry an action
 * suffix and extras. onStartCommand records each start id, dispatches on the action suffix, and
 * either finishes the start at once or leaves it pending in startIds until taskDone pops it.
 * Callers may attach a ResultReceiver, which is held in one of three lists and answered with code
 * 1 on success or 2 on failure, and several helpers block until that answer arrives. Binding
 * broadcasts that the app is in the foreground and refreshes circles on the first bind; unbinding
 * broadcasts that it is in the background and stops the service when no start is pending.
 */
package com.miritec.android.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.miritec.android.communication.http.requests.HttpRequests;
import com.miritec.android.data.CircleStore;
import com.miritec.android.data.FamilyMemberStore;
import com.miritec.android.data.IntentFactory;
import com.miritec.android.data.UserManager;
import com.miritec.android.emergencycontacts.ContactsSyncService;
import com.miritec.android.managers.CacheManager;
import com.miritec.android.models.gson.Circle;
import com.miritec.android.models.gson.Circles;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.models.gson.Places;
import com.miritec.android.models.gson.User;
import com.miritec.android.receivers.AppStatusReceiver;
import com.miritec.android.services.requestservice.CustomRequest;
import com.miritec.android.swrve.SwrveManager;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.DensityUtils;
import com.miritec.android.utils.Life360SilentException;
import com.miritec.android.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class UpdateService extends Service {
    /**
     * Supplies the signed-in user's id, which decides whether an incoming circle is kept and
     * whether a member update concerns the user's own member.
     */
    private UserManager userManager;

    /**
     * Package-visible shared store for circles, the active circle id and contacts sync status; it
     * is released in onDestroy.
     */
    CircleStore circleManager;

    /**
     * Used only to compare and refresh unread notification counts per circle.
     */
    private CacheManager notificationManager;

    private AlarmManager alarmManager;

    /**
     * Dedicated thread whose looper receives Volley's response deliveries, so response listeners
     * do not run on the main thread.
     */
    private HandlerThread volleyThread;

    private com.android.volley.RequestQueue requestQueue;

    /**
     * Static, so the backoff is shared by every instance of the service; scheduleRetry doubles it
     * on each non-reset retry, up to 60000 ms.
     */
    private static int retryDelay = 1000;

    /**
     * True from a bind until the next unbind; while it is set, taskDone never stops the service
     * and scheduleRetry always schedules.
     */
    private boolean bound = false;

    /**
     * Callers waiting on each kind of request; notifyReceivers answers every entry and empties the
     * list only on success.
     */
    ArrayList<ResultReceiver> allCirclesReceivers = new ArrayList<ResultReceiver>();
    ArrayList<ResultReceiver> activeCircleReceivers = new ArrayList<ResultReceiver>();
    ArrayList<ResultReceiver> placesReceivers = new ArrayList<ResultReceiver>();

    /**
     * FIFO of start ids. onStartCommand adds one per start and taskDone removes one per call, so
     * each start must be matched by exactly one taskDone; an empty list means no work is pending.
     */
    private final ArrayList<Integer> startIds = new ArrayList<Integer>();
    /**
     * Counts the short retries handed out by nextRetryDelay; it is reset to 0 on each first bind.
     */
    private int retryCount = 0;

    private final IBinder binder = new LocalBinder();

    /**
     * Declares no methods, so a bind only keeps the service alive and drives the foreground and
     * background broadcasts.
     */
    public class LocalBinder extends Binder {
    }

    // ************* HELPERS

    public static void updateSelfMember(Context context, FamilyMember member) {        
        // The only helper that pins the service intent to the app's package; the resulting start
        // just rebroadcasts the member and changes nothing in the store.
        Intent service = new Intent(context, UpdateService.class).setPackage(context.getPackageName());
        service.setAction(context.getPackageName() + ".UpdateService.ACTION_UPDATE_SELF_MEMBER");
        service.putExtra("EXTRA_MEMBER", member);
        context.startService(service);
    }
    
    /**
     * The started service merges the member into every stored circle that contains it, then
     * broadcasts the member.
     */
    public static void updateMember(Context context, FamilyMember member) {
        Intent service = new Intent(context, UpdateService.class);
        service.setAction(context.getPackageName() + ".UpdateService.ACTION_UPDATE_MEMBER");
        service.putExtra("EXTRA_MEMBER", member);
        context.startService(service);
    }

    public static void updateCircle(Context context, Circle circle) {
        Intent serviceIntent = new Intent(context, UpdateService.class);
        serviceIntent.setAction(context.getPackageName() + ".CustomIntent.ACTION_UPDATE_CIRCLE");
        serviceIntent.putExtra(".CustomIntent.EXTRA_CIRCLE", circle);
        context.startService(serviceIntent);
    }

    public static void removeCircle(Context context, String circleId) {
        Intent serviceIntent = new Intent(context, UpdateService.class);
        serviceIntent.setAction(context.getPackageName() + ".CustomIntent.ACTION_REMOVE_CIRCLE");
        serviceIntent.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", circleId);
        context.startService(serviceIntent);
    }

    public static void getCircle(Context context, String circleId) {
        Intent serviceIntent = new Intent(context, UpdateService.class);
        serviceIntent.setAction(context.getPackageName() + ".CustomIntent.ACTION_GET_CIRCLE");
        serviceIntent.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", circleId);
        context.startService(serviceIntent);
    }

    /**
     * Returns the intent without starting it, so the caller decides when to start it; no receiver
     * is attached.
     */
    public static Intent buildGetActiveCircleIntent(Context context) {
        return buildGetActiveCircleIntent(context, null);
    }

    public static Intent buildGetActiveCircleIntent(Context context, ResultReceiver resultReceiver) {
        Intent serviceIntent = new Intent(context, UpdateService.class);
        serviceIntent.setAction(context.getPackageName() + ".CustomIntent.ACTION_GET_ACTIVE_CIRCLE");
        // The extra is added only for a non-null receiver; onStartCommand then reads the missing
        // extra as null and answers nobody.
        if (resultReceiver != null) {
            serviceIntent.putExtra(".CustomIntent.EXTRA_RESULT_RECEIVER", resultReceiver);
        }
        return serviceIntent;
    }

    public static void requestActiveCircle(Context context, ResultReceiver resultReceiver) {
        Intent serviceIntent = buildGetActiveCircleIntent(context, resultReceiver);
        context.startService(serviceIntent);
    }

    /**
     * Blocks the calling thread until the service answers with code 1. onStartCommand runs on the
     * main thread, so calling this from the main thread would block the very thread that must
     * handle the request.
     */
    public static void waitForActiveCircle(Context context) {
        final AtomicBoolean done = new AtomicBoolean(false);
        
        requestActiveCircle(context, new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // Only success releases the wait; any other code leaves the caller waiting.
                if (resultCode == 1) {
                    synchronized (done) {
                        done.set(true);
                        done.notifyAll();
                    }
                }
            }
        });

        synchronized (done) {
            // The flag is checked under the lock before waiting, so an answer that arrives between
            // startService and wait is not missed.
            if (!done.get()) {
                try {
                    done.wait();
                } catch (InterruptedException e) {
                    Logger.d("UpdateService", "interrupted");
                }
            }
        }
    }

    /**
     * Blocks only when there is no active circle or it is not yet initialized; otherwise it
     * returns at once.
     */
    public static void ensureCircleLoaded(Context context) {
        Circle circle = CircleStore.getInstance(context).getActiveCircle();
        if (circle == null || !circle.isInitialized()) {
            // make sure the active circle has been fetched at least once
            waitForActiveCircle(context);
        }
    }

    /**
     * Same action as requestAllCircles but without a receiver, and it is returned rather than
     * started.
     */
    public static Intent buildGetAllCirclesIntent(Context context) {
        Intent serviceIntent = new Intent(context, UpdateService.class);
        serviceIntent.setAction(context.getPackageName() + ".CustomIntent.ACTION_GET_ALL_CIRCLES");
        return serviceIntent;
    }

    public static void requestAllCircles(Context context) {
        Intent serviceIntent = new Intent(context, UpdateService.class);
        serviceIntent.setAction(context.getPackageName() + ".CustomIntent.ACTION_GET_ALL_CIRCLES");
        context.startService(serviceIntent);
    }

    /**
     * Same handshake as waitForActiveCircle, applied to the all-circles request; only code 1
     * releases the caller.
     */
    public static void requestAllCirclesAndWait(Context context) {
        final AtomicBoolean done = new AtomicBoolean(false);

        Intent serviceIntent = new Intent(context, UpdateService.class);
        serviceIntent.setAction(context.getPackageName() + ".CustomIntent.ACTION_GET_ALL_CIRCLES");
        serviceIntent.putExtra(".CustomIntent.EXTRA_RESULT_RECEIVER", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 1) {
                    synchronized (done) {
                        done.set(true);
                        done.notifyAll();
                    }
                }
            }
        });
        context.startService(serviceIntent);

        synchronized (done) {
            if (!done.get()) {
                try {
                    done.wait();
                } catch (InterruptedException e) {
                    Logger.d("UpdateService", "interrupted");
                }
            }
        }
    }

    /**
     * Unlike requestAllCirclesAndWait, any result code releases the wait, so a failure (2) or an
     * unauthenticated start also lets the caller continue.
     */
    public static void requestAllCirclesAndWaitQuietly(Context context) {
        final AtomicBoolean done = new AtomicBoolean(false);

        Intent serviceIntent = new Intent(context, UpdateService.class);
        serviceIntent.setAction(context.getPackageName() + ".CustomIntent.ACTION_GET_ALL_CIRCLES");
        serviceIntent.putExtra(".CustomIntent.EXTRA_RESULT_RECEIVER", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                synchronized (done) {
                    done.set(true);
                    done.notifyAll();
                }
            }
        });
        context.startService(serviceIntent);

        synchronized (done) {
            if (!done.get()) {
                try {
                    done.wait();
                } catch (InterruptedException e) {
                    Logger.d("UpdateService", "interrupted");
                }
            }
        }
    }

    public static void requestPlaces(Context context, String circleId) {
        requestPlacesWithReceiver(context, circleId, null);
    }

    /**
     * The action has no package prefix, but onStartCommand matches actions by suffix, so it still
     * reaches the places branch.
     */
    public static void requestPlacesWithReceiver(Context context, String circleId, ResultReceiver receiver) {
        Intent serviceIntent = new Intent(context, UpdateService.class);
        serviceIntent.setAction(".UpdateService.ACTION_GET_PLACES");
        serviceIntent.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", circleId);
        if (receiver != null) {
            serviceIntent.putExtra(".CustomIntent.EXTRA_RESULT_RECEIVER", receiver);
        }
        context.startService(serviceIntent);
    }

    public static void syncContacts(final Context context, final String currentUserId, final String circleId) {
        // A null or empty user or circle id makes this a no-op; no sync is started.
        if (TextUtils.isEmpty(currentUserId) || TextUtils.isEmpty(circleId)) {
            return;
        }

        ContactsSyncService.startSyncAll(context, currentUserId, circleId);
    }

    /**
     * A started Volley queue whose responses are delivered on the given handler's thread.
     */
    private static com.android.volley.RequestQueue newRequestQueue(Context context, Handler handler) {
        // Four network threads run the requests, a disk cache lives in the app cache directory,
        // and ExecutorDelivery posts every response and error onto the given handler's thread.
        com.android.volley.RequestQueue queue = new com.android.volley.RequestQueue(
                new com.android.volley.toolbox.DiskBasedCache(new java.io.File(context.getCacheDir(), "volley")),
                new com.android.volley.toolbox.BasicNetwork(new com.android.volley.toolbox.HurlStack()),
                4, new com.android.volley.ExecutorDelivery(handler));
        // Starting the queue launches its dispatcher threads; requests added before this would not
        // be processed.
        queue.start();
        return queue;
    }

    // ************* LIFECYCLE
    @Override
	public void onCreate() {
        // The thread is started before its looper is read, because HandlerThread.getLooper returns
        // null for a thread that has not started.
        volleyThread = new HandlerThread("VolleyThread");
        volleyThread.start();
        requestQueue = newRequestQueue(this, new Handler(volleyThread.getLooper()));

        userManager = UserManager.getInstance(this);
        circleManager = CircleStore.getInstance(this);
        notificationManager = CacheManager.getInstance(this);
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Routes the first bind through onRebind so the first bind and later rebinds share one
        // path; onRebind is called by the system because onUnbind returns true.
        onRebind(intent);
        return binder;
    }

    @Override
	public void onRebind(Intent intent) {
        // Only the first bind, while nothing else is bound, triggers a refresh.
        boolean firstBind = bound == false;
        // bound is false on a fresh instance and after every unbind, so a refresh runs once per
        // bind session, not once per client.
        bound = true;

        if (firstBind) {
            // Restarts the short retry delays of nextRetryDelay for the new session.
            retryCount = 0;
            if (User.isAuthenticated(this)) {
                // Refresh the circles on the first bind.
                requestAllCircles(this);
            }
            // Sent on every first bind, whether or not the user is authenticated.
            AppStatusReceiver.sendAppForegroundBroadcast(this);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bound = false;

        AppStatusReceiver.sendAppBackgroundBroadcast(this);
        
        // While starts are pending the service stays up; taskDone can stop it once bound is false.
        // With nothing pending it stops now.
        if (hasPendingTasks())
            return true;
        else {
            stopSelf();
            return true;
        }
    }

    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start is recorded, even one with a null intent, so every path below must end in
        // either taskDone or a queued request.
        startIds.add(startId);
        boolean queued = false;
        // Without authentication nothing is fetched; the caller's receiver gets code 2, and since
        // queued stays false the start is finished below.
        if (intent != null && !User.isAuthenticated(this)) {
            ResultReceiver unauthenticatedReceiver = intent.getParcelableExtra(".CustomIntent.EXTRA_RESULT_RECEIVER");
            if (unauthenticatedReceiver != null) {
                unauthenticatedReceiver.send(2, null);
            }
        }
        if (intent != null && User.isAuthenticated(this)) {
            ResultReceiver receiver = intent.getParcelableExtra(".CustomIntent.EXTRA_RESULT_RECEIVER");
            String action = intent.getAction();
            if (action != null) {
                // Actions are matched by suffix, so any package prefix, or none, reaches the same
                // branch.
                if (action.endsWith(".CustomIntent.ACTION_ADD_CIRCLE")) {
                    Circle circle = intent.getParcelableExtra(".CustomIntent.EXTRA_CIRCLE");
                    handleAddCircle(circle);
                } else if (action.endsWith(".CustomIntent.ACTION_UPDATE_CIRCLE")) {
                    Circle circle = intent.getParcelableExtra(".CustomIntent.EXTRA_CIRCLE");
                    handleCircleUpdate(circle);
                } else if (action.endsWith(".CustomIntent.ACTION_REMOVE_CIRCLE")) {
                    String circleId = intent.getStringExtra(".CustomIntent.EXTRA_CIRCLE_ID");
                    handleRemoveCircle(circleId);
                } else if (action.endsWith(".CustomIntent.ACTION_GET_ALL_CIRCLES")) {
                    // Marking the start queued keeps its id in startIds after this method returns,
                    // so the service is not stopped while the request runs.
                    queued = true;
                    if (receiver != null) {
                        // Receivers from repeated requests accumulate, and one success answers
                        // them all.
                        allCirclesReceivers.add(receiver);
                    }
                    fetchAllCircles();
                } else if (action.endsWith(".CustomIntent.ACTION_GET_ACTIVE_CIRCLE")) {
                    // When no active circle id exists, nothing is fetched: the receiver is
                    // answered at once and the start is finished right away.
                    String circleId = circleManager.getActiveCircleId();
                    // With an active id the receiver waits for the fetch; without one it is told
                    // success (1) at once and nothing is fetched.
                    if (circleId != null) {
                        if (receiver != null) {
                            activeCircleReceivers.add(receiver);
                        }
                        queued = true;
                        fetchCircle(circleId);
                    } else if (receiver != null) {
                        receiver.send(1, null);
                    }
                } else if (action.endsWith(".CustomIntent.ACTION_GET_CIRCLE")) {
                    String circleId = intent.getStringExtra(".CustomIntent.EXTRA_CIRCLE_ID");
                    // A missing id fetches nothing and sends no failure broadcast; the start is
                    // simply finished.
                    if (circleId != null) {
                        queued = true;
                        fetchCircle(circleId);
                    }
                } else if (action.endsWith(".UpdateService.ACTION_UPDATE_MEMBER")) {
                    FamilyMember member = intent.getParcelableExtra("EXTRA_MEMBER");
                    
                    handleMemberUpdate(member);
                } else if (action.endsWith(".UpdateService.ACTION_GET_PLACES")) {
                    queued = true;
                    if (receiver != null) {
                        placesReceivers.add(receiver);
                    }
                    fetchPlaces(intent.getStringExtra(".CustomIntent.EXTRA_CIRCLE_ID"));
                } else if (action.endsWith(".UpdateService.ACTION_UPDATE_SELF_MEMBER")) {
                    // Only rebroadcast; the store is not touched for the user's own member.
                    broadcastSelfMemberUpdated(intent.<FamilyMember>getParcelableExtra("EXTRA_MEMBER"));
                }
            }
        }

        if (!queued) {
            // No request is pending for this start, so it is done.
            taskDone();
        }

        // If the process dies before a start is stopped, the system restarts the service and
        // redelivers that start's intent.
        return START_REDELIVER_INTENT;
    }

    private boolean hasPendingTasks() {
        return !startIds.isEmpty();
    }

    /**
     * Removes the oldest id rather than the one whose work finished. stopSelf(int) stops only when
     * the id is the latest start, so with starts 1 and 2 pending, the first call pops 1 and
     * stopSelf(1) does nothing, and the second pops 2 and stops the service. Nothing is stopped
     * while bound.
     */
    final void taskDone() {
        if (!startIds.isEmpty()) {
            try {
                // Unboxing a null element throws, and the handler below then stops the service
                // outright.
                int lastStartId = startIds.remove(0);
                if (!bound)
                    stopSelf(lastStartId);
            } catch (NullPointerException npe) {
                Logger.d("UpdateService", "Zeroth element was null");
                stopSelf();
            }
        } else {
            // A call with no pending start stops the service unconditionally.
            Logger.d("UpdateService", "UpdateService: taskDone called too many times");
            stopSelf();
        }
    }

    /**
     * Lets scheduleRetry keep retrying while the service is unbound, as long as some caller is
     * still waiting.
     */
    private boolean hasPendingReceivers() {
        return !activeCircleReceivers.isEmpty() ||
                !allCirclesReceivers.isEmpty() ||
                !placesReceivers.isEmpty();
    }

    @Override
    public void onDestroy() {
        // Stops the dispatcher threads first, then ends the delivery thread; the circle store is
        // released last.
        requestQueue.stop();
        volleyThread.quit();
        
        circleManager.release();
    }

    // ************* BASE
    void scheduleRetry(Intent serviceIntent, int maxDelay, boolean reset) {
        // A retry is scheduled when bound, or when unbound with receivers waiting and reset false.
        // With reset true it fires after maxDelay and restores the backoff to 1000 ms; otherwise
        // it fires after the current retryDelay, which then doubles.
        if (bound || (!reset && hasPendingReceivers())) {
            if (reset) {
                retryDelay = 1000;
            }

            long retryAt = System.currentTimeMillis() + (reset ? maxDelay : retryDelay);
            // The request code 0 and the intent identify the PendingIntent, so cancelling first
            // leaves at most one pending alarm for an equal intent.
            PendingIntent pi = PendingIntent.getService(this, 0, serviceIntent,
                    PendingIntent.FLAG_ONE_SHOT);
            alarmManager.cancel(pi);
            // An RTC alarm does not wake the device; it fires at the next wake after retryAt.
            alarmManager.set(AlarmManager.RTC, retryAt, pi);

            if (!reset) {
                // Successive non-reset retries wait 1000, 2000, 4000, 8000, 16000 and 32000 ms;
                // 32000 doubled is 64000, which is not under 60000, so every later wait is 60000.
                retryDelay = ((retryDelay * 2 < 60000) ? retryDelay * 2 : 60000);
            }
        }
    }

    /**
     * Each broadcast here is limited to the app's own package by setPackage.
     */
    void broadcastCirclesUpdated(Circles circles) {
        Intent updatedIntent = new Intent(getPackageName()
                + ".CustomIntent.ACTION_CIRCLES_UPDATED");
        updatedIntent.setPackage(getPackageName());
        updatedIntent.putExtra(".CustomIntent.EXTRA_CIRCLES", circles);
        sendBroadcast(updatedIntent);
    }

    private void broadcastCircleAdded(Circle circle) {
        Intent updatedIntent = new Intent(getPackageName() + ".CustomIntent.ACTION_CIRCLE_ADDED");
        updatedIntent.setPackage(getPackageName());
        updatedIntent.putExtra(".CustomIntent.EXTRA_CIRCLE", circle);
        sendBroadcast(updatedIntent);
    }

    private void broadcastCircleUpdated(Circle circle, boolean locationOnly) {
        // The intent carries the circle and its id; the active-circle copy below reuses the same
        // intent and extras with only the action changed.
        Intent updatedIntent = new Intent(getPackageName() + ".CustomIntent.ACTION_CIRCLE_UPDATED");
        updatedIntent.setPackage(getPackageName());
        updatedIntent.putExtra(".CustomIntent.EXTRA_CIRCLE", circle);
        updatedIntent.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", circle.getId());
        updatedIntent.putExtra("EXTRA_LOCATION_ONLY", locationOnly);
        sendBroadcast(updatedIntent);

        // Check if this is the active circle
        if (DensityUtils.isActiveCircle(this, circle)) {
            updatedIntent.setAction(getPackageName() + ".CustomIntent.ACTION_ACTIVE_CIRCLE_UPDATED");
            sendBroadcast(updatedIntent);
        }
    }

    private void broadcastActiveCircleNoChange() {
        // Broadcast ACTIVE_CIRCLE_NO_CHANGE
        Intent updatedIntent = new Intent(getPackageName() + ".CustomIntent.ACTION_ACTIVE_CIRCLE_NO_CHANGE");
        updatedIntent.setPackage(getPackageName());
        sendBroadcast(updatedIntent);
    }

    private void broadcastCircleNoChange(Circle circle) {
        // Broadcast CIRCLE_NO_CHANGE
        Intent updatedIntent = new Intent(getPackageName() + ".CustomIntent.ACTION_CIRCLE_NO_CHANGE");
        updatedIntent.setPackage(getPackageName());
        updatedIntent.putExtra(".CustomIntent.EXTRA_CIRCLE", circle);
        sendBroadcast(updatedIntent);
    }

    void broadcastPlacesUpdated(Circle circle) {
        // Send updated places for the circle
        Intent placesIntent = new Intent(getPackageName() + ".UpdateService.ACTION_PLACES_UPDATED");
        placesIntent.setPackage(getPackageName());
        placesIntent.putExtra(".CustomIntent.EXTRA_CIRCLE", circle);
        sendBroadcast(placesIntent);

        // Check if this is the active circle
        if (DensityUtils.isActiveCircle(this, circle)) {
            placesIntent.setAction(getPackageName() + ".UpdateService.ACTION_ACTIVE_PLACES_UPDATED");
            sendBroadcast(placesIntent);
        }
    }

    void broadcastCircleUpdateFailed(String circleId) {
        Intent failIntent = new Intent(getPackageName() + ".CustomIntent.ACTION_CIRCLE_UPDATE_FAILED");
        failIntent.setPackage(getPackageName());
        // The id extra is left out when it is null, so receivers must handle a failure broadcast
        // without an id.
        if (circleId != null) {
            failIntent.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", circleId);
        }
        sendBroadcast(failIntent);
    }

    private void broadcastMemberUpdated(FamilyMember member) {
        Intent updatedIntent = new Intent(getPackageName() + ".UpdateService.ACTION_MEMBER_UPDATED");
        updatedIntent.setPackage(getPackageName());
        updatedIntent.putExtra("EXTRA_MEMBER", member);
        sendBroadcast(updatedIntent);

        // The signed-in user's id is compared with the member id to detect the own member.
        if (userManager.getUserId().equals(member.getId())) {
            updatedIntent.setAction(getPackageName() + ".UpdateService.ACTION_ACTIVE_MEMBER_UPDATED");
            sendBroadcast(updatedIntent);
        }
    }

    // ************* GET CIRCLES
    private void fetchAllCircles() {
        // A new request is built each time, so the auth headers are read at build time; the
        // response and error are handled by the listeners given in buildCirclesRequest.
        CustomRequest<Circles> request = buildCirclesRequest();
        requestQueue.add(request);
    }

    private CustomRequest<Circles> buildCirclesRequest() {
        return new CustomRequest<Circles>(this, 0,
                "https://android.service.example/v3/circles", true, Circles.class, HttpRequests
                        .getInstance(this).getAuthHeaders(), HttpRequests.getDefaultOptions(),
                new CirclesResponseListener(this), new CirclesErrorListener(this));
    }

    private void fetchCircle(final String circleId) {
        CustomRequest<Circle> request = buildCircleRequest(circleId);
        requestQueue.add(request);
    }

    private CustomRequest<Circle> buildCircleRequest(String circleId) {
        // The circle id is appended to the path as given.
        final String requestUri = "https://android.service.example/v3/circles/" + circleId;
        return new CustomRequest<Circle>(this, 0,
                requestUri, true, Circle.class, HttpRequests
                        .getInstance(this).getAuthHeaders(), HttpRequests.getDefaultOptions(),
                new CircleResponseListener(this, circleId), new CircleErrorListener(this, circleId));
    }

    private void fetchPlaces(final String circleId) {
        requestQueue.add(buildPlacesRequest(circleId));
    }

    private CustomRequest<Places> buildPlacesRequest(final String circleId) {
        final String placesUri = String.format("https://android.service.example/v3/circles/%s/places", circleId);
        return new CustomRequest<Places>(this, 0,
                placesUri, true, Places.class,
                HttpRequests.getInstance(this).getAuthHeaders(),
                HttpRequests.getDefaultOptions(),
                new PlacesResponseListener(this, circleId),
                new PlacesErrorListener(this));
    }

    /**
     * A circle that does not list the signed-in user is ignored; otherwise it is stored, and both
     * the full circle list and the single addition are broadcast.
     */
    private void handleAddCircle(Circle circle) {
        if (circle.hasFamilyMember(userManager.getUserId())) {
            circleManager.saveCircle(circle);
            broadcastCirclesUpdated(circleManager.getCircles());
            broadcastCircleAdded(circle);
        }
    }


    /**
     * Merges an incoming circle into the store. Nothing happens when the circle is empty, when no
     * circles are stored yet, or when the signed-in user is not a member. Four flags (circle,
     * members, locations, places) decide between a no-change broadcast and saving plus an updated
     * broadcast; places, contacts sync and analytics follow in either case.
     */
    void handleCircleUpdate(Circle circle) {
        final Circles existingCircles = circleManager.getCircles();
        if (!Circle.isEmpty(circle)
                && existingCircles != null
                && circle.hasFamilyMember(userManager.getUserId())) {
            // Family order is set before any comparison, so a difference in member order alone
            // does not count as a change.
            circle.sortFamily(this, true);

            final String circleId = circle.getId();
            final Circle existingCircle = existingCircles.get(circleId);

            // Check for
            // CIRCLE_UPDATED
            boolean circleChanged = !circle.equals(existingCircle);

            // MEMBER_UPDATED || CIRCLE_NO_CHANGE
            boolean membersChanged = false;
            boolean locationsChanged = false;
            List<FamilyMember> circleMembers = circle.getFamilyMembers();
            boolean placesChanged = false;

            if (existingCircle != null) {
                List<FamilyMember> existingCircleMembers = existingCircle.getFamilyMembers();

                // A different member count marks a change without comparing members one by one,
                // but every member is still saved in the branch below.
                membersChanged = circleMembers.size() != existingCircleMembers.size();
                if (!membersChanged) {
                    // When counts match, each member is saved and compared while ignoring
                    // location. A missing or different member sets membersChanged; an equal member
                    // whose location moved sets only locationsChanged.
                    for (int i = 0, size = circleMembers.size(); i < size; i++) {
                        FamilyMember member = circleMembers.get(i);
                        // The circle id is stamped on each member before it is saved, so the
                        // stored member is linked to this circle.
                        member.circleId = circleId;
                        FamilyMemberStore.getInstance(this).saveMember(member);

                        FamilyMember existingMember = existingCircle.getFamilyMember(member.getId());
                        if (existingMember != null && member.equals(existingMember, false)) {
                            if (!DensityUtils.sameLocation(member.location, existingMember.location)) {
                                locationsChanged = true;
                            }
                        } else {
                            membersChanged = true;
                        }
                    }
                } else {
                    for (FamilyMember member : circleMembers) {
                        member.circleId = circleId;
                        FamilyMemberStore.getInstance(this).saveMember(member);
                    }
                }

                // CIRCLE_UPDATED
                if (!circle.hasPlacesData() && existingCircle.hasPlacesData()) {
                    circle.setPlaces(existingCircle.getPlaces());
                } else {
                    placesChanged = !circle.getPlaces().equals(existingCircle.getPlaces());
                }
            } else {
                // CIRCLE_ADDED
                if (circle.hasPlacesData()) {
                    placesChanged = true;
                }
            }

            try {
                // Refresh notifications when the circle reports more unread ones than are stored
                if (circle.getUnreadNotifications() > this.notificationManager.getUnreadCount(circleId))
                    notificationManager.refreshNotifications(circleId);
            } catch (SQLiteException e) {
                // the database error is only logged
                Life360SilentException.log(e);
            }

            // Runs whether or not anything changed, so the store records every processed update.
            circleManager.markUpdated();

            // Nothing changed, so nothing is stored
            if (!circleChanged && !membersChanged && !locationsChanged && !placesChanged) {
                // CIRCLE_NO_CHANGE
                broadcastCircleNoChange(circle);

                // Check if this is the active circle
                if (DensityUtils.isActiveCircle(this, circle)) {
                    // ACTIVE_CIRCLE_NO_CHANGE
                    broadcastActiveCircleNoChange();
                }
            } else {
                // Saved only when at least one flag is set; an unchanged circle is never written.
                circleManager.saveCircle(circle);

                // The location-only flag is true only when no member changed but a location did;
                // for example, same members with one member moved gives true, and an added member
                // gives false.
                broadcastCircleUpdated(circle, (!membersChanged && locationsChanged));

                // The size test singles out added or removed members; a member whose details
                // changed but not the count does not trigger this update on its own.
                if (circleChanged || placesChanged || (existingCircle != null && circle.getFamilyMembers().size() != existingCircle.getFamilyMembers().size()))
                {
                    // circle or places changed, or a member was added/deleted
                    SwrveManager.update(getApplicationContext());
                }

                if (placesChanged) {
                    broadcastPlacesUpdated(circle);
                }
            }

            // Make sure places are updated
            if (!circle.hasPlacesData()) {
                // Starts a separate service request, which adds its own start id and fetches the
                // places for this circle.
                requestPlaces(this, circleId);
            }

            String myId = userManager.getUserId();

            // A negative sync status starts a contacts sync; syncContacts skips it when either id
            // is empty.
            if (circleManager.getContactsSyncStatus(circleId) < 0) {
                syncContacts(this, myId, circleId);
            }

            // Identifies the user only the first time the active circle is loaded, when no
            // initialized copy was stored before.
            if ((existingCircle == null || !existingCircle.isInitialized())
                    && TextUtils.equals(circleManager.getActiveCircleId(), circle.getId())) {
                // Identify active user for analytics
                Analytics.identifyUser(userManager, circle);
            }
        }
    }

    /**
     * Each stored circle that contains the member is updated and run through the full circle
     * merge, so one member change can produce several circle broadcasts; the member broadcast is
     * sent even if no circle matched.
     */
    private void handleMemberUpdate(FamilyMember member) {
        final Circles circles = circleManager.getCircles();
        if (circles != null) {
            for(Circle circle : circles) {
                if (circle.hasFamilyMember(member.getId())) {
                    circle.addOrUpdateFamilyMember(member);
                    handleCircleUpdate(circle);
                }
            }
        }

        broadcastMemberUpdated(member);
    }

    private void broadcastSelfMemberUpdated(FamilyMember member) {
        Intent updatedIntent = IntentFactory.create(this, ".CustomIntent.ACTION_SELF_MEMBER_UPDATED");
        updatedIntent.setPackage(getPackageName());
        // This extra key differs from the key used by broadcastMemberUpdated, so receivers must
        // read the key that matches the action.
        updatedIntent.putExtra(".CustomIntent.EXTRA_MEMBER", member);
        sendBroadcast(updatedIntent);
    }

    /**
     * The list broadcast is sent only if something was removed, but an empty store triggers a full
     * circles fetch either way.
     */
    private void handleRemoveCircle(String circleId) {
        boolean circleRemoved = circleManager.removeCircle(circleId);

        if (circleRemoved) {
            broadcastCirclesUpdated(circleManager.getCircles());
        }

        if (!circleManager.hasCircles()) {
            requestAllCircles(this);
        }
    }

    /**
     * Reports the outcome to the store, then answers every receiver with 1 or 2. On failure the
     * list is kept, so the same receivers are answered again after a later attempt.
     */
    void notifyReceivers(ArrayList<ResultReceiver> receivers, boolean success) {
        if (success) {
            circleManager.onRefreshSucceeded();
        } else {
            circleManager.onRefreshFailed();
        }

        Iterator<ResultReceiver> it = receivers.iterator();
        while (it.hasNext()) {
            ResultReceiver receiver = it.next();
            receiver.send(success ? 1 : 2, null);
        }

        // receivers are only removed on success
        if (success) {
            receivers.clear();
        }
    }

    boolean isActiveCircle(String id) {
        String activeCircleId = circleManager.getActiveCircleId();
        // A missing active id matches nothing, including a null id.
        return activeCircleId != null && activeCircleId.equals(id);
    }

    /**
     * The first three calls after a reset return 5000 ms and every later call returns 15000 ms;
     * for example, the calls return 5000, 5000, 5000, 15000, 15000 until the next first bind
     * resets retryCount.
     */
    final int nextRetryDelay() {
        if (retryCount < 3) {
            retryCount++;
            return 5000;
        } else {
            // max time out
            return 15000;
        }
    }
}
