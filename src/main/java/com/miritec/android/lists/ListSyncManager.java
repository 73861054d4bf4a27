package com.miritec.android.lists;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.miritec.android.shared.utils.Logger;

import org.json.JSONObject;

/**
 * Keeps the signed-in user's lists current while SyncService runs: started for a user after each sync,
 * stopped when the service has seen no list activity for a while. A live update that reaches it through
 * {@link SyncCallback} is handed back to the service's thread and then to {@link #onMessage(JSONObject)},
 * which syncs the lists again. (The live update channel itself, a PubNub channel in the older app, is not
 * in this tree: no channel name or keys for lists exist, so no update arrives through it.)
 */
public class ListSyncManager {

	private static final String TAG = "ListSyncManager";

	/** Receives each live update; SyncService posts it back to its own thread. */
	public interface SyncCallback {
		void onSyncComplete(Object msg);
	}

	private final Context context;
	private final SyncCallback callback;
	private String userId;

	public ListSyncManager(final Context context, final SyncCallback callback) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.callback = callback;
	}

	public synchronized void start(final String userId) {
		this.userId = userId;
	}

	public synchronized void stop() {
		userId = null;
	}

	/** An update for the user's lists: runs a sync, unless the manager was stopped or the update is for someone else. */
	public void onMessage(final JSONObject msg) {
		final String current;
		synchronized (this) {
			current = userId;
		}
		if (current == null || msg == null) {
			return;
		}
		final String target = msg.optString("userId", null);
		if (!TextUtils.isEmpty(target) && !target.equals(current)) {
			Logger.log(TAG, "Update for another user ignored");
			return;
		}
		ListSyncScheduler.requestSync(context, new Bundle());
	}
}
