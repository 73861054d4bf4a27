package com.miritec.android.lists;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Asks SyncService for a sync of the signed-in user's lists. The extras go along with the request;
 * with "EXTRA_NOTIFY_LIST_SYNC_COMPLETE" the service broadcasts ".CustomIntent.ACTION_SYNC_LISTS_DONE"
 * once the sync has run.
 */
public final class ListSyncScheduler {

	private ListSyncScheduler() {
	}

	public static void requestSync(final Context context, final Bundle extras) {
		final Intent intent = new Intent(context, SyncService.class);
		intent.setAction(context.getPackageName() + ".CustomIntent.ACTION_SYNC_LISTS");
		if (extras != null) {
			intent.putExtras(extras);
		}
		context.startService(intent);
	}
}
