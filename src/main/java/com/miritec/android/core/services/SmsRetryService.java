/*
 * Holds SMS messages that are waiting on a retry and runs a one-hour timeout for each. An unsent
 * message goes back to its failure listener when that timeout fires or after more than ten
 * retries. Static helpers start this IntentService with an action suffix, and onHandleIntent
 * reloads both queues from private SharedPreferences, which hold the lasting state, before it
 * dispatches on the suffix. A message is keyed by its address followed by its text:
 * SmsRetryData.toString returns that string, SmsTimeoutData stores it, and it becomes the category
 * of the alarm intent. TimeOutReceiver, fired by the alarm, calls sendSmsViaPlatform, which ends
 * in SmsSenderService with send method 2.
 */
package com.miritec.android.core.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.miritec.android.core.models.gson.InterfaceAdapter;
import com.miritec.android.shared.receivers.PhoneStateReceiver;
import com.miritec.android.utils.Logger;
import com.miritec.android.shared.utils.DisplayUtils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class handles the timeout and retry aspects of an {@link SmsSenderService} {@link Intent}
 */
public class SmsRetryService extends IntentService {
    private AlarmManager mAlarmManager = null;
    /**
     * In-memory copies of the two stored queues. They are cleared and refilled from preferences at
     * the start of each intent, and the save and remove helpers write changes back.
     */
    private List<SmsTimeoutData> mTimeOutQueue = null;
    private List<SmsRetryData> mRetryQueue;

    public SmsRetryService() {
        super("SmsRetryTimeoutService");
    }

    /**
     * The caller passes an intent built as for SmsSenderService; its class and action are
     * overwritten here so the same extras reach onHandleIntent. sendSmsViaPlatform and
     * cancelPendingSingleSend follow the same pattern.
     */
    public static void addRetrySms(Context context, Intent intent) {
        intent.setAction(context.getPackageName() + ".SmsRetryService.ADD_RETRY_SMS");
        intent.setClass(context, SmsRetryService.class);
        context.startService(intent);
    }

    public static void sendSmsViaPlatform(Context context, Intent intent) {
        intent.setClass(context, SmsRetryService.class);
        intent.setAction(context.getPackageName() + ".SmsRetryService.SMS_SEND_PLATFORM");
        context.startService(intent);
    }

    public static void cancelPendingSingleSend(Context context, Intent intent) {
        intent.setClass(context, SmsRetryService.class);
        intent.setAction(context.getPackageName() + ".SmsRetryService.CANCEL_PENDING_SINGLE_SEND");
        context.startService(intent);
    }

    public static void retryAllSmsInQueue(Context context) {
        Intent intent = new Intent(context, SmsRetryService.class);
        intent.setAction(context.getPackageName() + ".SmsRetryService.RETRY_ALL_SMS_IN_QUEUE");
        context.startService(intent);
    }

    /**
     * Re-arms timeouts for stored retries; scheduleTimeout skips any retry whose key already has a
     * timeout entry.
     */
    public static void restartSmsRetry(Context context) {
        Intent intent = new Intent(context, SmsRetryService.class);
        intent.setAction(context.getPackageName() + ".SmsRetryService.ACTION_RESTART_SMS_RETRY");
        context.startService(intent);
    }

    public static void handleUserLoggedOut(Context context) {
        Intent intent = new Intent(context, SmsRetryService.class);
        intent.setAction(context.getPackageName() + ".SmsRetryService.ACTION_USER_LOGGED_OUT");
        context.startService(intent);
    }

    public static void handleVersionUpgrade(Context context) {
        Intent intent = new Intent(context, SmsRetryService.class);
        intent.setAction(context.getPackageName() + ".SmsRetryService.ACTION_VERSION_UPGRADE");
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // IntentService runs onHandleIntent on one worker thread, one intent at a time, so these
        // lists are only touched from that thread after creation.
        mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mTimeOutQueue = new LinkedList<>();
        mRetryQueue = new LinkedList<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            // An upgrade wipes stored state before the loads below, so the queues they load are
            // empty.
            if (action.endsWith(".SmsRetryService.ACTION_VERSION_UPGRADE")) {
                resetState();
            }

            // Reloading here makes preferences the source of truth, since the lists may have been
            // filled by an earlier instance of the service.
            loadRetryQueue();
            loadTimeoutQueue();

            // The key is address followed by message, matching SmsRetryData.toString and the alarm
            // category set in scheduleTimeout.
            if (action.endsWith(".SmsRetryService.CANCEL_PENDING_SINGLE_SEND")) {
                String messageString = intent.getStringExtra("com.miritec.android.core.services.SMS_MESSAGE");
                String addressString = intent.getStringExtra("com.miritec.android.core.services.SMS_ADDRESS");
                String category = addressString + messageString;
                cancelTimeout(category, true);
                removeRetry(category);
                // Receivers are switched off and the service stops only when no timeout remains.
                if (mTimeOutQueue.isEmpty()) {
                    setReceiversEnabled(false);
                    stopSelf();
                }
            } else if (action.endsWith(".SmsRetryService.SMS_SEND_PLATFORM")) {
                forwardToSmsSender(intent);
            } else if (action.endsWith(".SmsRetryService.ADD_RETRY_SMS")) {
                // The count carried by the intent plus one. A first attempt with no extra gives 1
                // and is queued. An intent already carrying 10 gives 11 and goes straight to the
                // listener through forwardToSmsSender.
                int retryCount = intent.getIntExtra("com.miritec.android.core.services.SMS_RETRY_COUNT", 0) + 1;
                if (retryCount > 10) {
                    forwardToSmsSender(intent);
                } else {
                    SmsRetryData retryData = buildRetryData(intent, retryCount);
                    // SmsRetryData equality compares only address and message, so a second request
                    // for the same text to the same address is dropped whatever its count.
                    if (!mRetryQueue.contains(retryData)) {
                        // scheduleTimeout persists its own timeout entry; the retry itself is then
                        // appended to storage and to memory.
                        scheduleTimeout(retryData);
                        saveRetryData(retryData);
                        mRetryQueue.add(retryData);
                    }
                }
            } else if (action.endsWith(".SmsRetryService.RETRY_ALL_SMS_IN_QUEUE")) {
                retryAllQueued();
            } else if (action.endsWith(".SmsRetryService.ACTION_RESTART_SMS_RETRY")) {
                rescheduleRetries();
            } else if (action.endsWith(".SmsRetryService.ACTION_USER_LOGGED_OUT")) {
                // Logout resets after the loads, so for the rest of this intent the lists in
                // memory still hold the loaded entries while preferences are empty.
                resetState();
            } else if (action.endsWith(".SmsRetryService.CANCEL_PENDING_SENDS")) {
                cancelAllTimeouts();
                setReceiversEnabled(false);
                stopSelf();
            }
        }
    }

    /**
     * The listener comes back from the intent as a Serializable extra; address and message are
     * what later identify this entry.
     */
    private SmsRetryData buildRetryData(Intent intent, int retryCount) {
        final String userId = intent.getStringExtra("com.miritec.android.core.services.SMS_INVITE_USER_ID");
        final String address = intent.getStringExtra("com.miritec.android.core.services.SMS_ADDRESS");
        final String message = intent.getStringExtra("com.miritec.android.core.services.SMS_MESSAGE");
        final String smsType = intent.getStringExtra("com.miritec.android.core.services.SMS_TYPE");
        final SmsSenderService.SmsSendResultListener listener = (SmsSenderService.SmsSendResultListener)
                intent.getSerializableExtra("com.miritec.android.core.services.SMS_RESULT_LISTENER");
        return new SmsRetryData(userId, address, message, smsType, retryCount, listener);
    }

    /**
     * The key is taken before the intent is redirected. SMS_SEND_METHOD 2 makes SmsSenderService
     * skip sending and call the failure listener, after which the matching retry and timeout
     * entries are dropped.
     */
    private void forwardToSmsSender(Intent intent) {
        final String message = intent.getStringExtra("com.miritec.android.core.services.SMS_ADDRESS")
                + intent.getStringExtra("com.miritec.android.core.services.SMS_MESSAGE");
        intent.setClass(this, SmsSenderService.class);
        intent.putExtra("com.miritec.android.core.services.SMS_SEND_METHOD", 2);
        startService(intent);
        removeRetry(message);
        removeTimeout(message);
        if (mRetryQueue.isEmpty() && mTimeOutQueue.isEmpty()) {
            setReceiversEnabled(false);
        }
    }

    /**
     * Removes only the first entry whose category equals the key and rewrites the stored timeout
     * list; a key with no match leaves everything unchanged.
     */
    private void removeTimeout(String message) {
        for (Iterator<SmsTimeoutData> iterator = mTimeOutQueue.iterator(); iterator.hasNext(); ) {
            SmsTimeoutData smsTimeoutData = iterator.next();
            if (TextUtils.equals(message, smsTimeoutData.categoryString)) {
                iterator.remove();
                saveTimeoutQueue();
                break;
            }
        }
    }

    /**
     * Passes PhoneStateReceiver and TimeOutReceiver to DisplayUtils.setComponentEnabled with the
     * same flag, so both follow the queue state together.
     */
    private void setReceiversEnabled(boolean enabled) {
        DisplayUtils.setComponentEnabled(getBaseContext(), PhoneStateReceiver.class, enabled);
        DisplayUtils.setComponentEnabled(getBaseContext(), TimeOutReceiver.class, enabled);

        if (enabled) {
            Logger.debug("SmsRetryTimeoutService", "receivers enabled");
        } else {
            Logger.debug("SmsRetryTimeoutService", "receivers disabled");
        }
    }

    /**
     * Calls scheduleTimeout for each retry, which skips keys already in the timeout queue;
     * receivers are turned on only when there was at least one retry.
     */
    private void rescheduleRetries() {
        if (mRetryQueue.size() > 0) {
            for (SmsRetryData smsRetryData : mRetryQueue) {
                scheduleTimeout(smsRetryData);
            }
            setReceiversEnabled(true);
        }
    }

    /**
     * Clearing the whole preferences file drops both stored queues at once.
     */
    private void resetState() {
        setReceiversEnabled(false);
        preferences().edit().clear().apply();
    }

    private SharedPreferences preferences() {
        return getSharedPreferences("SMS_RETRY_PREFERENCES", MODE_PRIVATE);
    }

    /**
     * Appends one entry to the stored JSON array; stored text that cannot be parsed is replaced by
     * a new array holding only this entry. The caller updates the in-memory list.
     */
    private void saveRetryData(SmsRetryData smsRetryData) {
        SharedPreferences preferences = preferences();
        SharedPreferences.Editor editor = preferences.edit();
        JSONArray array;
        try {
            array = new JSONArray(preferences.getString("PREFS_SMS_RETRY_QUEUE", "[]"));
        } catch (JSONException ignored) {
            array = new JSONArray();
        }
        array.put(smsRetryData.toJson());
        editor.putString("PREFS_SMS_RETRY_QUEUE", array.toString());
        editor.apply();
    }

    /**
     * Works like saveRetryData but also adds the entry to mTimeOutQueue, which scheduleTimeout
     * relies on when it checks the list size.
     */
    private void saveTimeoutData(SmsTimeoutData smsTimeoutData) {
        SharedPreferences preferences = preferences();
        SharedPreferences.Editor editor = preferences.edit();
        JSONArray array;
        try {
            array = new JSONArray(preferences.getString("PREFS_SMS_TIMEOUT_STRING", "[]"));
        } catch (JSONException ignored) {
            array = new JSONArray();
        }
        array.put(smsTimeoutData.toJson());
        editor.putString("PREFS_SMS_TIMEOUT_STRING", array.toString());
        editor.apply();
        mTimeOutQueue.add(smsTimeoutData);
    }

    private void loadRetryQueue() {
        SharedPreferences preferences = preferences();
        mRetryQueue.clear();
        JSONArray array;
        try {
            array = new JSONArray(preferences.getString("PREFS_SMS_RETRY_QUEUE", "[]"));
        } catch (JSONException ignored) {
            array = new JSONArray();
        }
        // Each element is a JSON string written by SmsRetryData.toJson; registering
        // InterfaceAdapter lets Gson rebuild the listener field, which is typed as an interface.
        for (int i = 0; i < array.length(); i++) {
            try {
                String serviceDataJson = array.getString(i);
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(SmsSenderService.SmsSendResultListener.class, new InterfaceAdapter<SmsSenderService.SmsSendResultListener>())
                        .create();
                mRetryQueue.add(gson.fromJson(serviceDataJson, SmsRetryData.class));
            } catch (JSONException | JsonParseException ignored) {
                Logger.error("SmsRetryTimeoutService", "Failed to add SmsTimeoutData from shared preferences.");
                // One bad element clears the whole preferences file, both queues, but the loop
                // goes on over the array already read, so later good elements still reach memory.
                preferences().edit().clear().apply();
            }
        }
    }

    public void loadTimeoutQueue() {
        SharedPreferences preferences = preferences();
        mTimeOutQueue.clear();
        JSONArray array;
        try {
            array = new JSONArray(preferences.getString("PREFS_SMS_TIMEOUT_STRING", "[]"));
        } catch (JSONException ignored) {
            array = new JSONArray();
        }
        for (int i = 0; i < array.length(); i++) {
            try {
                String serviceDataJson = array.getString(i);
                // Plain Gson is enough here because SmsTimeoutData holds only a string and an int.
                mTimeOutQueue.add(new Gson().fromJson(serviceDataJson, SmsTimeoutData.class));
            } catch (JSONException | JsonParseException ignored) {
                Logger.error("SmsRetryTimeoutService", "Failed to add SmsTimeoutData from shared preferences.");
                preferences().edit().clear().apply();
            }
        }
    }

    /**
     * Used after every queued retry has been resent; it removes the key rather than writing an
     * empty array, and the loaders read a missing key as [].
     */
    private void clearRetryQueue() {
        SharedPreferences.Editor editor = preferences().edit();
        editor.remove("PREFS_SMS_RETRY_QUEUE");
        editor.apply();
        mRetryQueue.clear();
    }

    /**
     * Rewrites the stored retry list entirely from memory, replacing whatever array was stored.
     */
    private void saveRetryQueue() {
        SharedPreferences.Editor editor = preferences().edit();
        JSONArray jsonArray = new JSONArray();
        for (SmsRetryData data : mRetryQueue) {
            jsonArray.put(data.toJson());
        }
        editor.putString("PREFS_SMS_RETRY_QUEUE", jsonArray.toString());
        editor.apply();
    }

    private void saveTimeoutQueue() {
        SharedPreferences.Editor editor = preferences().edit();
        JSONArray jsonArray = new JSONArray();
        for (SmsTimeoutData data : mTimeOutQueue) {
            jsonArray.put(data.toJson());
        }
        editor.putString("PREFS_SMS_TIMEOUT_STRING", jsonArray.toString());
        editor.apply();
    }

    private void scheduleTimeout(SmsRetryData data) {
        final String msg = data.toString();
        SmsTimeoutData smsTimeoutData = new SmsTimeoutData(msg, SmsTimeoutData.TYPE_RETRY);

        // Lookup uses SmsTimeoutData equality, which checks only the category, so a key that
        // already has a timeout gets no second alarm.
        int idx = mTimeOutQueue.indexOf(smsTimeoutData);
        if (idx == -1) {
            // The extras copy the retry so that, when the alarm fires, TimeOutReceiver can pass a
            // complete send intent on; the count carried is the already incremented one.
            Intent retryIntent = new Intent(this, TimeOutReceiver.class);

            retryIntent.putExtra("com.miritec.android.core.services.SMS_INVITE_USER_ID", data.userId);
            retryIntent.putExtra("com.miritec.android.core.services.SMS_ADDRESS", data.address);
            retryIntent.putExtra("com.miritec.android.core.services.SMS_MESSAGE", data.message);
            retryIntent.putExtra("com.miritec.android.core.services.SMS_TYPE", data.type);
            retryIntent.putExtra("com.miritec.android.core.services.SMS_RETRY_COUNT", data.retryCount);
            retryIntent.putExtra("com.miritec.android.core.services.SMS_RESULT_LISTENER", data.failedListener);

            // Intent matching ignores extras and every alarm uses request code 0, so the
            // address-plus-message category is what keeps each message's PendingIntent separate
            // and lets cancelTimeout find it again.
            retryIntent.addCategory(msg);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, retryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Saving also appends to mTimeOutQueue, so a size of 1 below means this is the only
            // pending timeout.
            saveTimeoutData(smsTimeoutData);

            // Fire the timeout one hour from now.
            mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                    + 3600000L, pendingIntent);

            // Receivers are enabled on the step from zero to one timeout; later timeouts find them
            // already on.
            if (mTimeOutQueue.size() == 1) {
                setReceiversEnabled(true);
            }
        }
    }

    /**
     * Builds an intent that matches the scheduled one (same receiver, category and request code)
     * to reach its PendingIntent, then cancels it and the alarm. removeFromQueue is false when the
     * caller is itself iterating the queue.
     */
    private void cancelTimeout(String message, boolean removeFromQueue) {
        Intent i = new Intent(this, TimeOutReceiver.class);
        i.addCategory(message);
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (pendingIntent != null) {
            pendingIntent.cancel();
            mAlarmManager.cancel(pendingIntent);
            if (removeFromQueue) {
                removeTimeout(message);
            }
        }
    }

    /**
     * Passing false avoids removing from mTimeOutQueue while the for-each loop walks it, which
     * would throw ConcurrentModificationException; the list is cleared and saved once afterwards.
     */
    private void cancelAllTimeouts() {
        if (mTimeOutQueue != null) {
            for (SmsTimeoutData timeOutData : mTimeOutQueue) {
                String msg = timeOutData.categoryString;
                cancelTimeout(msg, false);
            }
            mTimeOutQueue.clear();
            saveTimeoutQueue();
        }
    }

    /**
     * Matches on toString, address followed by message, removes the first match and rewrites the
     * stored list.
     */
    private void removeRetry(String message) {
        for (Iterator<SmsRetryData> iterator = mRetryQueue.iterator(); iterator.hasNext(); ) {
            SmsRetryData smsRetryData = iterator.next();
            if (TextUtils.equals(message, smsRetryData.toString())) {
                iterator.remove();
                saveRetryQueue();
                break;
            }
        }
    }

    /**
     * Each retry goes back to SmsSenderService as a normal device send, with its stored count and
     * no listener. The stored retry queue is then removed. Timeout entries and their alarms stay
     * as they are, and only PhoneStateReceiver is disabled.
     */
    private void retryAllQueued() {
        for (SmsRetryData smsRetryData : mRetryQueue) {
            SmsSenderService.sendSms(getBaseContext(), smsRetryData.type, smsRetryData.userId, smsRetryData.address,
                    smsRetryData.message, smsRetryData.retryCount, null);
        }
        clearRetryQueue();
        DisplayUtils.setComponentEnabled(getBaseContext(), PhoneStateReceiver.class, false);
    }

    /**
     * Target of the one-hour alarm; the fired intent already holds the send extras, so it is
     * passed on with only its class and action changed.
     */
    public static class TimeOutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            SmsRetryService.sendSmsViaPlatform(context, intent);
            Logger.debug("SmsRetryTimeoutService", "timed out sending via platform message: " +
                    intent.getStringExtra("com.miritec.android.core.services.SMS_MESSAGE"));
        }
    }

    /**
     * Stored record of a pending timeout, where categoryString is the address-plus-message key.
     * This class only creates TYPE_RETRY entries.
     */
    static class SmsTimeoutData implements Serializable {
        final public static int TYPE_PERMISSION = 1;
        final public static int TYPE_RETRY = 2;
        String categoryString;
        int type;

        public SmsTimeoutData(String category, int type) {
            categoryString = category;
            this.type = type;
        }

        /**
         * Equality and hash use categoryString only, so two entries with the same key but
         * different types count as the same timeout.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null || getClass() != o.getClass()) return false;

            SmsTimeoutData that = (SmsTimeoutData) o;

            return !(categoryString != null ? !categoryString.equals(that.categoryString) : that.categoryString != null);

        }

        @Override
        public int hashCode() {
            return (categoryString != null ? categoryString.hashCode() : 0) + 336;
        }

        public String toJson() {
            return new Gson().toJson(this);
        }
    }

    /**
     * Stored retry, written as JSON through Gson, with the listener field handled by
     * InterfaceAdapter.
     */
    static class SmsRetryData implements Serializable {
        String userId;
        String address;
        String message;
        String type;
        int retryCount;
        SmsSenderService.SmsSendResultListener failedListener;

        public SmsRetryData(String userId, String address, String message, String type, int retryCount,
                SmsSenderService.SmsSendResultListener listener) {
            this.userId = userId;
            this.address = address;
            this.message = message;
            this.type = type;
            this.retryCount = retryCount;
            this.failedListener = listener;
        }

        @Override
        public String toString() {
            return address + message;
        }

        /**
         * Compares message and address only; userId, type, retryCount and the listener are
         * ignored, which is what lets contains detect a duplicate by key.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null || getClass() != o.getClass()) return false;

            SmsRetryData that = (SmsRetryData) o;
            return !(message != null ? !message.equals(that.message) : that.message != null) &&
                    !(address != null ? !address.equals(that.address) : that.address != null);
        }

        /**
         * Uses the same two fields as equals, with a null field contributing 0, so equal objects
         * hash alike.
         */
        @Override
        public int hashCode() {
            int result = message != null ? message.hashCode() : 0;
            result += 336;
            result = 48 * result + (address != null ? address.hashCode() : 0);
            return result;
        }

        public String toJson() {
            final Gson gson = new GsonBuilder()
                    .registerTypeAdapter(SmsSenderService.SmsSendResultListener.class, new InterfaceAdapter<SmsSenderService.SmsSendResultListener>())
                    .create();

            return gson.toJson(this);
        }

        /**
         * Returns the key as a number when it parses as an int, for example address 555 and
         * message 12 give 55512; otherwise it returns the key's String hash.
         */
        public int getUid() {
            try {
                return Integer.valueOf(this.toString());
            } catch (NumberFormatException e) {
                return this.toString().hashCode();
            }
        }
    }
}
