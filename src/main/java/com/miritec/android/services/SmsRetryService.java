/*
 * Queues SMS sends that failed, arms a one-hour alarm for each, and hands a message to
 * SmsSenderService with the platform method when its alarm fires or when its retry count passes
 * ten. Both queues are kept as JSON arrays in private shared preferences. Every handled intent
 * first reloads them into the in-memory lists, and each change is written back, so the state
 * outlives the service between intents. A message is keyed by its address followed by its text:
 * that string is the alarm intent's category, the timeout record's key and the retry record's
 * toString, which is how the cancel and removal paths find both records. The phone-state and
 * timeout receivers are switched on when timeouts get armed and off when the queues empty or the
 * preferences are cleared.
 */
package com.miritec.android.services;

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
import com.google.gson.JsonSyntaxException;
import com.miritec.android.core.models.gson.InterfaceAdapter;
import com.miritec.android.receivers.PhoneStateReceiver;
import com.miritec.android.shared.utils.DisplayUtils;
import com.miritec.android.utils.Logger;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SmsRetryService extends IntentService
{

    /**
     * Set in onCreate. Holds one record per armed alarm and mirrors the PREFS_SMS_TIMEOUT_STRING
     * array.
     */
    private AlarmManager           alarmManager        = null;
    private List<SmsTimeoutData>   timeoutQueue        = null;
    /**
     * Mirrors the PREFS_SMS_RETRY_QUEUE array. It has no initializer, but onCreate creates it
     * before any intent is handled.
     */
    private List<SmsRetryData>     retryQueue;

    public SmsRetryService()
    {
        super("SmsRetryTimeoutService");
    }

    /**
     * Reuses the caller's intent so its extras (address, message, retry count, listener) reach
     * onHandleIntent. Actions are prefixed with the package name, and the handler matches them by
     * suffix.
     */
    public static void startAddRetry(Context context, Intent intent)
    {
        intent.setAction(context.getPackageName() + ".SmsRetryService.ADD_RETRY_SMS");
        intent.setClass(context, SmsRetryService.class);
        context.startService(intent);
    }

    public static void startSmsSendPlatform(Context context, Intent intent)
    {
        intent.setClass(context, SmsRetryService.class);
        intent.setAction(context.getPackageName() + ".SmsRetryService.SMS_SEND_PLATFORM");
        context.startService(intent);
    }

    public static void startCancelPendingSingleSend(Context context, Intent intent)
    {
        intent.setClass(context, SmsRetryService.class);
        intent.setAction(context.getPackageName() + ".SmsRetryService.CANCEL_PENDING_SINGLE_SEND");
        context.startService(intent);
    }

    /**
     * The intent is built here, so this action and the ones below carry no extras.
     */
    public static void startRetryAllQueued(Context context)
    {
        Intent intent = new Intent(context, SmsRetryService.class);
        intent.setAction(context.getPackageName() + ".SmsRetryService.RETRY_ALL_SMS_IN_QUEUE");
        context.startService(intent);
    }

    public static void startRestartRetry(Context context)
    {
        Intent intent = new Intent(context, SmsRetryService.class);
        intent.setAction(context.getPackageName() + ".SmsRetryService.ACTION_RESTART_SMS_RETRY");
        context.startService(intent);
    }

    public static void startUserLoggedOut(Context context)
    {
        Intent intent = new Intent(context, SmsRetryService.class);
        intent.setAction(context.getPackageName() + ".SmsRetryService.ACTION_USER_LOGGED_OUT");
        context.startService(intent);
    }

    public static void startVersionUpgrade(Context context)
    {
        Intent intent = new Intent(context, SmsRetryService.class);
        intent.setAction(context.getPackageName() + ".SmsRetryService.ACTION_VERSION_UPGRADE");
        context.startService(intent);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        this.alarmManager = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
        this.timeoutQueue = new LinkedList<>();
        this.retryQueue = new LinkedList<>();

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (null != intent)
        {
            String action = intent.getAction();

            // Wipes the stored queues before they are loaded, so data written in an older format
            // is never parsed. No branch below matches this action, so the queues simply load
            // empty.
            if(action.endsWith(".SmsRetryService.ACTION_VERSION_UPGRADE"))
            {
                clearPreferences();
            }

            // onCreate starts with empty lists, so each intent rebuilds them from preferences
            // before acting.
            loadRetryQueue();
            loadTimeoutQueue();

            // Builds the key as address plus message, the same string that SmsRetryData.toString
            // gives. The service stops early only when no timeout is left.
            if (action.endsWith(".SmsRetryService.CANCEL_PENDING_SINGLE_SEND"))
            {
                String message = intent.getStringExtra(SmsSenderService.SMS_MESSAGE);
                String type = intent.getStringExtra(SmsSenderService.SMS_ADDRESS);
                cancelTimeout(type + message, true);
                if (timeoutQueue.isEmpty())
                {
                    setReceiversEnabled(false);
                    stopSelf();
                }
            }
            else if (action.endsWith(".SmsRetryService.SMS_SEND_PLATFORM"))
            {
                sendViaPlatform(intent);
            }
            else if (action.endsWith(".SmsRetryService.ADD_RETRY_SMS"))
            {
                // A missing extra counts as 0. The stored count therefore runs from 1 to 10, and
                // an intent already at 10 becomes 11 and goes straight to the platform path.
                int retry = intent.getIntExtra(SmsSenderService.SMS_RETRY_COUNT, 0);
                retry += 1;
                if(retry > 10)
                    {
                        sendViaPlatform(intent);
                    }
                else
                    {
                        SmsRetryData data = buildRetryData(intent, retry);
                        // contains compares only message and address. A repeat failure of a
                        // message that is already queued is dropped and keeps its first count.
                        if (!retryQueue.contains(data))
                            {
                                scheduleTimeout(data);
                                persistRetry(data);
                                retryQueue.add(data);
                            }
                    }
            }
            else if (action.endsWith(".SmsRetryService.RETRY_ALL_SMS_IN_QUEUE"))
            {
                resendAllQueued();
            }
            else if (action.endsWith(".SmsRetryService.ACTION_RESTART_SMS_RETRY"))
            {
                restartRetries();
            }
            else if(action.endsWith(".SmsRetryService.ACTION_USER_LOGGED_OUT"))
            {
                clearPreferences();
            }
            else if (action.endsWith(".SmsRetryService.CANCEL_PENDING_SENDS"))
            {
                cancelAllTimeouts();
                setReceiversEnabled(false);
                stopSelf();
            }
        }
    }

    /**
     * The SMS_ADDRESS extra fills the address slot and SMS_TYPE fills the type slot. The listener
     * is read back as a Serializable extra and may be null.
     */
    private SmsRetryData buildRetryData(Intent intent, int retry)
    {
        String userId = intent.getStringExtra(SmsSenderService.SMS_INVITE_USER_ID);
        String type = intent.getStringExtra(SmsSenderService.SMS_ADDRESS);
        String message = intent.getStringExtra(SmsSenderService.SMS_MESSAGE);
        String inviteMethod = intent.getStringExtra(SmsSenderService.SMS_TYPE);
        SmsSenderService.SmsSendResultListener failedListener = (SmsSenderService.SmsSendResultListener)intent.getSerializableExtra(
                SmsSenderService.SMS_RESULT_LISTENER);

        return new SmsRetryData(userId, type, message, inviteMethod, retry, failedListener);
    }

    /**
     * Readdresses the same intent, with all its extras, to SmsSenderService with the platform
     * method. For that method SmsSenderService calls the listener's onFailure instead of sending.
     * Both queued records for the message are then dropped.
     */
    private void sendViaPlatform(Intent intent)
    {
        String type = intent.getStringExtra(SmsSenderService.SMS_ADDRESS);
        String message = intent.getStringExtra(SmsSenderService.SMS_MESSAGE);
        String categoryString = type + message;

        intent.setClass(this, SmsSenderService.class);

        intent.putExtra(SmsSenderService.SMS_SEND_METHOD, SmsSenderService.SMS_METHOD_PLATFORM);
        startService(intent);

        removeRetryByCategory(categoryString);
        removeTimeoutByCategory(categoryString);

        if (retryQueue.isEmpty() && timeoutQueue.isEmpty())
        {
            setReceiversEnabled(false);
        }

    }

    /**
     * Removes only the first record whose key matches. The break stops the loop right after the
     * removal, so the iterator never advances over a list changed under it.
     */
    private void removeTimeoutByCategory(String category)
    {
        for (SmsTimeoutData timeoutData : timeoutQueue)
        {
            if (TextUtils.equals(category, timeoutData.categoryString))
            {
                timeoutQueue.remove(timeoutData);
                saveTimeoutQueue();
                break;
            }

        }
    }

    /**
     * Toggles the phone-state receiver and the timeout receiver together as manifest components.
     */
    private void setReceiversEnabled(boolean bool)
    {
        DisplayUtils
                .setComponentEnabled(getBaseContext(), PhoneStateReceiver.class, bool);
        DisplayUtils
                .setComponentEnabled(getBaseContext(), TimeOutReceiver.class, bool);
        if (bool)
        {
            Logger.debug("SmsRetryTimeoutService", "receivers enabled");
        }
        else
        {
            Logger.debug("SmsRetryTimeoutService", "receivers disabled");
        }
    }

    /**
     * Re-arms an alarm for every stored retry. scheduleTimeout skips any whose timeout record
     * already exists, and each new alarm fires one hour from now.
     */
    private void restartRetries()
    {
        if(retryQueue.size() > 0)
        {
            for (SmsRetryData data : retryQueue)
            {
                scheduleTimeout(data);
            }
            setReceiversEnabled(true);
        }
    }

    /**
     * Clears every key in the preferences file, which includes both queues. The in-memory lists
     * stay as they are until the next intent reloads them.
     */
    private void clearPreferences()
    {
        setReceiversEnabled(false);
        getPreferences().edit().clear().apply();
    }

    private SharedPreferences getPreferences()
    {
        return getSharedPreferences("SMS_RETRY_PREFERENCES", MODE_PRIVATE);
    }

    /**
     * Appends the record to the stored array. If the stored text does not parse, the array is
     * replaced by one holding only this record. The caller adds the record to the in-memory list
     * itself.
     */
    private void persistRetry(SmsRetryData data)
    {
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        JSONArray retries;
        try
        {
            retries = new JSONArray(prefs.getString("PREFS_SMS_RETRY_QUEUE", "[]"));
        }
        catch(JSONException e)
        {
            retries = new JSONArray();
        }
        retries.put(data.toJson());
        editor.putString("PREFS_SMS_RETRY_QUEUE", retries.toString());
        editor.apply();
    }

    /**
     * Unlike persistRetry, this also appends the record to the in-memory timeout list, which
     * scheduleTimeout relies on when it checks the list size.
     */
    private void persistTimeout(SmsTimeoutData data)
    {
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        JSONArray timeouts;
        try
        {
            timeouts = new JSONArray(prefs.getString("PREFS_SMS_TIMEOUT_STRING", "[]"));
        }
        catch(JSONException e)
        {
            timeouts = new JSONArray();
        }
        timeouts.put(data.toJson());
        editor.putString("PREFS_SMS_TIMEOUT_STRING", timeouts.toString());
        editor.apply();
        timeoutQueue.add(data);
    }

    /**
     * A fresh Gson with InterfaceAdapter is built for each element so that the interface-typed
     * listener field can be restored. If one element fails, the whole preferences file is wiped,
     * but the records already loaded stay in memory and the loop goes on.
     */
    private void loadRetryQueue()
    {
        SharedPreferences prefs = getPreferences();
        retryQueue.clear();
        JSONArray retries;
        try
        {
            retries = new JSONArray(prefs.getString("PREFS_SMS_RETRY_QUEUE", "[]"));
        }
        catch(JSONException e)
        {
            retries = new JSONArray();
        }
        for (int i = 0; i < retries.length(); i++)
        {
            try
            {
                String nextRetry = retries.getString(i);
                Gson gson = new GsonBuilder().registerTypeAdapter(SmsSenderService.SmsSendResultListener.class,
                                                                                                  new InterfaceAdapter())
                                                                                                  .create();
                SmsRetryData data = gson.fromJson(nextRetry, SmsRetryData.class);
                retryQueue.add(data);
            }
            catch(JSONException | JsonSyntaxException e)
            {
                Logger.error("SmsRetryTimeoutService", "Failed to add SmsTimeoutData from shared preferences.");
                getPreferences().edit().clear().apply();
            }
        }
    }

    /**
     * Works like loadRetryQueue, but a plain Gson is enough because SmsTimeoutData holds only a
     * string and an int.
     */
    public void loadTimeoutQueue()
    {
        SharedPreferences prefs = getPreferences();
        timeoutQueue.clear();
        JSONArray timeouts;
        try
        {
            timeouts = new JSONArray(prefs.getString("PREFS_SMS_TIMEOUT_STRING", "[]"));
        }
        catch(JSONException e)
        {
            timeouts = new JSONArray();
        }

        for (int i = 0; i < timeouts.length(); i++)
        {
            try
            {
                String nextTimeout = timeouts.getString(i);
                SmsTimeoutData data = new Gson().fromJson(nextTimeout, SmsTimeoutData.class);
                timeoutQueue.add(data);
            }
            catch(JSONException | JsonSyntaxException e)
            {
                Logger.error("SmsRetryTimeoutService", "Failed to add SmsTimeoutData from shared preferences.");
                getPreferences().edit().clear().apply();
            }
        }
    }

    /**
     * Drops the stored retry array and the in-memory list. Timeout records and alarms are not
     * touched.
     */
    private void clearRetryQueue()
    {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.remove("PREFS_SMS_RETRY_QUEUE");
        editor.apply();
        retryQueue.clear();
    }

    /**
     * Rewrites the whole stored array from the in-memory list. An empty list stores "[]".
     */
    private void saveRetryQueue()
    {
        SharedPreferences.Editor editor = getPreferences().edit();
        JSONArray retries = new JSONArray();
        for(SmsRetryData datum: retryQueue)
        {
            retries.put(datum.toJson());
        }
        editor.putString("PREFS_SMS_RETRY_QUEUE", retries.toString());
        editor.apply();
    }

    private void saveTimeoutQueue()
    {
        SharedPreferences.Editor editor = getPreferences().edit();
        JSONArray timeouts = new JSONArray();
        for(SmsTimeoutData datum: timeoutQueue)
        {
            timeouts.put(datum.toJson());
        }
        editor.putString("PREFS_SMS_TIMEOUT_STRING", timeouts.toString());
        editor.apply();
    }

    /**
     * Deduplicates by key through SmsTimeoutData.equals. The alarm intent's extras mirror what
     * buildRetryData reads, so when TimeOutReceiver forwards it, sendViaPlatform finds the address
     * and message again.
     */
    private void scheduleTimeout(SmsRetryData data)
    {

        String category = data.toString();
        SmsTimeoutData timeoutData = new SmsTimeoutData(category, SmsTimeoutData.TYPE_RETRY);
        if (timeoutQueue.indexOf(timeoutData) == -1)
        {
            Intent alarmIntent = new Intent(this, TimeOutReceiver.class);
            alarmIntent.putExtra(SmsSenderService.SMS_INVITE_USER_ID, data.userId);
            alarmIntent.putExtra(SmsSenderService.SMS_ADDRESS, data.address);
            alarmIntent.putExtra(SmsSenderService.SMS_MESSAGE, data.message);
            alarmIntent.putExtra(SmsSenderService.SMS_TYPE, data.type);
            alarmIntent.putExtra(SmsSenderService.SMS_RETRY_COUNT, data.retryCount);
            alarmIntent.putExtra(SmsSenderService.SMS_RESULT_LISTENER, data.failedListener);
            // Every alarm uses request code 0, and Intent matching ignores extras but compares
            // categories. The key as category therefore gives each message its own PendingIntent,
            // and FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
            alarmIntent.addCategory(category);
            PendingIntent pendingIntent = PendingIntent
                    .getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            persistTimeout(timeoutData);

            // fall back to the platform after one hour
            alarmManager
                    .set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 3600000L, pendingIntent);
            // persistTimeout has already added the record, so a size of 1 means this is the first
            // pending timeout.
            if (timeoutQueue.size() == 1)
            {
                setReceiversEnabled(true);
            }
        }
    }

    /**
     * Rebuilds an intent with the same component and category as the scheduled one, so
     * getBroadcast returns that same PendingIntent and both it and its alarm are cancelled.
     */
    private void cancelTimeout(String category, boolean cancelQueue)
    {

        Intent alarmIntent = new Intent(this, TimeOutReceiver.class);
        alarmIntent.addCategory(category);
        PendingIntent pendingIntent = PendingIntent
                .getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (null != pendingIntent)
        {
            pendingIntent.cancel();
            alarmManager.cancel(pendingIntent);
            if (cancelQueue)
            {
                removeTimeoutByCategory(category);
            }
        }
    }

    /**
     * Passes false so that no list removal happens during the loop. The list is cleared and saved
     * once at the end.
     */
    private void cancelAllTimeouts()
    {
        if (null != timeoutQueue)
        {
            for(SmsTimeoutData timeout: timeoutQueue)
            {
                cancelTimeout(timeout.categoryString, false);
            }
            timeoutQueue.clear();
            saveTimeoutQueue();
        }
    }

    /**
     * Compares against toString, the address-plus-message key, and removes at most one record
     * before breaking out of the loop.
     */
    private void removeRetryByCategory(String category)
    {
        for (SmsRetryData retryData : retryQueue)
        {
            if (TextUtils.equals(category, retryData.toString()))
            {
                retryQueue.remove(retryData);
                saveRetryQueue();
                break;
            }
        }
    }

    /**
     * Each queued message goes back through SmsSenderService with its stored count, the internal
     * method and no listener. Only the retry queue is cleared; the timeout records and alarms
     * remain, and only the phone-state receiver is disabled.
     */
    private void resendAllQueued()
    {
        for (SmsRetryData retry : retryQueue)
        {
            SmsSenderService.sendSms(getBaseContext(), retry.type, retry.userId, retry.address, retry.message, retry.retryCount, null);
        }

        clearRetryQueue();
        DisplayUtils
                .setComponentEnabled(getBaseContext(), PhoneStateReceiver.class, false);
    }

    /**
     * Forwards the fired alarm intent, extras and category included, to the service's
     * platform-send action.
     */
    public static class TimeOutReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            SmsRetryService.startSmsSendPlatform(context, intent);
            Logger.debug("SmsRetryTimeoutService",
                     "timed out sending via platform message: " + intent.getStringExtra(SmsSenderService.SMS_MESSAGE));
        }
    }

    /**
     * Equality and hash use only categoryString, so two records with the same key but different
     * types count as the same. For example, a key whose hash is h gives the hash 336 + h.
     */
    static class SmsTimeoutData implements Serializable
    {
        String categoryString;
        int type;
        public static final int TYPE_PERMISSION = 1;
        public static final int TYPE_RETRY = 2;

        public SmsTimeoutData(String categoryString, int type)
        {
            this.categoryString = categoryString;
            this.type = type;
        }

        @Override
        public boolean equals(Object o)
        {
            if (o == null || getClass() != o.getClass())
            { return false; }

            SmsTimeoutData that = (SmsTimeoutData)o;

            return (categoryString == null ? that.categoryString == null : categoryString.equals(that.categoryString));

        }

        @Override
        public int hashCode()
        {
            int result = (categoryString != null ? categoryString.hashCode() : 0);
            result = 48 * 7 + result;
            return result;
        }

        public String toJson()
        {
            return new Gson().toJson(this);
        }
    }

    /**
     * Equality and hash use only message and address, which matches the toString key. For a
     * message hash m and an address hash a, the hash is (336 + m) * 48 + a.
     */
    static class SmsRetryData implements Serializable
    {
        String    userId;
        String    address;
        String    message;
        String    type;
        int       retryCount;
        SmsSenderService.SmsSendResultListener failedListener;

        public SmsRetryData(String userId, String address, String message, String type, int retryCount, SmsSenderService.SmsSendResultListener failedListener)
        {
            this.userId = userId;
            this.address = address;
            this.message = message;
            this.type = type;
            this.retryCount = retryCount;
            this.failedListener = failedListener;
        }

        @Override
        public String toString()
        {
            return address + message;
        }

        @Override
        public boolean equals(Object o)
        {
            if (o == null || getClass() != o.getClass())
            { return false; }

            SmsRetryData that = (SmsRetryData)o;

            if (message != null ? !message.equals(that.message) : that.message != null)
            { return false; }
            return !(address != null ? !address.equals(that.address) : that.address != null);

        }

        @Override
        public int hashCode()
        {
            int result = message != null ? message.hashCode() : 0;
            result = 48 * 7 + result;
            result = 48 * result + (address != null ? address.hashCode() : 0);
            return result;
        }

        /**
         * Needs the same InterfaceAdapter registration as loadRetryQueue so that the listener
         * field round-trips through JSON.
         */
        public String toJson()
        {
            return new GsonBuilder().registerTypeAdapter(SmsSenderService.SmsSendResultListener.class,
                                                                                       new InterfaceAdapter()).create()
                                                                        .toJson(this);
        }

        public int getUid()
        {
            return Integer.valueOf(this.toString());
        }
    }
}
