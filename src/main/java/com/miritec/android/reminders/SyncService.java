package com.miritec.android.reminders;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.reminders.RemindersContract.Accounts;
import com.miritec.android.utils.Logger;

/**
 * Runs reminder syncs on a background looper thread. It hands the shared sync adapter's binder to
 * the system and takes in-app sync requests sent through startService intents.
 */
public class SyncService extends Service {

	// Defines a handler object that's attached to the service's background
	// thread
	private ServiceHandler handler;

	/**
	 * Message codes for ServiceHandler. A sync-all request and an active-circle switch take the
	 * same path and sync a whole circle.
	 */
	private static final int MSG_SYNC_ALL_REQ = 1;

	private static final int MSG_SYNC_SINGLE_REQ = 2;

	private static final int MSG_SYNC_ACTIVE_CIRCLE = 3;

	// Stores the Looper that's created
	private Looper looper;

	// The SyncAdapter object that all requests for transfer are sent to.
	private static RemindersSyncAdapter syncAdapter = null;

	// Object to use as a thread-safe lock
	private static final Object syncAdapterLock = new Object();

	/**
	 * The done broadcast is sent only when the request carried this key, and the key's value is
	 * never read. The intent is limited to this package.
	 */
	private void broadcastSyncDone(Bundle extra) {
		if (null != extra
				&& extra.containsKey("EXTRA_NOTIFY_REMINDERS_SYNC_COMPLETE")) {
			String PACKAGE_NAME = getPackageName();
			Intent i = (new Intent(PACKAGE_NAME
					+ ".CustomIntent.ACTION_SYNC_REMINDERS_DONE")).setPackage(PACKAGE_NAME);
			sendBroadcast(i);
		}
	}

	@Override
	public void onCreate() {
		/*
		 * Create the sync adapter as a singleton.
		 */
		synchronized (syncAdapterLock) {
			// The adapter is static and shared by every instance of this service, so it is built
			// once per process. It is given the application context rather than this short-lived
			// service.
			if (syncAdapter == null) {
				syncAdapter = new RemindersSyncAdapter(getApplicationContext(),
						true);
			}
		}

		/*
		 * Start up the thread running the service. Note that we create a separate
		 * thread because the service normally runs in the process's main thread,
		 * which we don't want to block. We also make it background priority so
		 * CPU-intensive work will not disrupt our UI.
		 */
		HandlerThread thread = new HandlerThread("RemindersSyncService",
				Process.THREAD_PRIORITY_BACKGROUND);
		// The thread must be started before getLooper, which waits until the looper exists.
		thread.start();

		looper = thread.getLooper();
		handler = new ServiceHandler(looper);
	}

	@Override
	public void onDestroy() {
		looper.quit();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		/*
		 * Get the object that allows external processes to call onPerformSync().
		 */
		return syncAdapter.getSyncAdapterBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (null != intent) {
			Bundle extras;
			Logger.debug("RemindersSyncService", "Action: " + intent.getAction());
			// Actions are matched by suffix because senders prefix them with the package name.
			if (intent.getAction().endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH")) {
				Message message = handler.obtainMessage();
				message.what = MSG_SYNC_ACTIVE_CIRCLE;
				handler.sendMessage(message);
			}
			else if (intent.getAction().endsWith(".CustomIntent.ACTION_SYNC_REMINDERS")) {
				extras = intent.getExtras();
				// A request without a reminder id syncs the whole circle. A request with one syncs
				// only that reminder.
				if (null == extras.getString("sync_reminder_id")) {
					// Only one pending sync-all request is kept at a time
					if (!handler.hasMessages(MSG_SYNC_ALL_REQ)) {
						Logger.debug("RemindersSyncService", "MSG_SYNC_ALL_REQ");
						Message message = handler.obtainMessage();
						message.what = MSG_SYNC_ALL_REQ;
						message.obj = (null == extras) ? new Bundle() : extras;

						// A delay of 0, or no delay extra, sends the message at once. A delayed
						// message still counts for hasMessages, so sync-all requests that arrive
						// during the wait are dropped. For example, with a 5000 ms delay, a second
						// request 2000 ms later is ignored and the first request's extras are
						// used.
						long delay = extras.getLong("sync_delay");
						if (0 == delay)
							handler.sendMessage(message);
						else {
							Logger.debug("RemindersSyncService", "Got extra delay: " + delay);
							handler.sendMessageDelayed(message, delay);
						}
					}
					else {
						Logger.debug("RemindersSyncService", 
								"Ignored sync all req since one is already scheduled");						
					}
				}
				else {
					Logger.debug("RemindersSyncService", "MSG_SYNC_SINGLE_REQ");
					// While one single request is queued, later ones are dropped even if they name
					// another reminder. They are not merged.
					if (!handler.hasMessages(MSG_SYNC_SINGLE_REQ)) {
						Message message = handler.obtainMessage();
						message.what = MSG_SYNC_SINGLE_REQ;
						message.obj = (null == extras) ? new Bundle() : extras;
						handler.sendMessage(message);						
					}
					else {
						Logger.debug("RemindersSyncService", 
								"Ignored sync single req since one is already scheduled");
					}
				}
			}
			else {
				Logger.error("RemindersSyncService","Unidentified action in Intent!");
			}
		}
		// START_STICKY lets the system restart the service after it is killed, passing a null
		// intent, which the check above skips.
		return START_STICKY;
	}

	/**
	 * A dedicated looper to handle events in a different thread than the main ui
	 * thread
	 */
	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// This runs on the background thread. With no logged-in user the request is dropped
			// without syncing or broadcasting.
			final UserManager userManager = UserManager.getInstance(getBaseContext());
			String userId = userManager.getUserId();
			if (TextUtils.isEmpty(userId)) {
				Logger.error("RemindersSyncService","Error in ServiceHandler: no userId found!");
			}
			else {

				Bundle extras;
				if (null != msg.obj) {
					extras = (Bundle) msg.obj;
				}
				else {
					extras = new Bundle();
				}

				long accountRowId = getAccountId(getBaseContext(), userId);

				// getAccountId returns -1 only when creating the account row failed.
				if (accountRowId < 0) {
					Logger.error("RemindersSyncService","Lookup for a valid account id failed! return.");
					return;
				}

				// The id is stored in the request bundle and read back below. The same bundle
				// later goes to broadcastSyncDone.
				extras.putLong("account_row_id", accountRowId);
				/*
				 * Use the circle given with the request, else the active circle id
				 */
				String circleId = extras.getString("sync_reminder_circle_id");

				final CirclesManager circleStore = CirclesManager.getInstance(getBaseContext());

				// A circle id given with the request wins. Otherwise the active circle is used,
				// which may itself be null.
				if (circleId == null) {
					circleId = circleStore.getActiveCircleId();
				}

				long accountId = extras.getLong("account_row_id", -1L);				
				switch (msg.what) {
				case MSG_SYNC_ALL_REQ:
				case MSG_SYNC_ACTIVE_CIRCLE:
					syncAdapter.syncCircle( accountId, circleId);
					broadcastSyncDone(extras);
					break;
				case MSG_SYNC_SINGLE_REQ:
                    String id = extras.getString("sync_reminder_id");
                    boolean isDeleted = extras.getBoolean("sync_reminder_deleted");
					syncAdapter.syncReminder( accountId, circleId, id, isDeleted);
					broadcastSyncDone(extras);

					break;
				}
			}
		}
	}

	/**
	 * Sends a sync request to this service within the app.
	 * 
	 * @param context the context used to start the service
	 * @param extras the sync extras; a manual sync is requested if null
	 */
	public static void requestSync(Context context, Bundle extras) {
		// A null bundle becomes a manual sync. Having no sync_reminder_id, it is treated as a
		// sync-all request.
		if (null == extras) {
			extras = new Bundle();
			extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		}
		String PACKAGE_NAME = context.getPackageName();
		Intent msgIntent = new Intent(PACKAGE_NAME + ".CustomIntent.ACTION_SYNC_REMINDERS");
		Logger.debug("RemindersSyncService",
				"requestSync: "+msgIntent.getAction());
		// Explicit class and package send the intent only to this service. Its action still needs
		// the suffix that onStartCommand matches.
		msgIntent.setClass(context, SyncService.class);
		msgIntent.putExtras(extras);
		msgIntent.setPackage(PACKAGE_NAME);
		context.startService(msgIntent);
	}

	/**
	 * Gives the account id that should be used for the sync logic. Uses the user
	 * id of the current logged in user, creating the account if it does not exist
	 * 
	 * @param context the context used to reach the content resolver
	 * @param userId the id of the current user
	 * @return the account row id, or -1 if the account could not be created
	 */
	public static long getAccountId(final Context context, final String userId) {
		final ContentResolver resolver = context.getContentResolver();
		final Cursor cursor = resolver.query(Accounts.CONTENT_URI,
				new String[] { "_id" }, "userId=?",
				new String[] { userId }, null);
		long accountRowId = 0;
		// The first matching row is used. If the query returns null or no rows, an account row is
		// inserted for the user, so a user's first sync creates it.
		if (cursor != null && cursor.moveToNext()) {
			accountRowId = cursor.getLong(0);
		} else {
			ContentValues cv = new ContentValues();
			cv.put("userId", userId);
			final Uri uri = resolver.insert(Accounts.CONTENT_URI, cv);
			if (uri != null) {
				// The row id is the last path segment of the returned URI; a URI ending in /7
				// gives 7.
				accountRowId = ContentUris.parseId(uri);
				Logger.debug("RemindersSyncService",
						"New Account created: " + accountRowId + "  for userId: "
								+ userId);
			} else {
				Logger.error("RemindersSyncService",
						"Error! Sync failed! Account creation failed for current user!");
				if (cursor != null)
					cursor.close();
				return -1;
			}
		}
        if (cursor != null)
            cursor.close();

		return accountRowId;
	}
}
