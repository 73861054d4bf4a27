/*
 * Runs list syncing for the signed-in user on one background HandlerThread. onStartCommand turns
 * each intent action into a message for SyncHandler. The handler makes sure the user has an
 * account row, runs a full sync through the shared SyncAdapter, and then starts ListSyncManager.
 * The manager's callback posts its updates back onto the same handler. Each start and each
 * callback pushes a ten-minute alarm forward, and when it fires it sends the stop action that
 * halts the manager. syncAdapter and syncManager are static, so they outlive any single service
 * instance.
 */
package com.miritec.android.lists;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import com.miritec.android.core.UserManager;
import com.miritec.android.shared.utils.Logger;

import org.json.JSONObject;

public class SyncService extends Service {

	/**
	 * Guards only the lazy creation of the shared adapter in onCreate.
	 */
	private static final Object lock = new Object();

	private static SyncAdapter syncAdapter = null;
	private static ListSyncManager syncManager;

	private Looper looper;
	private SyncHandler handler;

	private static final int INITIAL_SYNC = 1;
	private static final int ACTIVE_USER_SWITCHED = 2;
	private static final int PUBNUB_UPDATE = 3;
	private static final int PUBNUB_STOP = 4;

	@Override
	public void onCreate() {
		super.onCreate();

		// guard against allocating duplicate adapters
		synchronized (lock) {
			// The adapter is created once per process and reused by later service instances;
			// onBind hands out its binder.
			if (syncAdapter == null) {
				syncAdapter = new SyncAdapter(getApplicationContext(), true);
			}
		}

		// Every handler message runs in turn on this single thread, so syncs, manager updates and
		// stops never run at the same time.
		final HandlerThread thread = new HandlerThread("ToDoSyncService", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		looper = thread.getLooper();
		handler = new SyncHandler(looper);
	}

	private final class SyncHandler extends Handler {

		public SyncHandler(final Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(final Message msg) {

			// The user is read when each message runs, not when it was queued, so work queued
			// before a sign-out is dropped here.
			final String userId = UserManager.getInstance(getBaseContext()).getUserId();

			if (TextUtils.isEmpty(userId)) {
				// user is not signed in
				return;
			}

			switch (msg.what) {
				// This case has no break, so it falls into INITIAL_SYNC: a user switch first
				// ensures an account row and then does a full sync and manager start. The switch
				// message carries no obj, so an empty Bundle is put in place for the cast below.
				case ACTIVE_USER_SWITCHED: {
					// make sure this user has an account on this device
					final ContentResolver resolver = getContentResolver();
					final String[] accountProj = { "_id" };
					final String userFilter = "userId=?";
					final String[] userArg = { userId };
					final Cursor c = resolver.query(ToDosContract.AccountsContract.CONTENT_URI, accountProj,
						userFilter, userArg, null);
					// An empty cursor means this user has no account row yet, so one is inserted
					// holding only userId.
					if (!c.moveToNext()) {
						final ContentValues cv = new ContentValues();
						cv.put("userId", userId);
						resolver.insert(ToDosContract.AccountsContract.CONTENT_URI, cv);
					}
					c.close();
					// replace message's obj with empty bundle
					msg.obj = new Bundle();
				}

				case INITIAL_SYNC: {

					// put together a list sync result
					final SyncResult syncResult = new SyncResult();
					// On every path into this case the object is a Bundle: the intent extras, or
					// an empty bundle set in onStartCommand or in the case above.
					final Bundle data = (Bundle)msg.obj;

					// do initial sync
					syncAdapter.onPerformSync(new Account(userId, "com.miritec.android.todos"), data,
						"com.belroria.android.friendlocator.todos.provider", null, syncResult);

					sendSyncCompleteBroadcast(data);
					
					// start sync manager
					startSyncManager(userId);

					break;
				}
				// These messages come only from the sync manager callback, which is created in
				// startSyncManager.
				case PUBNUB_UPDATE: {

					// pass the message along to sync manager for handling
					syncManager.onMessage((JSONObject)msg.obj);

					break;
				}
				// A stop can arrive before any sync has created the manager, hence the null check.
				case PUBNUB_STOP:
					if (null != syncManager) {
						syncManager.stop();
					}
					break;
			}
		}
	}
	
	/**
	 * Builds the manager once and reuses it. Its callback re-posts each received object onto the
	 * handler thread as PUBNUB_UPDATE and resets the stop alarm. start(userId) runs on every sync,
	 * including after a user switch.
	 */
	private void startSyncManager(String userId) {
		if (syncManager == null) {
			syncManager = new ListSyncManager(SyncService.this, 
					new ListSyncManager.SyncCallback() {
				@Override
				public void onSyncComplete(final Object msg) {
					scheduleStopAlarm();
					// delegate the message back to the sync handler where it
					// will be processed with the other messages
					final Message newMsg = handler.obtainMessage();
					newMsg.what = PUBNUB_UPDATE;
					newMsg.obj = msg;
					handler.sendMessage(newMsg);
				}
			});
		}
		syncManager.start(userId);
		scheduleStopAlarm();
	}
	
	/**
	 * The same intent, request code 0 and FLAG_UPDATE_CURRENT give a matching PendingIntent each
	 * time, so cancel in scheduleStopAlarm removes the alarm set earlier.
	 */
	private PendingIntent createStopPendingIntent() {
		Intent intent = new Intent(this, SyncService.class);
		intent.setAction(".CustomIntent.ACTION_LISTS_STOP_WHEN_INACTIVE");
		return PendingIntent.getService(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * 600000 ms is ten minutes on the elapsed-time clock, with wake-up. Each call restarts the
	 * countdown: a callback five minutes after start moves the stop to fifteen minutes.
	 */
	private void scheduleStopAlarm() {
		AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(createStopPendingIntent());
		alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
				+ 600000L, createStopPendingIntent());
	}

	/**
	 * Actions are matched by suffix, so any package prefix is accepted. START_STICKY lets the
	 * system restart the service with a null intent, which is why intent is checked before use.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Logger.log("ToDosSyncService", "starting ... " + intent);

		if (intent != null) {
			if (intent.getAction().endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH")) {

				// schedule a new sync message
				final Message msg = handler.obtainMessage();
				msg.what = ACTIVE_USER_SWITCHED;
				handler.sendMessage(msg);

			} else if (intent.getAction().endsWith(".CustomIntent.ACTION_SYNC_LISTS")) {

				final Bundle data = intent.getExtras();

				// schedule sync if one isn't already scheduled
				if (!handler.hasMessages(INITIAL_SYNC)) {
					final Message msg = handler.obtainMessage();
					msg.what = INITIAL_SYNC;
					msg.obj = null == data ? new Bundle() : data;
					handler.sendMessage(msg);
				} else {
					Logger.log("ToDosSyncService", "Ignored sync req since one is already scheduled");
					sendSyncCompleteBroadcast(data);
				}
			} else if (intent.getAction().endsWith(".CustomIntent.ACTION_LISTS_STOP_WHEN_INACTIVE")) {
				// Only one queued stop is kept.
				if (!handler.hasMessages(PUBNUB_STOP)) {
					final Message msg = handler.obtainMessage();
					msg.what = PUBNUB_STOP;
					handler.sendMessage(msg);
				} else {
					Logger.log("ToDosSyncService", "Ignored req for pubnub stop since one is already scheduled");
				}				
			}

		}

		return START_STICKY;
	}

	private void sendSyncCompleteBroadcast(final Bundle data) {

		// The broadcast is sent only when the caller set this extra; a null bundle, from an intent
		// without extras, sends nothing.
		if (data == null || !data.containsKey("EXTRA_NOTIFY_LIST_SYNC_COMPLETE")) {
			return;
		}

		// send broadcast letting the caller know that the sync has completed
		final String pkg = getPackageName();
		// setPackage limits delivery to receivers in this app.
		sendBroadcast(new Intent(pkg + ".CustomIntent.ACTION_SYNC_LISTS_DONE").setPackage(pkg));
	}

	@Override
	public void onDestroy() {
		// Ends the handler thread; messages still queued are not run.
		looper.quit();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return syncAdapter.getSyncAdapterBinder();
	}
}
