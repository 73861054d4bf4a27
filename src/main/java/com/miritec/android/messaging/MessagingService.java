/*
 * Runs messaging as an Android service that can be both started and bound: it keeps a Pubnub
 * subscription to one channel group per user, turns channel traffic and REST responses into rows
 * in the MessagingHelper store, and reports changes through local broadcasts and in-app
 * notifications. Static helpers build action intents and send them as broadcasts, and
 * onStartCommand dispatches on the action suffix; bound screens call the public send, resend,
 * delete and read methods directly through LocalBinder. Store and history work runs on one
 * HandlerThread named "messaging" or on the shared app executor, and the send, resend and fetch
 * jobs hold the static core connection through connectCore/releaseCore pairs. The service stops
 * itself once no client is bound and the five-minute inactivity window has passed.
 */
package com.miritec.android.messaging;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.WakeLockWrapper;
import com.miritec.android.core.models.KeyboardPresence;
import com.miritec.android.core.models.MessageReadReceipt;
import com.miritec.android.core.models.Messages;
import com.miritec.android.core.models.gson.CheckinReactionRequest;
import com.miritec.android.core.models.gson.Message;
import com.miritec.android.core.models.gson.MessageThread;
import com.miritec.android.core.models.gson.MessageThread.Participant;
import com.miritec.android.core.models.gson.MessageThreads;
import com.miritec.android.core.models.gson.MessageUserMap;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.location.batching.LocationUtils;
import com.miritec.android.messaging.data.MessagingHelper;
import com.miritec.android.messaging.photo.PhotoMessaging;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.ActionIntentFactory;
import com.miritec.android.shared.Life360Application;
import com.miritec.android.shared.NotificationHelper;
import com.miritec.android.shared.SharedIntents;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.BitmapFiles;
import com.miritec.android.shared.utils.CallbackHandler;
import com.miritec.android.shared.utils.CloneableArrayList;
import com.miritec.android.shared.utils.CloneableHashMap;
import com.miritec.android.shared.utils.FamilyAvatarNotification;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.android.shared.utils.ForegroundStopTimer;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.utils.Metrics.MessageTypeProperty;
import com.miritec.kokocore.utils.ImageUtils;
import com.miritec.utils360.L360Notification;
import com.miritec.utils360.error_handling.Life360SilentException;
import com.miritec.utils360.error_handling.Preconditions;
import com.pubnub.api.PubnubException;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubError;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessagingService extends Service {

    /**
     * Starts with no extras and the priority flag off; see startWithExtras.
     */
    public static void start(Context context) {
        startWithExtras(context, null, false);
    }

    public static void startWithPriority(Context context, boolean isPriority) {
        startWithExtras(context, null, isPriority);
    }

    /**
     * Acquires the shared core connection before broadcasting ACTION_START; onStartCommand
     * releases it when it handles an intent whose action ends with ACTION_START, including the
     * early exit after a failed initialize. The priority flag is written even when extras is null,
     * so EXTRA_HIGH_PRIORITY_FCM is present on every start intent.
     */
    public static void startWithExtras(Context context, Bundle extras, boolean priorityFcm) {
        connectCore(context);
        Intent intent = ActionIntentFactory.createIntent(context, ACTION_START);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_HIGH_PRIORITY_FCM, priorityFcm);
        context.sendBroadcast(intent);
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running; onBind then runs initialize on
     * first use and marks the service bound, which holds off the inactivity stop.
     */
    public static void bind(Context context, ServiceConnection conn) {
        context.bindService(createIntent(context), conn, Context.BIND_AUTO_CREATE);
    }

    public static void unbind(Context context, ServiceConnection conn) {
        context.unbindService(conn);
    }

    /**
     * Handled only when logged in: marks the service active and refetches every thread over REST.
     */
    public static void requestThreadUpdate(Context context) {
        context.sendBroadcast(ActionIntentFactory.createIntent(context, ACTION_UPDATE_THREADS));
    }

    /**
     * Logout is handled whether or not the user is still logged in; onStartCommand calls shutdown,
     * which clears the store and stops the service.
     */
    public static void logout(Context context) {
        context.sendBroadcast(ActionIntentFactory.createIntent(context, ACTION_DO_LOGOUT));
    }

    /**
     * Packs the reaction into an ACTION_REACTION intent. onStartCommand drops it unless circleId,
     * userId, messageId and placeName are all non-empty; threadId may be empty, and a reaction of
     * 0 only updates the local store without a server request.
     */
    public static void sendReaction(Context context, MessageReactionType reactionType,
                                    String circleId, String userId, String placeName, String messageId, String threadId,
                                    ArrayList<String> recipients, int reaction) {

        Intent intent = ActionIntentFactory.createIntent(context, ACTION_REACTION);
        intent.putExtra(EXTRA_REACTION_TYPE, reactionType);
        intent.putExtra(EXTRA_MESSAGE_CIRCLE_ID, circleId);
        intent.putExtra(EXTRA_MESSAGE_MEMBER_ID, userId);
        intent.putExtra(EXTRA_MESSAGE_ID, messageId);
        intent.putExtra(EXTRA_MESSAGE_THREAD_ID, threadId);
        intent.putExtra(EXTRA_REACTION, reaction);
        intent.putExtra(EXTRA_PLACE_NAME, placeName);
        intent.putStringArrayListExtra(EXTRA_RECEIVER_IDS, recipients);

        context.sendBroadcast(intent);
    }

    /**
     * Explicit intent used for binding; start actions go through ActionIntentFactory broadcasts
     * instead.
     */
    private static Intent createIntent(Context context) {
        return new Intent(context, MessagingService.class);
    }

    //--------------------------------------------------------------------------
    // PRIVATE
    //--------------------------------------------------------------------------
    private static final String EXTRA_MESSAGE_CIRCLE_ID = "EXTRA_MESSAGE_CIRCLE_ID";
    private static final String EXTRA_MESSAGE_MEMBER_ID = "EXTRA_MESSAGE_MEMBER_ID";
    private static final String EXTRA_MESSAGE_ID = "EXTRA_MESSAGE_ID";
    private static final String EXTRA_MESSAGE_THREAD_ID = "EXTRA_MESSAGE_THREAD_ID";
    private static final String EXTRA_REACTION_TYPE = "EXTRA_REACTION_TYPE";
    private static final String EXTRA_REACTION = "EXTRA_REACTION";
    private static final String EXTRA_PLACE_NAME = "EXTRA_PLACE_NAME";
    private static final String EXTRA_RECEIVER_IDS = "EXTRA_RECEIVER_IDS";
    private static final String EXTRA_HIGH_PRIORITY_FCM = "EXTRA_HIGH_PRIORITY_FCM";
    /**
     * Key of the push payload text that onStartCommand copies into pushMessage for later in-app
     * notifications.
     */
    private static final String EXTRA_PUSH_MESSAGE = "com.miritec.push.MESSAGE";

    /**
     * These action constants are matched with endsWith in onStartCommand, so an action carrying
     * any prefix before these strings still matches.
     */
    private static final String ACTION_START = ".MessagingService.ACTION_START";
    private static final String ACTION_UPDATE_THREADS = ".MessagingService.ACTION_UPDATE_THREADS";
    private static final String ACTION_DO_LOGOUT = ".MessagingService.ACTION_DO_LOGOUT";
    private static final String ACTION_LOAD_CACHE = ".MessagingService.ACTION_LOAD_CACHE";
    private static final String ACTION_REACTION = ".MessagingService.ACTION_REACTION";
    /** A text to the whole circle, sent by screens outside the thread screens (quick notes, the watch). */
    private static final String ACTION_SEND_MESSAGE = ".CustomIntent.ACTION_SEND_MESSAGE";

    /**
     * Action of the alarm PendingIntent from createStopIntent; onStartCommand has no branch for
     * it, so it only reaches scheduleInactivityStop, which stops the service or sets the next
     * alarm.
     */
    private static final String ACTION_STOP_WHEN_INACTIVE = ".MessagingService.ACTION_STOP_WHEN_INACTIVE";

    /**
     * Subscribes mainListener to the user's channel group; on connect that listener lists the
     * group's channels and catches each one up. A subscribe failure is only reported.
     */
    private void subscribe() {
        try {
            pubnub.channelGroupSubscribe(getCircleChannel(), mainListener);
        } catch (PubnubException e) {
            Life360SilentException.report(e);
        }
    }

    //--------------------------------------------------------------------------
    // LIFECYCLE
    //--------------------------------------------------------------------------
    public class LocalBinder extends Binder {
        public MessagingService getService() {
            return MessagingService.this;
        }
    }

    @Override
    public void onCreate() {
        // started is reset so the first onBind or onStartCommand runs initialize.
        FileLoggerApi.logMessage(this, TAG, "Service onCreate");
        super.onCreate();
        started = false;
    }

    @Override
    public void onDestroy() {
        // Teardown mirrors initialize, and each resource is null-checked because initialize
        // creates the timer and Pubnub client only for a logged-in user with an access token.
        FileLoggerApi.logMessage(this, TAG, "Service onDestroy");
        cancelInactivityStop();
        if (connectivityReceiver != null) {
            try {
                // The receiver field is always non-null, but registerReceiver runs only on the
                // logged-in path, so unregistering can throw when that path was skipped.
                unregisterReceiver(connectivityReceiver);
            } catch (IllegalArgumentException e) {
                // Was never registered.
            }
        }
        if (timer != null) {
            timer.cancel();
        }
        if (pubnub != null) {
            pubnub.unsubscribeAll();
            pubnub.shutdown();
        }
        if (handlerThread != null) {
            handlerThread.quit();
        }
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The first bind goes through the same path as later rebinds, and the same LocalBinder is
        // returned each time.
        onRebind(intent);
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        // started is set in finally, so initialize runs at most once even if it throws, and a
        // failed init is not retried for this instance. Each bind also calls start, which acquires
        // the core connection and sends ACTION_START so onStartCommand releases it again.
        if (!started) {
            try {
                FileLoggerApi.logMessage(this, TAG, "Service init:onRebind");
                initialize();
            } finally {
                started = true;
            }
        }
        MessagingService.start(this);
        bound = true;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true below makes the system call onRebind, rather than onBind, when a client
        // binds again. Unbinding trims old messages on the handler thread and hands control to the
        // inactivity timer.
        bound = false;
        clearMessageStore();
        scheduleInactivityStop(false);
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // If we were given an invalid intent, inform the framework to avoid
            // restarting
            return START_NOT_STICKY;
        }
        // Foreground starts show the location notification at once; once an action is handled, the
        // finally block below calls stopForegroundSoon.
        boolean foreground = SharedIntents.isStartingForeground(intent);
        if (foreground) {
            LocationUtils.showLocationNotification(this, false);
        }
        if (!started) {
            try {
                FileLoggerApi.logMessage(this, TAG, "Service init:onStartCommand");
                initialize();
            } finally {
                started = true;
            }
        }
        // After a failed initialize only the ACTION_START release runs, so the connection acquired
        // by startWithExtras is not left held, and the service stops.
        if (initFailed) {
            // No point continuing, an error occurred
            String startAction = intent.getAction();
            if (startAction != null && startAction.endsWith(ACTION_START)) {
                releaseCore(this);
            }
            scheduleStop(foreground);
            return START_NOT_STICKY;
        }
        try {
            // pushMessage is overwritten on every start: the push text when present, null when
            // extras exist without that key, and "" when there are no extras.
            if (intent.getExtras() != null) {
                pushMessage = intent.getExtras().getString(EXTRA_PUSH_MESSAGE);
            } else {
                pushMessage = "";
            }
            String action = intent.getAction();
            StringBuilder sb = new StringBuilder().append("action=").append(action);
            if (!TextUtils.isEmpty(action)) {
                // Releases the connection taken by startWithExtras; this runs before the login
                // check so the acquire and release stay balanced for logged-out users too.
                if (action.endsWith(ACTION_START)) {
                    releaseCore(this);
                }
                if (SettingsProvider.isLoggedIn(this)) {
                    // Every action in this branch first checks for a deep-sleep jump, which may
                    // reconnect Pubnub before the action runs.
                    detectClockChange();
                    if (action.endsWith(ACTION_UPDATE_THREADS)) {
                        markActive(true);
                        fetchAllThreads();
                    } else if (action.endsWith((ACTION_REACTION))) {
                        markActive(true);
                        String circleId = intent.getStringExtra(EXTRA_MESSAGE_CIRCLE_ID);
                        String memberId = intent.getStringExtra(EXTRA_MESSAGE_MEMBER_ID);
                        String messageId = intent.getStringExtra(EXTRA_MESSAGE_ID);
                        String threadId = intent.getStringExtra(EXTRA_MESSAGE_THREAD_ID);
                        String placeName = intent.getStringExtra(EXTRA_PLACE_NAME);
                        // threadId is not required; it is used only for the local thread
                        // broadcast.
                        if (!TextUtils.isEmpty(circleId) && !TextUtils.isEmpty(memberId) &&
                                !TextUtils.isEmpty(messageId) && !TextUtils.isEmpty(placeName)) {
                            int reaction = intent.getIntExtra(EXTRA_REACTION, 0);
                            ArrayList<String> receiverIds = intent.getStringArrayListExtra(EXTRA_RECEIVER_IDS);
                            sendReactionRequest(circleId,
                                    (MessageReactionType) intent.getSerializableExtra(EXTRA_REACTION_TYPE),
                                    memberId,
                                    placeName,
                                    messageId,
                                    threadId,
                                    receiverIds,
                                    reaction);
                        }
                    } else if (action.endsWith(ACTION_LOAD_CACHE)) {
                        // ACTION_LOAD_CACHE only schedules a store refresh and does not mark the
                        // service active.
                        messageStore.scheduleRefresh();
                    } else if (action.endsWith(ACTION_SEND_MESSAGE)) {
                        markActive(true);
                        // The circle id, text and listener come from CustomIntent extras; the
                        // listener PendingIntent is sent after the send attempt, whatever its
                        // result.
                        sendCircleText(intent.getStringExtra(".CustomIntent.EXTRA_CIRCLE_ID"),
                                intent.getStringExtra(".CustomIntent.EXTRA_MESSAGE"),
                                (PendingIntent) intent.getParcelableExtra(".CustomIntent.EXTRA_LISTENER_INTENT"));
                    }
                }
                // Checked outside the login branch, so a logout request still shuts down after the
                // session is gone.
                if (action.endsWith(ACTION_DO_LOGOUT)) {
                    shutdown();
                }
            }
            // Re-arms the stop logic after every action: stops now if inactive, otherwise sets the
            // alarm while unbound.
            scheduleInactivityStop(foreground);
            return START_NOT_STICKY;
        } finally {
            if (foreground) {
                wakeLock.stopForegroundSoon();
            }
        }
    }

    /**
     * Creates the handler thread and the foreground timer in every case, then the store, timer,
     * maps and Pubnub client only for a logged-in user with a non-empty access token; otherwise
     * initFailed is set and onStartCommand stops the service.
     */
    private void initialize() {
        handlerThread = new HandlerThread("messaging");
        handlerThread.start();
        handler = new CallbackHandler(handlerThread.getLooper(), getCoreConnection(this));

        wakeLock = new ForegroundStopTimer(this, "MessagingService");

        if (SettingsProvider.isLoggedIn(this) && !TextUtils.isEmpty(SettingsProvider.getAccessToken(this))) {
            messageStore = MessagingHelper.getInstance(this);
            timer = new Timer();
            threadCircleIds = new HashMap<>();
            pendingFetches = new HashMap<>();
            keyboardPresence = new HashMap<String, CloneableArrayList<KeyboardPresence>>();
            pubnub = new Pubnub(PUBNUB_PUB, PUBNUB_SUB, "", PUBNUB_CIPHER, false);
            try {
                pubnub.setCacheBusting(false);
                // The Pubnub auth key is the SHA-1 hex of the access token rather than the token
                // itself; if SHA-1 is unavailable the receiver and subscription are skipped and
                // init is marked failed.
                pubnub.setAuthKey(AppUtils.sha1Hex(SettingsProvider.getAccessToken(this)));
                // Resume-on-reconnect is off; after a reconnect mainListener's reconnectCallback
                // relists the channels and catches up from history instead.
                pubnub.setResumeOnReconnect(false);
                registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                // Seeds networkConnected so the receiver reconnects only on a real
                // disconnected-to-connected change.
                networkConnected = AndroidUtils.isNetworkConnected(this);
                subscribe();
            } catch (NoSuchAlgorithmException e) {
                Life360SilentException.report(e);
                initFailed = true;
            }
            // Starts the five-minute activity window at init, even when SHA-1 failed.
            markActive(true);
        } else {
            initFailed = true;
        }
    }

    private void scheduleStop(boolean foreground) {
        // In the foreground case the stop is posted to the calling thread's looper, so it runs
        // only after the current onStartCommand call has returned.
        if (foreground) {
            new Handler().post(() -> {
                stopSelfNow();
            });
        } else {
            stopSelf();
        }
    }

    private void stopSelfNow() {
        stopSelf();
    }


    public enum MessageReactionType {
        /**
         * Wire value sent as the reaction type string of a CheckinReactionRequest.
         */
        CheckInLike("checkInLike");

        private final String value;

        MessageReactionType(String value) {
            this.value = value;
        }

        private String getValue() {
            return value;
        }
    }

    private void sendReactionRequest(String circleId, MessageReactionType reactionType, String memberId, String placeName,
                                     final String messageId, String threadId,
                                     final ArrayList<String> receiverIds, final int reaction) {

        // The store and listeners see the reaction before any server call; the request runs only
        // for a non-zero reaction and executes synchronously on the handler thread.
        messageStore.updateReaction(messageId, reaction);
        broadcastThreadUpdate(threadId);

        if (reaction != 0) {
            // A null type from the intent falls back to CheckInLike.
            String typeStr = reactionType != null ? reactionType.getValue() : MessageReactionType.CheckInLike.getValue();
            CheckinReactionRequest request = new CheckinReactionRequest(memberId, circleId, typeStr, placeName, null, null, receiverIds);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    Response<Void> result = null;
                    // An IOException leaves result null and is logged the same way as a
                    // non-success response.
                    try {
                        result = Life360Platform.getInterface(MessagingService.this).reactToCheckinMessages(request).execute();
                    } catch (IOException ignored) {
                    }

                    if (result != null && result.isSuccessful()) {
                        Metrics.logEvent(EVENT_MESSAGE_SENT,
                                PROPERTY_MSG_TYPE, MessageTypeProperty.REACTION_CHECKIN.getValue(),
                                PROPERTY_RECIPIENT_COUNT, receiverIds.size());
                    } else {
                        L360Log.logError(TAG, "placeack for reaction to a checkin was unsuccessful");
                    }
                }
            });
        }
    }

    private void scheduleInactivityStop(boolean foreground) {
        // Three cases: inactive stops now; active but unbound arms an alarm 500 ms after the
        // inactivity deadline; bound does nothing, since onUnbind calls this again. Example: last
        // activity at elapsed 1,000,000 ms gives a deadline of 1,300,000 and an alarm at
        // 1,300,500, when ACTION_STOP_WHEN_INACTIVE re-runs this check.
        if (!isActive()) {
            scheduleStop(foreground);
        } else if (!bound) {
            AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
            // set replaces any earlier alarm because createStopIntent returns an equal
            // PendingIntent each time.
            alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, getInactivityDeadline() + 500, createStopIntent());
        }
    }

    private void cancelInactivityStop() {
        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Matches the alarm set above because the PendingIntent has the same component, action and
        // request code 0.
        alarm.cancel(createStopIntent());
    }

    private boolean isActive() {
        // Active means bound, inside the five-minute window since markActive, or with what-0
        // messages still queued on the handler.
        return bound
                || (getInactivityDeadline() > SystemClock.elapsedRealtime())
                || (handler != null && handler.hasMessages(0));
    }

    private long getInactivityDeadline() {
        return lastActiveTime + INACTIVITY_TIMEOUT_MS;
    }

    private void markActive(boolean isActive) {
        // false zeroes lastActiveTime so the deadline lies in the past; only true is passed in the
        // calls here.
        lastActiveTime = isActive ? SystemClock.elapsedRealtime() : 0;
    }

    private PendingIntent createStopIntent() {
        Intent intent = new Intent(this, MessagingService.class);
        intent.setAction(ACTION_STOP_WHEN_INACTIVE);
        // FLAG_UPDATE_CURRENT with the fixed request code 0 keeps a single stop PendingIntent that
        // both set and cancel address.
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private boolean detectClockChange() {
        // elapsedRealtime counts deep sleep while uptimeMillis does not, so their difference grows
        // only while the device sleeps. The first call records the baseline; a later growth of
        // more than one second counts as a wake and reconnects Pubnub. Example: baseline 40,000
        // ms, now 52,000 ms, growth 12,000 > 1,000, so the baseline becomes 52,000 and true is
        // returned.
        long currentOffset = SystemClock.elapsedRealtime() - SystemClock.uptimeMillis();
        if (lastClockOffset == -1) {
            lastClockOffset = currentOffset;
            return false;
        }
        if (currentOffset > lastClockOffset + 1000) {
            // Jump forward in time between elapsedRealtime and uptimeMillis.
            // This can happen when the device awakes from deep sleep.
            lastClockOffset = currentOffset;
            reconnectPubnub();
            return true;
        }
        return false;
    }

    /**
     * This acquires the core connection unless a reconnect is already pending, and sets
     * needsReconnect. The matching release happens
     * later in subscribeListener or in the error callback of mainListener, whichever clears the
     * flag first.
     */
    private void reconnectPubnub() {
        // A second call before the callbacks clear needsReconnect skips the acquire and only
        // resubscribes again, keeping one hold per pending reconnect.
        if (!needsReconnect) {
            connectCore(this);
        }
        needsReconnect = true;
        pubnub.disconnectAndResubscribe();
    }

    //--------------------------------------------------------------------------
    // ACTIVE THREAD
    //--------------------------------------------------------------------------

    public void setActiveThread(String threadId) {
        // Switching threads first clears the old one, which drops its typing list; the new thread
        // gets an empty list so onPresenceChannel has somewhere to record typers, since presence
        // is tracked only for activeThreadId.
        if (!TextUtils.isEmpty(activeThreadId)) {
            clearActiveThread(activeThreadId);
        }
        if (!TextUtils.isEmpty(threadId)) {
            activeThreadId = threadId;
            synchronized (keyboardPresence) {
                if (!keyboardPresence.containsKey(threadId)) {
                    keyboardPresence.put(threadId, new CloneableArrayList<KeyboardPresence>());
                }
            }
        }
    }

    public void clearActiveThread(String threadId) {
        // Clears both the current active thread and the given one. Example: with "A" active,
        // clearActiveThread("B") recurses to clear "A", then removes "B"'s list;
        // clearActiveThread(null) clears "A" and nothing else.
        if (activeThreadId != null && !activeThreadId.equals(threadId)) {
            clearActiveThread(activeThreadId);
        }
        if (!TextUtils.isEmpty(threadId)) {
            synchronized (keyboardPresence) {
                keyboardPresence.remove(threadId);
            }
            activeThreadId = null;
        }
    }

    //--------------------------------------------------------------------------
    // PUBNUB IO LOGIC
    //--------------------------------------------------------------------------
    private enum ChannelType {
        /**
         * Channel kind comes from the name prefix; INVALID covers empty and unmatched names, which
         * the switches ignore.
         */
        THREADS,
        MESSAGES,
        READ_RECEIPTS,
        KEYBOARD_PRESENCE,
        INVALID
    }

    private void fetchAllThreads() {
        // Full REST fetch of every thread; threadsCallback handles the result and falls back to
        // the raw endpoint on a JSON syntax error.
        Life360Platform.getInterface(this).getAllMessageThreads().enqueue(threadsCallback);
    }

    private void fetchMessages(String circleId, String threadId) {
        fetchMessagesInternal(circleId, threadId, null, false);
    }

    public void fetchMessagesBefore(String circleId, String threadId, String earliestMessageId) {
        fetchMessagesInternal(circleId, threadId, earliestMessageId, false);
    }

    private void fetchMessagesInternal(String circleId, String threadId, String earliestMessageId, boolean replaceAll) {
        Preconditions.assertFalse(TextUtils.isEmpty(circleId));
        Preconditions.assertFalse(TextUtils.isEmpty(threadId));
        // Deduplicates fetches per thread through pendingFetches: while a fetch for threadId is
        // pending another is ignored unless replaceAll is set, and the callers here pass false.
        // Each started call acquires the core connection, which its callback releases in
        // onResponse or onFailure. With an earliest message id and no replaceAll the older page
        // goes to ThreadPageCallback; otherwise the newest messages go to ThreadMessagesCallback.
        if (TextUtils.isEmpty(circleId) || TextUtils.isEmpty(threadId)) {
            return;
        }
        synchronized (pendingFetches) {
            boolean alreadyPending = pendingFetches.containsKey(threadId);
            if (!alreadyPending || replaceAll) {
                if (!alreadyPending) {
                    pendingFetches.put(threadId, new ArrayList<Message>());
                }
                boolean hasEarliestMessage = !TextUtils.isEmpty(earliestMessageId);
                Call<Messages> call = hasEarliestMessage
                        ? Life360Platform.getInterface(this).getThreadBefore(circleId, threadId, earliestMessageId)
                        : Life360Platform.getInterface(this).getThread(circleId, threadId);
                getCoreConnection(this).acquire();
                call.enqueue(hasEarliestMessage && !replaceAll
                        ? new ThreadPageCallback(threadId)
                        : new ThreadMessagesCallback(threadId));
            }
        }
    }

    private void catchUpThread(String channel, String threadId) {
        // Catch-up for a threads channel goes through fetchHistory.
        fetchHistory(channel, threadId);
    }

    private final Callback<MessageThreads> threadsCallback = new Callback<MessageThreads>() {

        @Override
        public void onResponse(Call<MessageThreads> call, Response<MessageThreads> response) {
            // Saves each returned thread and, for each circle with at least one changed thread,
            // broadcasts once and raises one in-app notification. An empty or null body is
            // ignored.
            MessageThreads result = response.body();
            if (result != null && result.threads != null && result.threads.size() > 0) {
                HashSet<String> circles = new HashSet<>();
                for (MessageThread thread : result.threads) {
                    if (saveThread(thread)) {
                        circles.add(thread.circleId);
                    }
                }
                for (String circleId : circles) {
                    broadcastMessagingUpdate(circleId);
                    notifyCircleChanged(circleId);
                }
            }
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            L360Log.logError(TAG, "getThreads failed: " + t.toString());
            Life360SilentException.report(t);
            // Only a JSON syntax failure retries through the raw endpoint, which parses threads
            // one by one.
            if (t instanceof JsonSyntaxException) {
                L360Log.logError(TAG, "  use fallback to get threads...");
                Life360Platform.getInterface(MessagingService.this).getAllMessageThreadsRaw().enqueue(rawThreadsCallback);
            }
        }
    };

    private final Callback<ResponseBody> rawThreadsCallback = new Callback<ResponseBody>() {

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            // Parses the raw body with org.json and converts each thread separately, so one
            // malformed thread is logged and skipped rather than losing the whole list. Example:
            // 10 threads with 2 bad ones saves up to 8 and counts 2 errors.
            if (response.isSuccessful()) {
                String s = null;
                try {
                    s = response.body().string();
                } catch (IOException e) {
                    L360Log.logError(TAG, "getRawThreads failed: " + e.toString());
                    return;
                }

                JSONArray jThreads = null;
                try {
                    jThreads = new JSONObject(s).getJSONArray("threads");
                } catch (JSONException e) {
                    L360Log.logError(TAG, "getRawThreads failed: " + e.toString());
                }

                // A body without a "threads" array ends processing after logging.
                if (jThreads == null) {
                    return;
                }

                HashSet<String> circles = new HashSet<>();
                int errorCount = 0;

                for (int i = 0; i < jThreads.length(); i++) {
                    JSONObject jThread;
                    try {
                        jThread = jThreads.getJSONObject(i);
                    } catch (JSONException e) {
                        L360Log.logError(TAG, "Json error on index: " + i);
                        continue;
                    }
                    MessageThread thread;
                    try {
                        thread = Life360Platform.getGson().fromJson(jThread.toString(), MessageThread.class);
                    } catch (JsonSyntaxException e) {
                        L360Log.logError(TAG, "Json Syntax error: " + e.toString());
                        L360Log.logError(TAG, "    " + jThread.toString());
                        errorCount++;
                        continue;
                    }

                    if (saveThread(thread)) {
                        circles.add(thread.circleId);
                    }
                }

                for (String circleId : circles) {
                    broadcastMessagingUpdate(circleId);
                    notifyCircleChanged(circleId);
                }

                String summary = "getRawThreads threads parsed: " + (jThreads.length() - errorCount) + "  Errors: " + errorCount;
            } else {
                L360Log.logError(TAG, "getRawThreads did not get a successful response");
            }
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            L360Log.logError(TAG, "getRawThreads failed: " + t.toString());
            Life360SilentException.report(t);
        }
    };

    private void onThreadUpdate(String channel, final String threadId, final Object message) {
        // Runs on the handler thread: parses the thread from the channel payload, marks its latest
        // message as sent, stores it and notifies the thread's circle. Unlike saveThread it does
        // not fetch older messages.
        handler.postWithCallbacks(new Runnable() {
            @Override
            public void run() {
                MessageThread thread = Life360Platform.getGson().fromJson(message.toString(), MessageThread.class);
                if (thread.message != null) {
                    thread.message.sent = true;
                }
                messageStore.insertThread(thread);
                broadcastMessagingUpdate(thread.circleId);
                notifyCircleChanged(thread.circleId);
            }
        });
    }

    private void fetchHistory(String channel, String threadId) {
        // Times are in seconds. With no sync time yet, or one at least PUBNUB_HISTORY_WINDOW_SEC
        // (2,592,000 s, 30 days) old, the whole thread list is refetched over REST; otherwise
        // Pubnub history is read from five minutes before the last sync. Timetokens count
        // 100-nanosecond units, hence the factor 10,000,000: a lastSyncTime of 1,600,000,000 gives
        // a start of 1,599,999,700 × 10,000,000.
        long minTimestamp = System.currentTimeMillis() / 1000;
        if (lastSyncTime == 0 || lastSyncTime <= minTimestamp - PUBNUB_HISTORY_WINDOW_SEC) {
            fetchAllThreads();
        } else {
            pubnub.history(channel, (lastSyncTime - PUBNUB_HISTORY_PAGE_OVERLAP_SEC) * 10000000L, true, threadsListener);
        }
    }

    private boolean saveThread(MessageThread thread) {
        // Returns whether the store changed. A changed thread with a latest message triggers a
        // fetch of the page before that message, which ThreadPageCallback handles.
        if (thread.message != null) {
            thread.message.sent = true;
        }
        boolean changed = messageStore.insertThread(thread);
        if (changed && thread.message != null) {
            fetchMessagesBefore(thread.circleId, thread.id, thread.message.id);
        }
        return changed;
    }

    private void syncThread(String channel, String threadId) {
        syncMessageHistory(channel, threadId);
    }

    private boolean saveMessage(Gson gson, String threadId, String data) {
        // Messages from a channel are stored against the thread taken from the channel name and
        // marked sent; returns whether the insert changed the store.
        Message message = gson.fromJson(data, Message.class);
        message.threadId = threadId;
        message.sent = true;
        boolean hasPhoto = message.hasValidPhotoData();
        String photoInfo = "saveMessage: hasPhoto? " + (hasPhoto ? message.photo.url : "nope");
        return messageStore.insertMessage(message);
    }

    private void syncReadReceipts(String channel, String threadId) {
        fetchReadReceipts(channel, threadId);
    }

    private void onMessageChannel(String channel, final String threadId, final Object message) {
        // The same payload is parsed three times: for participant names, for the stored message,
        // and for the sender id in the received broadcast. The notification is skipped when the
        // thread is the active one.
        handler.postWithCallbacks(new Runnable() {
            @Override
            public void run() {
                saveUserNames(Life360Platform.getGson(), threadId, message.toString());
                saveMessage(Life360Platform.getGson(), threadId, message.toString());
                broadcastMessageReceived(threadId,
                        Life360Platform.getGson().fromJson(message.toString(), Message.class).senderId);
                broadcastThreadUpdate(threadId);
                onThreadChanged(threadId);
            }
        });
    }

    private void syncMessageHistory(final String channel, final String threadId) {
        // Like fetchHistory, but the start is the later of lastSyncTime and the thread's newest
        // stored message, and an old or missing sync falls back to a REST fetch of that thread.
        // Example: lastSyncTime 0 always takes the REST path, provided the store knows the
        // thread's circle.
        handler.postWithCallbacks(new Runnable() {
            @Override
            public void run() {
                long minTimestamp = System.currentTimeMillis() / 1000;
                long latestTimestamp = Math.max(lastSyncTime, messageStore.getLastMessageCreatedAt(threadId));
                if (lastSyncTime == 0 || latestTimestamp <= minTimestamp - PUBNUB_HISTORY_WINDOW_SEC) {
                    String circleId = messageStore.getCircleIdForThread(threadId);
                    if (!TextUtils.isEmpty(circleId)) {
                        fetchMessages(circleId, threadId);
                    }
                } else {
                    pubnub.history(channel, (latestTimestamp - PUBNUB_HISTORY_PAGE_OVERLAP_SEC) * 10000000L, true, messagesListener);
                }
            }
        });
    }

    private void saveUserNames(Gson gson, String threadId, String data) {
        // Payloads may carry a map of user ids to display names; each entry is written as a
        // participant of the thread. A payload without names is skipped.
        MessageUserMap map = gson.fromJson(data, MessageUserMap.class);
        if (map == null || map.getNames() == null) {
            return;
        }
        for (String userId : map.getNames().keySet()) {
            messageStore.insertParticipant(messageStore.getWritableDatabase(), threadId, userId, map.getNames().get(userId).getName());
        }
    }

    private void fetchReadReceipts(final String channel, final String threadId) {
        // Starts from the later of lastSyncTime and the newest stored receipt; when both are 0 it
        // calls the history overload that takes PUBNUB_HISTORY_WINDOW_SEC in place of a start
        // timetoken.
        handler.post(new Runnable() {
            @Override
            public void run() {
                long latestTimestamp = Math.max(lastSyncTime, messageStore.getLastReceiptTimestamp(threadId));
                if (latestTimestamp > 0) {
                    pubnub.history(channel, latestTimestamp * 10000000L, true, readReceiptsListener);
                } else {
                    pubnub.history(channel, PUBNUB_HISTORY_WINDOW_SEC, readReceiptsListener);
                }
            }
        });
    }

    private void onReadReceiptChannel(String channel, final String threadId, final Object message) {
        // Receipts whose userId equals the value from UserManager's initialize(), the local user
        // id used throughout, are dropped; others are stored and the thread is rebroadcast.
        handler.post(new Runnable() {
            @Override
            public void run() {
                MessageReadReceipt receipt = Life360Platform.getGson().fromJson(message.toString(), MessageReadReceipt.class);
                if (!UserManager.getInstance(MessagingService.this).initialize().equals(receipt.userId)) {
                    messageStore.insertReadReceipt(receipt);
                    broadcastThreadUpdate(threadId);
                }
            }
        });
    }

    private void onPresenceChannel(String channel, final String threadId, final Object message) {
        // Runs directly in the listener callback, not on the handler, so keyboardPresence is
        // guarded by its own lock here and in the timer task. Only the active thread is tracked
        // and the local user's own presence is ignored.
        if (!threadId.equals(activeThreadId)) {
            return;
        }

        final KeyboardPresence presence = Life360Platform.getGson().fromJson(message.toString(), KeyboardPresence.class);
        if (UserManager.getInstance(this).initialize().equals(presence.userId)) {
            // Ignore messages from myself
            return;
        }
        synchronized (keyboardPresence) {
            ArrayList<KeyboardPresence> usersTyping = keyboardPresence.get(threadId);
            Preconditions.assertNotNull(usersTyping);
            // A missing list for the thread drops the update.
            if (usersTyping == null) {
                return;
            }
            boolean changed = false;
            // Replaces the sender's earlier entry and cancels its timeout; the break right after
            // remove keeps the loop from touching the list's iterator again.
            for (KeyboardPresence oldPresence : usersTyping) {
                if (presence.userId.equals(oldPresence.userId)) {
                    usersTyping.remove(oldPresence);
                    if (oldPresence.timeoutTask != null) {
                        oldPresence.timeoutTask.cancel();
                    }
                    // changed holds the sender's previous typing state, false for a new sender, so
                    // a broadcast goes out only when the state flips. Example: a new sender with
                    // typing false stays silent; typing true broadcasts.
                    changed = oldPresence.typing;
                    break;
                }
            }
            usersTyping.add(presence);
            if (changed != presence.typing) {
                broadcastTyping(threadId);
            }

            // The sender's own timeout, in seconds, ends typing if no update follows;
            // sendKeyboardPresence sends 7, giving a 7,000 ms timer. The entry stays in the list
            // with typing false.
            if (presence.typing) {
                presence.timeoutTask = new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (keyboardPresence) {
                            presence.typing = false;
                        }
                        broadcastTyping(threadId);
                    }
                };
                timer.schedule(presence.timeoutTask, presence.timeout * 1000);
            }
        }
    }

    public ArrayList<KeyboardPresence> getTypingUsers(String threadId) {
        // Returns a deep copy so callers cannot change the shared list, or null when nothing is
        // recorded; the copy can include users whose typing has timed out.
        synchronized (keyboardPresence) {
            CloneableArrayList<KeyboardPresence> usersTyping = keyboardPresence.get(threadId);
            return (usersTyping != null && usersTyping.size() > 0) ? usersTyping.deepCopy() : null;
        }
    }

    //--------------------------------------------------------------------------
    // NOTIFICATIONS AND BROADCASTS
    //--------------------------------------------------------------------------

    private void onThreadChanged(String threadId) {
        notifyIfNotActive(threadId, true);
    }

    private void notifyIfNotActive(String threadId, boolean delayIfRecent) {
        // The active thread gets no notification. A thread whose circle cannot be found is logged
        // and reported instead.
        if (!TextUtils.isEmpty(threadId) && !threadId.equals(activeThreadId)) {
            String circleId = getCircleIdForThread(threadId);
            if (!TextUtils.isEmpty(circleId)) {
                notifyCircleChanged(circleId);
            } else {
                String errorMessage = "notifyIfNotActiveThread is unable to retrieve CircleId for ThreadId: " +
                        threadId;
                L360Log.logError(TAG, errorMessage);
                Life360SilentException.report(new Throwable(errorMessage));
            }
        }
    }

    private void notifyCircleChanged(String circleId) {
        sendCircleNotification(circleId, true);
    }

    private void sendCircleNotification(final String circleId, boolean delayIfRecent) {
        // Throttles notifications to one per circle per NOTIFY_THROTTLE_MS. A call inside the
        // window reschedules once, 300 ms after the window ends, with delayIfRecent false so the
        // retry is dropped rather than postponed again if another notification went out meanwhile.
        // Example: last at 10,000 ms and now 12,000 gives a delay of 10,000 + 5,000 − 12,000 + 300
        // = 3,300 ms.
        if (TextUtils.isEmpty(circleId)) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        synchronized (lastNotifyTimes) {
            Long lastNotify = lastNotifyTimes.get(circleId);
            if (lastNotify != null && lastNotify + NOTIFY_THROTTLE_MS > now) {
                if (delayIfRecent) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendCircleNotification(circleId, false);
                        }
                    }, lastNotify + NOTIFY_THROTTLE_MS - now + 300);
                }
            } else {
                lastNotifyTimes.put(circleId, now);
                // The payload names the circle and a fixed type string for NotificationHelper; the
                // latest push text is passed along too.
                JSONObject json = new JSONObject();
                try {
                    json.put("circle_id", circleId);
                    json.put("type", "fc");
                } catch (JSONException ignored) {
                }

                pendingNotification = NotificationHelper.showInAppMessage(this, circleId, json.toString(), pushMessage,
                        new L360Notification.Callback() {
                        });
            }
        }
    }

    private void broadcastMessagingUpdate(String circleId) {
        // Local broadcasts reach only receivers in this app process.
        if (!TextUtils.isEmpty(circleId)) {
            Intent intent = ActionIntentFactory.createIntent(this, ACTION_MESSAGING_UPDATE);
            intent.putExtra(EXTRA_MESSAGE_CIRCLE_ID, circleId);
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
        }
    }

    private void broadcastMessageReceived(String threadId, String senderId) {
        Intent intent = ActionIntentFactory.createIntent(this, ACTION_MESSAGE_RECEIVED);
        intent.putExtra(EXTRA_THREAD_ID, threadId);
        intent.putExtra(EXTRA_SENDER_ID, senderId);
        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
    }

    private void broadcastThreadUpdate(final String threadId) {
        // Sends a thread update, then on the app executor looks up the thread's circle and
        // broadcasts a circle update, keeping that store query off the caller's thread.
        if (!TextUtils.isEmpty(threadId)) {
            Intent intent = ActionIntentFactory.createIntent(this, ACTION_MESSAGING_UPDATE);
            intent.putExtra(EXTRA_THREAD_ID, threadId);
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
            Life360Application.getExecutor().execute(() -> refreshThreadCircle(threadId));
        }
    }

    private void refreshThreadCircle(String threadId) {
        broadcastMessagingUpdate(messageStore.getCircleIdForThread(threadId));
    }

    private void broadcastTyping(String threadId) {
        if (!TextUtils.isEmpty(threadId)) {
            Intent intent = ActionIntentFactory.createIntent(this, ACTION_MESSAGING_KEYBOARD_PRESENCE_UPDATE);
            intent.putExtra(EXTRA_THREAD_ID, threadId);
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
        }
    }

    private void broadcastPhotoUploadResult(String threadId, String photoUrl) {
        if (!TextUtils.isEmpty(threadId)) {
            Intent intent = ActionIntentFactory.createIntent(this, ACTION_PHOTO_UPLOAD_RESULT);
            intent.putExtra(EXTRA_THREAD_ID, threadId);
            intent.putExtra(EXTRA_PHOTO_ID, photoUrl);
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
        }
    }

    //--------------------------------------------------------------------------
    // MESSAGE AND PHOTO SENDING
    //--------------------------------------------------------------------------
    public boolean isPhotoPending(Uri uri) {
        // A uri stays pending from sendPhoto until its background upload finishes, whatever the
        // result.
        synchronized (photoUploads) {
            return photoUploads.contains(uri);
        }
    }

    public void sendPhoto(final String circleId, final String threadId, final CloneableHashMap<String, Participant> recipients,
                          final Uri uri, final String message, final MessageTypeProperty property, final boolean toCircle) {
        // Holds the core connection for the whole background upload; the uri is added to
        // photoUploads before the job is queued so isPhotoPending is true at once.
        Preconditions.assertNotNull(message);
        connectCore(this);
        synchronized (photoUploads) {
            photoUploads.add(uri);
        }
        Life360Application.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                createPhotoMessage(circleId, threadId, recipients, uri, message, property, toCircle);
                synchronized (photoUploads) {
                    photoUploads.remove(uri);
                }
                releaseCore(MessagingService.this);
            }
        });
    }

    public void sendText(final String circleId, final String threadId, final CloneableHashMap<String, Participant> recipients,
                         final String message, final MessageTypeProperty property, final boolean toCircle) {
        // Sends on the app executor and holds the core connection until createTextMessage returns.
        connectCore(this);
        Life360Application.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                createTextMessage(circleId, threadId, recipients, message, property, toCircle);
                releaseCore(MessagingService.this);
            }
        });
    }

    /**
     * Sends the text to the whole circle in a new thread; the listener intent, when given, is sent
     * once the send has ended.
     */
    private void sendCircleText(final String circleId, final String message, final PendingIntent listener) {
        connectCore(this);
        Life360Application.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                createTextMessage(circleId, null, new CloneableHashMap<String, Participant>(), message,
                        MessageTypeProperty.TEXT, true);
                if (listener != null) {
                    try {
                        listener.send();
                    } catch (PendingIntent.CanceledException e) {
                        // the screen that waited for it is gone
                    }
                }
                releaseCore(MessagingService.this);
            }
        });
    }

    public Message createPhotoMessage(String circleId, String threadId, CloneableHashMap<String, Participant> recipients,
                                      Uri uri, String message, MessageTypeProperty property, boolean toCircle) {
        // Builds the message, loads the photo and scales it to at most PHOTO_TARGET_SIZE_IN_PX on
        // each side, saves it as a JPEG under the cache dir, uploads it and then sends the
        // message. For an existing thread the message is stored with its local path first, so the
        // thread shows it during the upload. It blocks on network calls; sendPhoto runs it on the
        // app executor.
        final Message m = new Message();
        m.id = UUID.randomUUID().toString();
        m.clientId = m.id;
        m.type = Message.Type.TEXT;
        m.senderId = UserManager.getInstance(this).initialize();
        m.threadId = threadId;
        // getThreadTimestamp keeps the new message from sorting before the thread's newest stored
        // one.
        m.timestamp = getThreadTimestamp(threadId);
        m.read = true;
        m.intentions = new ArrayList<>();
        m.intentions.add(Message.Intention.IMG);
        m.text = message;
        m.typeProperty = property.getValue();

        Bitmap bitmap = null;
        try {
            // The same uri is opened twice because decodeSampledBitmap takes two input streams.
            bitmap = BitmapFiles.decodeSampledBitmap(
                    getContentResolver().openInputStream(uri),
                    getContentResolver().openInputStream(uri), PHOTO_TARGET_SIZE_IN_PX);
        } catch (FileNotFoundException e) {
            L360Log.logError(TAG, "Unable to load file from uri: " + uri);
        }

        boolean photoSuccess = false;
        boolean success = false;

        File file = null;
        if (bitmap != null) {
            // fix for rotation
            bitmap = ImageUtils.applyExifRotation(this, bitmap, uri);
            int bWidth = bitmap.getWidth();
            int bHeight = bitmap.getHeight();
            // resize if needed
            if (bWidth > PHOTO_TARGET_SIZE_IN_PX || bHeight > PHOTO_TARGET_SIZE_IN_PX) {
                // scaleToLimit returns the new width and height in that order.
                int[] scales = PhotoMessaging.scaleToLimit(bWidth, bHeight);
                String resizeInfo = "!Image too big: " + bWidth + ", " + bHeight + "  resize to: " + scales[0] + ", " + scales[1];
                bitmap = Bitmap.createScaledBitmap(bitmap, scales[0], scales[1], false);
            }
            // Width and height are read again after rotation and any scaling, so the stored
            // dimensions match the saved file.
            bWidth = bitmap.getWidth();
            bHeight = bitmap.getHeight();

            Uri photoUri = null;
            boolean newThread = TextUtils.isEmpty(threadId);
            // The storage key is circleId/threadId/uuid.jpg for an existing thread, or
            // circleId/uuid.jpg for a new one; the local file uses the same path under the cache
            // dir.
            StringBuffer key = new StringBuffer();
            key.append(circleId);
            if (!newThread) {
                key.append("/").append(threadId);
            }
            key.append("/").append(UUID.randomUUID().toString()).append(".jpg");

            // Save photo locally and add db message
            String filePath = getCacheDir().getPath() + "/" + key;
            String keyInfo = "Photo: generated key = " + key.toString();
            file = new File(filePath);
            file.getParentFile().mkdirs();
            try {
                photoUri = BitmapFiles.saveBitmapAsJpeg(bitmap, file);
                String writtenInfo = "Photo: local file written: " + photoUri.getPath();
            } catch (IOException e) {
                L360Log.logError(TAG, "Failed to write Bitmap: " + e.toString());
                // A write failure marks the message failed; photoUri stays null, so the check
                // below skips the upload.
                markMessageFailed(m);
                broadcastPhotoUploadResult(threadId, m.photo != null ? m.photo.url : null);
            }

            String dimensionInfo = "Loaded bitmap dimensions: " + bWidth + ", " + bHeight;
            if (bWidth <= 0 || bHeight <= 0 || photoUri == null) {
                L360Log.logError(TAG, "Target width or height is 0");
            } else {
                // Store local photo path in the DB insert with unsent status
                Picasso.get().load(photoUri).stableKey(photoUri.getPath()).fetch();
                m.photo = Message.Photo.create(photoUri.getPath(), bWidth, bHeight);

                // A new thread has no id yet, so its message is stored only after the server
                // returns one in sendPhotoMessage.
                if (!newThread) {
                    messageStore.insertMessage(m);
                    broadcastThreadUpdate(threadId);
                }
                // Save photo to S3
                photoSuccess = PhotoMessaging.putPhoto(key.toString(), file);
                if (!photoSuccess) {
                    L360Log.logError(TAG, "Photo: Saving photo to s3 failed " + file.toString());
                    markMessageFailed(m);
                    broadcastPhotoUploadResult(threadId, m.photo.url);
                } else {
                    String uploadInfo = "Photo: Successfully uploaded photo: " + file.toString();
                    // On success the photo URL switches from the local path to PHOTO_BASE_URL plus
                    // the key before sending.
                    m.photo = Message.Photo.create(PHOTO_BASE_URL + key, bWidth, bHeight);
                    Message sent = sendPhotoMessage(circleId, threadId, m, recipients, toCircle);
                    success = sent.sent && !sent.failedToSend ? true : false;
                }
            }
        } else {
            L360Log.logError(TAG, "!Failed to load photo");
        }
        // The local copy is deleted only after a successful upload; a failed upload keeps it for
        // resendPhoto.
        if (photoSuccess && file != null) {
            String deleteInfo = "File deleted? " + String.valueOf(file.delete());
        }
        // The metric counts a send as successful only when the message was sent and not marked
        // failed.
        if (!success) {
            Metrics.logEvent(EVENT_MESSAGE_FAIL, "type", property.getValue());
        } else {
            Metrics.logEvent(EVENT_MESSAGE_SENT,
                    PROPERTY_MSG_TYPE, property.getValue(),
                    PROPERTY_RECIPIENT_COUNT, recipients.size());
        }
        return m;
    }

    private Message sendPhotoMessage(String circleId, String threadId, Message m, CloneableHashMap<String, Participant> recipients,
                                     boolean toCircle) {
        // Posts the message to the REST API and resolves its thread. For an existing thread the
        // message is stored again, now with its uploaded URL. The recipient list is the circle id
        // alone when toCircle is set, otherwise the participant ids. A new thread takes its id
        // from the response's "threadId" field and is stored with the recipients as names;
        // failures mark the message failed.
        Preconditions.assertNotNull(m.photo);
        Preconditions.assertNotNull(m.photo.url);
        Preconditions.assertTrue(m.photo.width > 0);
        Preconditions.assertTrue(m.photo.height > 0);

        boolean newThread = TextUtils.isEmpty(threadId);
        if (!newThread) {
            messageStore.insertMessage(m);
            broadcastThreadUpdate(threadId);
        }
        JSONArray recipientJson = new JSONArray();
        if (toCircle) {
            recipientJson.put(circleId);
        } else {
            for (String to : recipients.keySet()) {
                recipientJson.put(to);
            }
        }

        Call<ResponseBody> call = Life360Platform.getInterface(this).sendMessageWithPhoto(
                circleId,
                recipientJson.toString(),
                m.text,
                m.id,
                m.photo.url, m.photo.width, m.photo.height);

        Response<ResponseBody> response = null;

        try {
            response = call.execute();
        } catch (IOException e) {
            markMessageFailed(m);
        }

        if (response != null && response.isSuccessful()) {
            String resultThreadId = null;
            if (newThread) {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    resultThreadId = object.getString("threadId");
                } catch (IOException | JSONException e) {
                    markMessageFailed(m);
                }
                if (resultThreadId != null) {
                    MessageThread thread = new MessageThread();
                    thread.id = resultThreadId;
                    thread.circleId = circleId;
                    thread.names = recipients;
                    messageStore.insertThread(thread);
                    m.threadId = resultThreadId;
                    m.sent = true;
                    messageStore.insertOrUpdateMessage(m);
                    String savedInfo = "Saved message in a new thread: " + resultThreadId;
                } else {
                    markMessageFailed(m);
                }
                broadcastPhotoUploadResult(resultThreadId, m.photo.url);
            } else {
                String savedInfo = "Saved message in thread: " + threadId;
                m.sent = true;
                broadcastPhotoUploadResult(threadId, m.photo.url);
            }
        } else {
            markMessageFailed(m);
            broadcastPhotoUploadResult(null, m.photo.url);
        }
        return m;
    }

    public Message createTextMessage(String circleId, String threadId, CloneableHashMap<String, Participant> recipients,
                                     String message, MessageTypeProperty property, boolean toCircle) {
        // Same flow as the photo send without the upload: the message is stored at once for an
        // existing thread, then posted synchronously. A new thread takes its id from the response
        // and is stored locally along with the message. Any failure, including an unreadable
        // response body, marks the message failed.
        final Message m = new Message();
        m.id = UUID.randomUUID().toString();
        m.clientId = m.id;
        m.type = Message.Type.TEXT;
        m.senderId = UserManager.getInstance(this).initialize();
        m.threadId = threadId;
        m.text = message;
        m.timestamp = getThreadTimestamp(threadId);
        m.read = true;
        m.typeProperty = property.getValue();

        boolean newThread = TextUtils.isEmpty(threadId);
        if (!newThread) {
            messageStore.insertMessage(m);
            broadcastThreadUpdate(threadId);
        }
        JSONArray recipientJson = new JSONArray();
        if (toCircle) {
            recipientJson.put(circleId);
        } else {
            for (String to : recipients.keySet()) {
                recipientJson.put(to);
            }
        }
        Call<ResponseBody> call = Life360Platform.getInterface(this).sendMessage(circleId, recipientJson.toString(), m.text, m.id);
        try {
            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful()) {
                m.sent = true;
                if (newThread) {
                    JSONObject json = new JSONObject(response.body().string());
                    String resultThreadId = json.getString("threadId");
                    MessageThread thread = new MessageThread();
                    thread.id = resultThreadId;
                    thread.circleId = circleId;
                    thread.names = recipients;
                    messageStore.insertThread(thread);
                    m.threadId = resultThreadId;
                    messageStore.insertOrUpdateMessage(m);
                } else if (response.body() != null) {
                    // The body is closed here because only the new-thread path reads it.
                    response.body().close();
                }
            } else {
                markMessageFailed(m);
            }
        } catch (IOException | JSONException e) {
            markMessageFailed(m);
        }
        if (!m.sent || m.failedToSend) {
            Metrics.logEvent(EVENT_MESSAGE_FAIL, "type", property.getValue());
        } else {
            // The recipient count is the JSON list length, so a circle-wide send counts as 1.
            Metrics.logEvent(EVENT_MESSAGE_SENT,
                    PROPERTY_MSG_TYPE, property.getValue(),
                    PROPERTY_RECIPIENT_COUNT, recipientJson.length());
        }
        return m;
    }

    /**
     * Sends a failed message again, as a photo when it holds photo data, otherwise as text.
     */
    public void resendMessage(String circleId, CloneableHashMap<String, Participant> recipients, Message original,
                              boolean toCircle) {
        if (original.hasValidPhotoData()) {
            resendPhoto(circleId, recipients, original, toCircle);
        } else {
            resendText(circleId, recipients, original, toCircle);
        }
    }

    public void resendPhoto(final String circleId, final CloneableHashMap<String, Participant> recipients, final Message original,
                            final boolean toCircle) {
        // Runs on the app executor with the core connection held. A url that does not start with
        // "https" is a local file still to upload; one that does was uploaded before and is only
        // resent.
        Preconditions.assertNotNull(original.photo);
        Preconditions.assertNotNull(original.photo.url);
        Preconditions.assertTrue(original.photo.width > 0);
        Preconditions.assertTrue(original.photo.height > 0);
        connectCore(this);

        Life360Application.getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                // Works on a copy, so original keeps its typeProperty for the metric.
                Message m = new Message(original);
                String filePath = m.photo.url;
                boolean photoSuccess = false;
                boolean success = false;
                File file = new File(filePath);
                // If the local file is gone the message is stored again without its photo, when it
                // has a thread, and the resend ends.
                if (!filePath.startsWith("https") && (!file.exists() || !file.isFile())) {
                    L360Log.logError(TAG, "The file no longer exists");
                    Message fallback = new Message(m);
                    fallback.photo = null;
                    if (!TextUtils.isEmpty(fallback.threadId)) {
                        messageStore.insertMessage(fallback);
                        broadcastPhotoUploadResult(m.threadId, m.photo.url);
                    }
                    releaseCore(MessagingService.this);
                    return;
                }
                // The upload key is only the file's name, not the circle and thread path that
                // createPhotoMessage used.
                String key = file.getName();
                boolean keyExists = !filePath.startsWith("https");
                if (keyExists) {
                    // Save photo to S3
                    String saveInfo = "Resend photo: save to S3... " + file.toString();
                    photoSuccess = PhotoMessaging.putPhoto(key.toString(), file);
                    if (photoSuccess) {
                        String deleteInfo = "File deleted? " + String.valueOf(file.delete());
                    }
                } else {
                    photoSuccess = true;
                    String saveInfo = "Resend photo: already saved to S3" + file.toString();
                }
                if (!photoSuccess) {
                    L360Log.logError(TAG, "Photo: Saving photo to s3 failed " + file.toString());
                    markMessageFailed(m);
                    broadcastPhotoUploadResult(m.threadId, m.photo.url);
                } else {
                    String uploadInfo = "Photo: Successfully uploaded photo: " + file.toString();
                    // The resent photo points at PHOTO_BASE_URL plus the file name when it was
                    // just uploaded, or keeps its earlier https URL.
                    m.photo = Message.Photo.create(keyExists ? PHOTO_BASE_URL + key : filePath, m.photo.width, m.photo.height);
                    m = sendPhotoMessage(circleId, m.threadId, m, recipients,
                            toCircle);
                }
                success = m.sent && !m.failedToSend ? true : false;
                if (!success) {
                    Metrics.logEvent(EVENT_MESSAGE_FAIL, "type", original.typeProperty);
                } else {
                    Metrics.logEvent(EVENT_MESSAGE_SENT,
                            PROPERTY_MSG_TYPE, original.typeProperty,
                            PROPERTY_RECIPIENT_COUNT, recipients.size());
                }
                releaseCore(MessagingService.this);
            }
        });
    }

    public void resendText(final String circleId, final HashMap<String, Participant> recipients, final Message original,
                           final boolean toCircle) {
        // Updates the original message in place: clears its failed flag, stores it with a fresh
        // timestamp and resends it with the same id. A failure marks it failed again.
        connectCore(this);
        Life360Application.getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                original.failedToSend = false;
                // getThreadTimestamp places the resent message at or after the thread's newest
                // one.
                original.timestamp = getThreadTimestamp(original.threadId);
                messageStore.updateMessage(original);
                final String threadId = original.threadId;
                broadcastThreadUpdate(threadId);

                JSONArray recipientJson = new JSONArray();
                if (toCircle) {
                    recipientJson.put(circleId);
                } else {
                    for (String to : recipients.keySet()) {
                        recipientJson.put(to);
                    }
                }
                Call<ResponseBody> call = Life360Platform.getInterface(MessagingService.this).sendMessage(circleId, recipientJson.toString(), original.text, original.id);
                boolean success = false;
                try {
                    Response<ResponseBody> response = call.execute();
                    if (response.isSuccessful()) {
                        success = true;
                    } else {
                        markMessageFailed(original);
                    }
                } catch (IOException e) {
                    markMessageFailed(original);
                }
                if (!success) {
                    Metrics.logEvent(EVENT_MESSAGE_FAIL, "type", original.typeProperty);
                } else {
                    Metrics.logEvent(EVENT_MESSAGE_SENT,
                            PROPERTY_MSG_TYPE, original.typeProperty,
                            PROPERTY_RECIPIENT_COUNT, recipients.size());
                }
                releaseCore(MessagingService.this);
            }
        });
    }

    private void markMessageFailed(Message m) {
        // Writes to the store, and the assertion rejects the main thread; the flag is persisted
        // and the thread rebroadcast.
        Preconditions.assertFalse(AppUtils.isMainThread());
        m.failedToSend = true;
        messageStore.updateMessage(m);
        broadcastThreadUpdate(m.threadId);
    }

    //--------------------------------------------------------------------------
    // OUTBOUND PUBNUB MESSAGES
    //--------------------------------------------------------------------------
    public void sendReadReceipt(String threadId, String messageId) {
        // Publishes the receipt on the thread's read-receipts channel with a timestamp in seconds;
        // a JSON conversion failure sends nothing.
        MessageReadReceipt receipt = new MessageReadReceipt();
        receipt.timestamp = System.currentTimeMillis() / 1000;
        receipt.userId = UserManager.getInstance(this).initialize();
        receipt.messageId = messageId;
        try {
            pubnub.publish(CHANNEL_PREFIX_READ_RECEIPTS_ + threadId,
                    new JSONObject(new Gson().toJson(receipt)), noopListener);
        } catch (JSONException ignored) {
        }
    }

    public void sendKeyboardPresence(String threadId, boolean typing) {
        // Sends the typing state with PRESENCE_TIMEOUT_SECS, which receivers use as the timeout in
        // onPresenceChannel.
        KeyboardPresence presence = new KeyboardPresence();
        presence.userId = UserManager.getInstance(this).initialize();
        presence.typing = typing;
        presence.timeout = PRESENCE_TIMEOUT_SECS;
        try {
            pubnub.publish(CHANNEL_PREFIX_KEYBOARD_PRESENCE_ + threadId,
                    new JSONObject(new Gson().toJson(presence)), noopListener);
        } catch (JSONException ignored) {
        }
    }

    public void deleteMessage2(final String threadId, final String messageId) {
        // Deletes locally and broadcasts first, then tells the server; a server failure is ignored
        // and the local delete stays.
        handler.postWithCallbacks(new Runnable() {
            @Override
            public void run() {
                messageStore.deleteMessage(messageId);
                broadcastThreadUpdate(threadId);
                String circleId = getCircleIdForThread(threadId);
                if (!TextUtils.isEmpty(circleId)) {
                    Call<Void> call = Life360Platform.getInterface(MessagingService.this).deleteMessage(circleId, threadId, messageId);
                    try {
                        call.execute();
                    } catch (IOException e) {
                        // don't care if it fails
                    }
                } else {
                    String errorMessage = "Error in deleting message, because circleId for thread could not be found. threadId: " +
                            threadId;
                    Life360SilentException.report(new Throwable(errorMessage));
                }
            }
        });
    }

    public void deleteMessageWithPhoto(final String threadId, final String messageId, Message failed) {
        // Evicts the photo from Picasso's cache by its URL before deleting.
        if (failed.hasValidPhotoData()) {
            Picasso.get().invalidate(failed.photo.url);
        }
        deleteMessage2(threadId, messageId);
    }

    public void deleteThread2(final String threadId) {
        // Clears the thread's messages locally, then asks the server to delete the thread; network
        // errors are ignored.
        handler.postWithCallbacks(new Runnable() {
            @Override
            public void run() {
                messageStore.deleteThreadMessages(threadId);
                broadcastThreadUpdate(threadId);
                String circleId = getCircleIdForThread(threadId);
                if (!TextUtils.isEmpty(circleId)) {
                    Call<Void> call = Life360Platform.getInterface(MessagingService.this).deleteThread(circleId, threadId);
                    try {
                        call.execute();
                    } catch (IOException e) {
                        // don't care if it fails
                    }
                } else {
                    String errorMessage = "Error in deleting message thread, because circleId for thread could not be found. threadId: " +
                            threadId;
                    Life360SilentException.report(new Throwable(errorMessage));
                }
            }
        });
    }

    public void markMessageRead(String threadId, String messageId, String circleId) {
        Preconditions.assertNotEmpty(threadId);
        Preconditions.assertNotEmpty(messageId);
        if (TextUtils.isEmpty(threadId) || TextUtils.isEmpty(messageId)) {
            return;
        }
        // The metric sends the caller's circleId as the sender id, while the server call uses the
        // circle looked up for the thread.
        handler.postWithCallbacks(new Runnable() {
            @Override
            public void run() {
                messageStore.markThreadRead(threadId);
                Metrics.logEvent(EVENT_MESSAGE_SEEN,
                        METRIC_THREAD_ID, threadId,
                        METRIC_MESSAGE_ID, messageId,
                        METRIC_SENDER_ID, circleId);
                String circleId = getCircleIdForThread(threadId);
                if (!TextUtils.isEmpty(circleId)) {
                    Call<Void> call = Life360Platform.getInterface(MessagingService.this).markMessageAsRead(circleId, threadId, messageId);
                    try {
                        call.execute();
                    } catch (IOException e) {
                        // don't care if it fails
                    }
                } else {
                    String errorMessage = "Error in marking read receipt, because circleId for thread could not be found. threadId: " +
                            threadId;
                    Life360SilentException.report(new Throwable(errorMessage));
                }
            }
        });
    }

    public void clearMessageStore() {
        // Trims old messages on the handler thread; onUnbind calls this when clients have unbound.
        handler.post(new Runnable() {
            @Override
            public void run() {
                messageStore.trimOldMessages();
            }
        });
    }

    public void shutdown() {
        // Runs on logout: stops Pubnub, clears all stored messages and stops the service.
        // onDestroy later calls unsubscribeAll and shutdown on the same client.
        if (pubnub != null) {
            pubnub.shutdown();
        }
        if (messageStore != null) {
            messageStore.clearAll();
        }
        stopSelf();
    }

    //--------------------------------------------------------------------------
    // UTILITIES
    //--------------------------------------------------------------------------
    public static class StartUpReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Restarts messaging after boot or an app update; other actions are ignored.
            String action = intent != null ? intent.getAction() : null;
            if (!TextUtils.isEmpty(action) && (action.equals(Intent.ACTION_BOOT_COMPLETED)
                    || action.equals(Intent.ACTION_MY_PACKAGE_REPLACED))) {
                MessagingService.start(context);
            }
        }
    }

    private class ThreadMessagesCallback implements Callback<Messages> {

        private String threadId;

        public ThreadMessagesCallback(String threadId) {
            this.threadId = threadId;
        }

        @Override
        public void onResponse(Call<Messages> call, Response<Messages> response) {
            // Handles the newest page of a thread on the handler thread. The core connection is
            // released right after posting, while pendingFetches is cleared only when the posted
            // job runs, so no second fetch for the thread starts while the page is being stored.
            MessagingService.this.handler.postWithCallbacks(new Runnable() {
                @Override
                public void run() {
                    Messages messages = response.body();
                    boolean success = false;
                    boolean changed = false;
                    // An empty page changes nothing but still clears the pending entry below.
                    if (messages != null && messages.messages != null && messages.messages.size() > 0) {
                        success = true;
                        for (Message message : messages.messages) {
                            message.sent = true;
                            boolean messageInserted = messageStore.insertMessage(message);
                            changed = changed || messageInserted;
                            success = success && messageInserted;
                        }
                        // Only when every message was newly inserted are stored messages before
                        // the last list entry's timestamp deleted; a partial insert keeps the
                        // older rows.
                        if (success) {
                            messageStore.deleteMessagesBefore(threadId,
                                    messages.messages.get(messages.messages.size() - 1).timestamp);
                        }
                        if (changed) {
                            broadcastThreadUpdate(threadId);
                            onThreadChanged(threadId);
                        }
                    }
                    synchronized (pendingFetches) {
                        pendingFetches.remove(threadId);
                    }
                }
            });
            releaseCore(MessagingService.this);
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            synchronized (pendingFetches) {
                pendingFetches.remove(threadId);
            }
            releaseCore(MessagingService.this);
        }
    }

    private class ThreadPageCallback implements Callback<Messages> {

        private String threadId;

        public ThreadPageCallback(String threadId) {
            this.threadId = threadId;
        }

        @Override
        public void onResponse(Call<Messages> call, Response<Messages> response) {
            // Handles an older page. An empty page, or one with nothing new, marks the thread's
            // first message in the store; new rows rebroadcast the thread and may notify.
            MessagingService.this.handler.postWithCallbacks(new Runnable() {
                @Override
                public void run() {
                    Messages messages = response.body();
                    boolean changed = false;
                    boolean hasThread = (messages != null && messages.messages != null && messages.messages.size() > 0);
                    if (hasThread) {
                        for (Message message : messages.messages) {
                            message.sent = true;
                            boolean messageInserted = messageStore.insertMessage(message);
                            changed = changed || messageInserted;
                        }
                    }
                    if (!hasThread || !changed) {
                        messageStore.markFirstMessage(threadId);
                        broadcastThreadUpdate(threadId);
                    }
                    if (changed) {
                        broadcastThreadUpdate(threadId);
                        onThreadChanged(threadId);
                    }
                    synchronized (pendingFetches) {
                        pendingFetches.remove(threadId);
                    }
                }
            });
            releaseCore(MessagingService.this);
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            synchronized (pendingFetches) {
                pendingFetches.remove(threadId);
            }
            releaseCore(MessagingService.this);
        }
    }

    private String getCircleChannel() {
        // Channel group name: the circle prefix followed by the local user id.
        return CHANNEL_PREFIX_CIRCLE + UserManager.getInstance(this).initialize();
    }

    private ChannelType getChannelType(String channel) {
        if (!TextUtils.isEmpty(channel)) {
            if (channel.startsWith(CHANNEL_PREFIX_NOTIFY_THREADS_)) {
                return ChannelType.THREADS;
            } else if (channel.startsWith(CHANNEL_PREFIX_MESSAGES_)) {
                return ChannelType.MESSAGES;
            } else if (channel.startsWith(CHANNEL_PREFIX_READ_RECEIPTS_)) {
                return ChannelType.READ_RECEIPTS;
            } else if (channel.startsWith(CHANNEL_PREFIX_KEYBOARD_PRESENCE_)) {
                return ChannelType.KEYBOARD_PRESENCE;
            }
        }
        return ChannelType.INVALID;
    }

    private String getChannelId(String channel) {
        if (!TextUtils.isEmpty(channel)) {
            // Returns the text after the last delimiter, or null when there is none or nothing
            // follows it. Example: "message|t1" gives "t1"; "message|" gives null.
            int idx = channel.lastIndexOf(CHANNEL_DELIMITER);
            if (idx != -1 && ++idx < channel.length()) {
                return channel.substring(idx);
            }
        }
        return null;
    }

    private String getCircleIdForThread(String threadId) {
        // Caches the circle per thread; a null lookup is cached as well, so later calls return
        // null without asking the store again. Must run off the main thread.
        Preconditions.assertFalse(AppUtils.isMainThread());
        synchronized (threadCircleIds) {
            if (!threadCircleIds.containsKey(threadId)) {
                threadCircleIds.put(threadId, messageStore.getCircleIdForThread(threadId));
            }
            return threadCircleIds.get(threadId);
        }
    }

    public String buildThreadName(String threadId, HashMap<String, Participant> recipients) {
        return messageStore.findThreadByParticipants(threadId, recipients);
    }

    private long getThreadTimestamp(String threadId) {
        // Seconds since the epoch, raised to the thread's newest message time when that is later.
        // Example: now 1,000,100 and a newest message at 1,000,105 give 1,000,105.
        Preconditions.assertFalse(AppUtils.isMainThread());
        long now = System.currentTimeMillis() / 1000;

        if (!TextUtils.isEmpty(threadId)) {
            return Math.max(messageStore.getLastMessageCreatedAt(threadId), now);
        }
        return now;
    }

    //--------------------------------------------------------------------------
    // CORE CONNECTION
    //--------------------------------------------------------------------------
    private static WakeLockWrapper coreConnection;

    private static WakeLockWrapper getCoreConnection(Context context) {
        // Lazily creates one process-wide WakeLockWrapper with double-checked locking, keeping the
        // first context passed. Every connectCore must be matched by one releaseCore.
        if (coreConnection == null) {
            synchronized (MessagingService.class) {
                if (coreConnection == null) {
                    coreConnection = new WakeLockWrapper(context, MessagingService.class.getName(), true);
                }
            }
        }
        return coreConnection;
    }

    private static void connectCore(Context context) {
        getCoreConnection(context).acquire();
    }

    private static void releaseCore(Context context) {
        getCoreConnection(context).release();
    }

    //--------------------------------------------------------------------------
    // LISTENERS
    //--------------------------------------------------------------------------
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a change from disconnected to connected reconnects; a loss of network just
            // records the state.
            boolean connected = AndroidUtils.isNetworkConnected(MessagingService.this);
            if (networkConnected && !connected) {
                networkConnected = false;
            } else if (!networkConnected && connected) {
                networkConnected = true;
                reconnectPubnub();
            }
        }
    };

    //Top level listener
    private com.pubnub.api.Callback mainListener = new com.pubnub.api.Callback() {
        @Override
        public void reconnectCallback(String originalChannel, Object originalMessage) {
            // On connect and reconnect the group's channel list is fetched, and subscribeListener
            // catches each channel up.
            pubnub.channelGroupListChannels(getCircleChannel(), subscribeListener);
        }

        @Override
        public void errorCallback(String channel, PubnubError error) {
            // Releases the core connection held by a pending reconnect if the error comes before
            // subscribeListener does.
            if (needsReconnect) {
                needsReconnect = false;
                releaseCore(MessagingService.this);
            }
        }

        @Override
        public void connectCallback(String originalChannel, Object originalMessage) {
            pubnub.channelGroupListChannels(getCircleChannel(), subscribeListener);
        }

        @Override
        public void successCallback(String channel, Object message) {
            // Every live message extends the activity window. A detected deep-sleep jump drops
            // this message, since the reconnect that follows catches the channel up from history.
            markActive(true);
            if (detectClockChange()) {
                return;
            }
            // The id is whatever follows the last delimiter; for message channels this is the
            // thread id.
            String threadId = getChannelId(channel);
            switch (getChannelType(channel)) {
                case THREADS:
                    onThreadUpdate(channel, threadId, message);
                    break;
                case MESSAGES:
                    onMessageChannel(channel, threadId, message);
                    break;
                case READ_RECEIPTS:
                    onReadReceiptChannel(channel, threadId, message);
                    break;
                case KEYBOARD_PRESENCE:
                    onPresenceChannel(channel, threadId, message);
                    break;
            }
        }
    };

    //Subscription listener
    private com.pubnub.api.Callback subscribeListener = new com.pubnub.api.Callback() {

        @Override
        public void successCallback(String channel, Object subResponse) {
            // Starts a catch-up for each listed channel by type; presence channels have no history
            // to replay. Then, on the handler thread, it records the server time as the next
            // lastSyncTime and ends any pending reconnect by releasing its core connection.
            try {
                // The reply is a JSON object whose "channels" array lists the group's channel
                // names.
                JSONArray channels = new JSONObject(subResponse.toString()).getJSONArray("channels");
                int count = channels.length();
                for (int i = 0; i < count; i++) {
                    String channelName = channels.getString(i);
                    String channelId = getChannelId(channelName);
                    switch (getChannelType(channelName)) {
                        case THREADS:
                            catchUpThread(channelName, channelId);
                            break;
                        case MESSAGES:
                            syncThread(channelName, channelId);
                            break;
                        case READ_RECEIPTS:
                            syncReadReceipts(channelName, channelId);
                            break;
                    }
                }
            } catch (JSONException e) {
                Life360SilentException.report(e);
            }
            handler.postWithCallbacks(new Runnable() {
                @Override
                public void run() {
                    pubnub.time(new com.pubnub.api.Callback() {
                        @Override
                        public void successCallback(String channel, Object message) {
                            // Strip the enclosing characters and convert the timetoken to seconds
                            String ts = message.toString();
                            if (ts.length() > 2) {
                                try {
                                    // The timetoken is in 100-nanosecond units: a value of
                                    // 15,000,000,000,000,000 becomes 1,500,000,000 seconds. Parse
                                    // failures or too-short replies reset it to 0, which sends the
                                    // next catch-up to REST.
                                    MessagingService.this.lastSyncTime = Long.parseLong(ts.substring(1, ts.length() - 1)) / 10000000;
                                } catch (NumberFormatException e) {
                                    lastSyncTime = 0;
                                    L360Log.logError(TAG, e.getMessage());
                                }
                            } else {
                                lastSyncTime = 0;
                            }
                        }
                    });
                    if (needsReconnect) {
                        needsReconnect = false;
                        releaseCore(MessagingService.this);
                    }
                }
            });
        }
    };

    //Thread channel detail listener
    private com.pubnub.api.Callback threadsListener = new com.pubnub.api.Callback() {
        @Override
        public void successCallback(String channel, final Object subMessage) {
            // History replies hold the list in element 0. Changed threads are stored and each
            // affected circle is notified once; a page of HISTORY_CHUNK_SIZE (100) or more threads
            // also triggers a full REST fetch.
            handler.postWithCallbacks(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONArray messages = new JSONArray(subMessage.toString());
                        JSONArray threads = messages.getJSONArray(0);
                        int total = threads.length();
                        if (threads.length() > 0) {
                            HashSet<String> circles = new HashSet<>();
                            Gson gson = Life360Platform.getGson();
                            for (int i = 0, limit = threads.length(); i < limit; i++) {
                                MessageThread thread = gson.fromJson(threads.getJSONObject(i).toString(), MessageThread.class);
                                if (saveThread(thread)) {
                                    circles.add(thread.circleId);
                                }
                            }
                            if (total >= HISTORY_CHUNK_SIZE) {
                                fetchAllThreads();
                            }
                            for (String circleId : circles) {
                                broadcastMessagingUpdate(circleId);
                                notifyCircleChanged(circleId);
                            }
                        }
                    } catch (JSONException e) {
                        // do nothing
                    }

                }
            });
        }
    };

    // Messages channel detail listener
    private com.pubnub.api.Callback messagesListener = new com.pubnub.api.Callback() {
        @Override
        public void successCallback(String channel, final Object subMessage) {
            // The thread id is the channel name after the messages prefix. Together the two size
            // checks prune only when the page holds at least 100 entries, deleting stored messages
            // before the first entry's timestamp.
            handler.postWithCallbacks(new Runnable() {
                @Override
                public void run() {
                    String threadId = channel.substring(CHANNEL_PREFIX_MESSAGES_.length());
                    boolean changed = false;
                    try {
                        JSONArray messages = new JSONArray(subMessage.toString());

                        JSONArray messageList = messages.getJSONArray(0);
                        int total = messageList.length();

                        if (messageList.length() > 0) {
                            Gson gson = Life360Platform.getGson();
                            for (int i = 0, limit = messageList.length(); i < limit; i++) {
                                JSONObject m = messageList.getJSONObject(i);
                                boolean messageInserted = saveMessage(gson, threadId, m.toString());
                                changed = changed || messageInserted;
                            }
                            if (total >= HISTORY_PAGE_SIZE) {
                                if (total >= HISTORY_CHUNK_SIZE) {
                                    Message earliest = gson.fromJson(messageList.get(0).toString(), Message.class);
                                    messageStore.deleteMessagesBefore(threadId, earliest.timestamp);
                                }
                            }
                            if (changed) {
                                broadcastThreadUpdate(threadId);
                                onThreadChanged(threadId);
                            }
                        }
                    } catch (JSONException e) {
                        // do nothing
                    }
                }
            });
        }
    };

    private com.pubnub.api.Callback readReceiptsListener = new com.pubnub.api.Callback() {
        @Override
        public void successCallback(String channel, final Object subMessage) {
            // Stores every receipt not from the local user, then rebroadcasts the thread even if
            // none were stored. A parse error drops the whole page.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONArray messages = new JSONArray(subMessage.toString());
                        JSONArray messageArray = messages.getJSONArray(0);
                        Gson gson = new Gson();
                        for (int i = 0, limit = messageArray.length(); i < limit; i++) {
                            MessageReadReceipt receipt = gson.fromJson(messageArray.getJSONObject(i).toString(), MessageReadReceipt.class);
                            if (!UserManager.getInstance(MessagingService.this).initialize().equals(receipt.userId)) {
                                messageStore.insertReadReceipt(receipt);
                            }
                        }
                        String threadId = channel.substring(CHANNEL_PREFIX_READ_RECEIPTS_.length());
                        broadcastThreadUpdate(threadId);
                    } catch (JSONException | JsonSyntaxException e) {
                        // do nothing
                    }

                }
            });
        }
    };

    /**
     * Publish callback that ignores every result.
     */
    private com.pubnub.api.Callback noopListener = new com.pubnub.api.Callback() {
    };

    //--------------------------------------------------------------------------
    // STATIC
    //--------------------------------------------------------------------------
    private static final String TAG = "MessagingService";

    /**
     * Minimum gap, 5 seconds, between two in-app notifications for one circle.
     */
    private static final long NOTIFY_THROTTLE_MS = 5000;

    /**
     * 300,000 ms, five minutes without activity before an unbound service stops.
     */
    private static final long INACTIVITY_TIMEOUT_MS = 300000L;

    //--------------------------------------------------------------------------
    // BROADCAST
    //--------------------------------------------------------------------------
    public static final String ACTION_MESSAGING_UPDATE = ".MessagingService.MESSAGING_UPDATE";

    public static final String ACTION_MESSAGE_RECEIVED = ".MessagingService.MESSAGE_RECEIVED";

    public static final String ACTION_MESSAGING_KEYBOARD_PRESENCE_UPDATE = ".MessagingService.MESSAGING_KEYBOARD_PRESENCE_UPDATE";
    public static final String ACTION_PHOTO_UPLOAD_RESULT = ".MessagingService.PHOTO_UPLOAD_RESULT";

    private static final String EXTRA_THREAD_ID = "EXTRA_THREAD_ID";
    private static final String EXTRA_SENDER_ID = "EXTRA_SENDER_ID";
    private static final String EXTRA_PHOTO_ID = "EXTRA_PHOTO_ID";

    private static final String PUBNUB_PUB = "YOUR_PUBNUB_PUBLISH_KEY";
    private static final String PUBNUB_SUB = "YOUR_PUBNUB_SUBSCRIBE_KEY";
    private static final String PUBNUB_CIPHER = "YOUR_PUBNUB_CIPHER_KEY";

    /**
     * 2,592,000 seconds, 30 days; sync points this old or older fall back to REST fetches.
     */
    private static final int PUBNUB_HISTORY_WINDOW_SEC = 30 * 24 * 60 * 60;
    /**
     * History is read from 300 seconds before the sync point, so messages near that point are read
     * again rather than missed.
     */
    private static final int PUBNUB_HISTORY_PAGE_OVERLAP_SEC = 5 * 60;

    /**
     * A history page of this size or more is then checked against HISTORY_CHUNK_SIZE before
     * pruning.
     */
    private static final int HISTORY_PAGE_SIZE = 10;
    private static final int HISTORY_CHUNK_SIZE = 100;

    /**
     * Seconds a typing indicator lasts on receivers without a new update.
     */
    private static final int PRESENCE_TIMEOUT_SECS = 7;

    /**
     * Channels are named prefix|id, for example "message|" followed by a thread id.
     */
    private static final String CHANNEL_DELIMITER = "|";
    private static final String CHANNEL_PREFIX_CIRCLE = "cg-";
    private static final String CHANNEL_PREFIX_NOTIFY_THREADS = "nt";
    private static final String CHANNEL_PREFIX_MESSAGES = "message";
    private static final String CHANNEL_PREFIX_READ_RECEIPTS = "read-receipts";
    private static final String CHANNEL_PREFIX_KEYBOARD_PRESENCE = "keyboard-presence";

    private static final String CHANNEL_PREFIX_NOTIFY_THREADS_ = CHANNEL_PREFIX_NOTIFY_THREADS + CHANNEL_DELIMITER;
    private static final String CHANNEL_PREFIX_MESSAGES_ = CHANNEL_PREFIX_MESSAGES + CHANNEL_DELIMITER;
    private static final String CHANNEL_PREFIX_READ_RECEIPTS_ = CHANNEL_PREFIX_READ_RECEIPTS + CHANNEL_DELIMITER;
    private static final String CHANNEL_PREFIX_KEYBOARD_PRESENCE_ = CHANNEL_PREFIX_KEYBOARD_PRESENCE + CHANNEL_DELIMITER;

    private static final String EVENT_MESSAGE_SENT = "message-sent";
    private static final String EVENT_MESSAGE_FAIL = "message-fail";
    private static final String EVENT_MESSAGE_SEEN = "message-seen";
    private static final String PROPERTY_MSG_TYPE = "msg_type";
    private static final String PROPERTY_RECIPIENT_COUNT = "recipient_count";

    private static final String METRIC_THREAD_ID = "thread_id";
    private static final String METRIC_MESSAGE_ID = "message_id";
    private static final String METRIC_SENDER_ID = "sender_id";

    // Photo constants
    private static final int PHOTO_TARGET_SIZE_IN_PX = 1080;
    /**
     * Uploaded photos are addressed by this base followed by their storage key.
     */
    private static final String PHOTO_BASE_URL = "https://s3.amazonaws.com/example-messages/";
    // End photo constants

    //--------------------------------------------------------------------------
    // FIELDS
    //--------------------------------------------------------------------------
    private boolean started;
    /**
     * Set when initialize found no logged-in user or token, or SHA-1 failed; the service then
     * stops on each start, and since started is set even when initialize throws, it stays set.
     */
    private boolean initFailed;

    private MessagingHelper messageStore;
    private HandlerThread handlerThread;
    /**
     * Runs store and history work for the service; its looper thread is quit in onDestroy.
     */
    private CallbackHandler handler;
    /**
     * Runs the typing timeout tasks; cancelled in onDestroy.
     */
    private Timer timer;

    /**
     * Thread-to-circle cache that also serves as its own lock.
     */
    private HashMap<String, String> threadCircleIds;
    /**
     * Only the keys matter here: a key marks a fetch in flight for that thread.
     */
    private HashMap<String, ArrayList<Message>> pendingFetches;
    /**
     * Typing entries per thread, present only for the active thread; guarded by its own lock.
     */
    private HashMap<String, CloneableArrayList<KeyboardPresence>> keyboardPresence;

    private String activeThreadId;

    /**
     * True while a reconnect holds the core connection; whichever callback clears it releases the
     * connection.
     */
    private boolean needsReconnect;
    /**
     * Last state seen by the connectivity receiver.
     */
    private boolean networkConnected;

    /**
     * Server time in seconds at the last subscription catch-up; 0 means none and forces REST
     * fetches.
     */
    private long lastSyncTime = 0;

    /**
     * Elapsed-realtime time of the last notification per circle, guarded by itself.
     */
    private final HashMap<String, Long> lastNotifyTimes = new HashMap<>();

    private ForegroundStopTimer wakeLock;
    /**
     * -1 means detectClockChange has no baseline yet.
     */
    private long lastClockOffset = -1;

    private FamilyAvatarNotification pendingNotification;

    /**
     * Text of the last push that started the service, passed to in-app notifications.
     */
    private String pushMessage;

    private Pubnub pubnub;

    /**
     * True between onRebind and onUnbind; while set the service never stops for inactivity.
     */
    private boolean bound;
    /**
     * Elapsed-realtime milliseconds of the last markActive(true).
     */
    private long lastActiveTime;

    private final IBinder binder = new LocalBinder();

    // Photo fields
    private HashSet<Uri> photoUploads = new HashSet<Uri>();
    // End photo fields
}
