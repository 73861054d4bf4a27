/*
 * Runs each sync in three steps in a fixed order: local list changes go up first, then local item
 * changes, then the server's lists come down and overwrite whatever local rows are still clean.
 * Pushing lists before items lets a new item find its list's server id in the same pass. Pulling
 * last means rows that were just pushed are clean again and take the server's values. Every
 * provider call uses a sync-adapter URI, so BaseContentProvider stores these writes as given and
 * does not request another network sync for them. An ApiException stops the remaining steps and
 * counts as one I/O error.
 */
package com.miritec.android.lists;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.miritec.android.lists.ToDosContract.AccountsContract;
import com.miritec.android.lists.ToDosContract.SharesContract;
import com.miritec.android.lists.ToDosContract.ToDoItemsContract;
import com.miritec.android.lists.ToDosContract.ToDoListsContract;
import com.miritec.android.models.gson.ToDoItem;
import com.miritec.android.models.gson.ToDoList;
import com.miritec.android.models.gson.ToDoListRelationship;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Syncs one user's lists and items (the account's name is the user id) with the server: local changes
 * (rows marked dirty) are sent first, then the server's lists replace the clean local rows. Works
 * through the content resolver, so it runs with or without a provider client.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

	private static final String TAG = "ToDosSyncAdapter";

	/**
	 * Sync-adapter URIs make the provider store writes as given, and they let these queries see
	 * rows marked deleted.
	 */
	private static final Uri LISTS = ToDosContract.asSyncAdapter(ToDoListsContract.CONTENT_URI);
	private static final Uri ITEMS = ToDosContract.asSyncAdapter(ToDoItemsContract.CONTENT_URI);
	private static final Uri SHARES = ToDosContract.asSyncAdapter(SharesContract.CONTENT_URI);

	public SyncAdapter(final Context context, final boolean autoInitialize) {
		super(context, autoInitialize);
	}

	@Override
	public void onPerformSync(final Account account, final Bundle extras, final String authority,
			final ContentProviderClient provider, final SyncResult syncResult) {
		final Context context = getContext();
		final ContentResolver resolver = context.getContentResolver();
		final String userId = account.name;
		// The account row's _id is the accountId that ties lists to this user; with no row yet,
		// there is nothing to sync.
		final long accountId = findAccount(resolver, userId);
		if (accountId < 0) {
			Logger.log(TAG, "No lists account for the user yet");
			return;
		}
		try {
			pushLists(context, resolver, accountId, userId, syncResult);
			pushItems(context, resolver, syncResult);
			pullLists(context, resolver, accountId, syncResult);
		} catch (ApiException e) {
			Logger.log(TAG, "List sync failed", e);
			syncResult.stats.numIoExceptions++;
		}
	}

	/**
	 * Takes the first matching account row, or returns -1 when there is none or the query returns
	 * no cursor.
	 */
	private static long findAccount(final ContentResolver resolver, final String userId) {
		final Cursor c = resolver.query(AccountsContract.CONTENT_URI, new String[] { AccountsContract._ID },
				"userId=?", new String[] { userId }, null);
		try {
			return c != null && c.moveToNext() ? c.getLong(0) : -1;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * pushLists reads these columns by position: 0 _id, 1 serverId, 2 clientId, 3 circleId, 4
	 * ownerId, 5 title, 6 shareWithNew, 7 created, 8 updated, 9 deleted. Reordering the array
	 * breaks those reads.
	 */
	private static final String[] LIST_COLUMNS = { "_id", "serverId", "clientId", "circleId", "ownerId", "title",
			"shareWithNew", "created", "updated", "deleted", "dirty" };

	/** Sends the account's new, changed and deleted lists. */
	private void pushLists(final Context context, final ContentResolver resolver, final long accountId,
			final String userId, final SyncResult syncResult) throws ApiException {
		final Cursor c = resolver.query(LISTS, LIST_COLUMNS, "accountId=? AND dirty=1",
				new String[] { Long.toString(accountId) }, null);
		if (c == null) {
			return;
		}
		try {
			while (c.moveToNext()) {
				final long id = c.getLong(0);
				final String serverId = c.getString(1);
				final Uri row = ContentUris.withAppendedId(LISTS, id);
				// A deleted row is removed on the server only if it ever got a server id. It is
				// then dropped locally together with its items and shares.
				if (c.getInt(9) == 1) {
					if (serverId != null) {
						new ToDoList(serverId).delete(context);
					}
					deleteList(resolver, id);
					syncResult.stats.numDeletes++;
					continue;
				}
				// Rows with no owner are sent as owned by the syncing user, and that owner is
				// written back after the save.
				final String ownerId = TextUtils.isEmpty(c.getString(4)) ? userId : c.getString(4);
				final ToDoList list = new ToDoList(c.getString(5), ownerId, c.getLong(7), c.getLong(8));
				// A known server id makes the save an update. Otherwise the client id goes along
				// so the server can identify the new list.
				if (serverId != null) {
					list.setId(serverId);
				} else {
					list.setClientId(c.getString(2));
				}
				list.setShareWithNew(c.getInt(6));
				final String circleId = c.getString(3);
				// Members of the list's circle recorded in shares are sent as excluded from the
				// list.
				if (!TextUtils.isEmpty(circleId)) {
					final ToDoListRelationship relationship = new ToDoListRelationship(circleId);
					for (String excluded : excludedUsers(resolver, id, circleId)) {
						relationship.excludeUser(excluded);
					}
					list.addRelationship(relationship);
				}
				final ToDoList saved = list.save(context);
				final ContentValues values = new ContentValues();
				values.put("dirty", 0);
				// Clears dirty only if the row has not changed since it was read. Example: the row
				// was read with updated=1000 and the user edits it during the save, setting
				// updated=1001. The where clause then fails, the row stays dirty, and it is pushed
				// again on the next sync.
				resolver.update(row, values, "updated=? AND deleted=0", new String[] { Long.toString(c.getLong(8)) });
				values.clear();
				// Written unconditionally, so a new list keeps its server id even while it stays
				// dirty, and the next push updates it instead of creating it again.
				values.put("serverId", saved.getId());
				values.put("ownerId", ownerId);
				resolver.update(row, values, null, null);
				if (serverId == null) {
					syncResult.stats.numInserts++;
				} else {
					syncResult.stats.numUpdates++;
				}
			}
		} finally {
			c.close();
		}
	}

	/**
	 * Reads the users left out of a circle for one local list; an empty list means nobody is
	 * excluded.
	 */
	private static List<String> excludedUsers(final ContentResolver resolver, final long listId, final String circleId) {
		final List<String> users = new ArrayList<String>();
		final Cursor c = resolver.query(SHARES, new String[] { "userId" }, "listId=? AND circleId=?",
				new String[] { Long.toString(listId), circleId }, null);
		if (c != null) {
			while (c.moveToNext()) {
				users.add(c.getString(0));
			}
			c.close();
		}
		return users;
	}

	/**
	 * Items and shares point to the list only through listId, so they are deleted here before the
	 * list row itself.
	 */
	private static void deleteList(final ContentResolver resolver, final long id) {
		final String[] args = { Long.toString(id) };
		resolver.delete(ITEMS, "listId=?", args);
		resolver.delete(SHARES, "listId=?", args);
		resolver.delete(ContentUris.withAppendedId(LISTS, id), null, null);
	}

	/** Sends new, changed and deleted items of lists the server already holds. */
	private void pushItems(final Context context, final ContentResolver resolver, final SyncResult syncResult)
			throws ApiException {
		// Column positions used below: 0 _id, 1 serverId, 2 clientId, 3 listId, 4 text, 5
		// completed, 6 completedBy, 7 completedTime, 8 created, 9 updated, 10 deleted.
		final Cursor c = resolver.query(ITEMS, new String[] { "_id", "serverId", "clientId", "listId", "text",
				"completed", "completedBy", "completedTime", "created", "updated", "deleted" }, "dirty=1", null, null);
		if (c == null) {
			return;
		}
		try {
			while (c.moveToNext()) {
				final long id = c.getLong(0);
				final String serverId = c.getString(1);
				final Uri row = ContentUris.withAppendedId(ITEMS, id);
				if (c.getInt(10) == 1) {
					if (serverId != null) {
						new ToDoItem(serverId).delete(context);
					}
					resolver.delete(row, null, null);
					syncResult.stats.numDeletes++;
					continue;
				}
				// Null when the parent list row is gone or has no server id yet; such items stay
				// dirty.
				final String listServerId = listServerId(resolver, c.getLong(3));
				if (listServerId == null) {
					// the list reaches the server first; the item goes with the next sync
					continue;
				}
				final ToDoItem item = new ToDoItem(c.getString(4), c.getLong(8), c.getLong(9));
				if (serverId != null) {
					item.setId(serverId);
				} else {
					item.setClientId(c.getString(2));
				}
				if (c.getInt(5) == 1) {
					item.setCompleted(true, c.getString(6), c.getLong(7));
				}
				final ToDoItem saved = item.save(context, listServerId);
				final ContentValues values = new ContentValues();
				values.put("dirty", 0);
				// Same guard as for lists: an edit made during the save moves updated, so the item
				// stays dirty and is sent again.
				resolver.update(row, values, "updated=? AND deleted=0", new String[] { Long.toString(c.getLong(9)) });
				values.clear();
				values.put("serverId", saved.getId());
				resolver.update(row, values, null, null);
				syncResult.stats.numEntries++;
			}
		} finally {
			c.close();
		}
	}

	/**
	 * Looks up one list row by local id and returns its server id, or null.
	 */
	private static String listServerId(final ContentResolver resolver, final long listId) {
		final Cursor c = resolver.query(ContentUris.withAppendedId(LISTS, listId), new String[] { "serverId" }, null,
				null, null);
		try {
			return c != null && c.moveToNext() ? c.getString(0) : null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Stores the server's lists: clean local rows take the server's values, lists and items the server no
	 * longer has are removed, rows changed locally since they were sent are left for the next sync.
	 */
	private void pullLists(final Context context, final ContentResolver resolver, final long accountId,
			final SyncResult syncResult) throws ApiException {
		final List<ToDoList> lists = ToDoList.getLists(context, -1);
		final Set<String> seen = new HashSet<String>();
		final String account = Long.toString(accountId);
		for (ToDoList list : lists) {
			// The server ids seen here decide which clean local lists survive the removal pass
			// below.
			seen.add(list.getId());
			final ContentValues values = new ContentValues();
			values.put("serverId", list.getId());
			values.put("accountId", accountId);
			values.put("ownerId", list.getUserId());
			values.put("title", list.getTitle());
			values.put("created", list.getCreated());
			values.put("updated", list.getUpdated());
			values.put("shareWithNew", list.getShareWithNew());
			final List<ToDoListRelationship> relationships = list.getRelationships();
			if (relationships != null && !relationships.isEmpty()) {
				// Only the first relationship's id is stored as the list's circle; the excluded
				// users of every relationship go to shares.
				values.put("circleId", relationships.get(0).getId());
			}
			values.put("dirty", 0);
			values.put("deleted", 0);

			long localId = -1;
			int dirty = 0;
			final Cursor c = resolver.query(LISTS, new String[] { "_id", "dirty" }, "accountId=? AND serverId=?",
					new String[] { account, list.getId() }, null);
			if (c != null) {
				if (c.moveToNext()) {
					localId = c.getLong(0);
					dirty = c.getInt(1);
				}
				c.close();
			}
			// There are three cases: no local row inserts the list; a clean row is overwritten; a
			// dirty row is skipped entirely, including its shares and items, so unsent local edits
			// are not lost.
			if (localId < 0) {
				final Uri inserted = resolver.insert(LISTS, values);
				// A failed insert has no local id to attach shares and items to, so the list is
				// skipped.
				if (inserted == null) {
					continue;
				}
				localId = ContentUris.parseId(inserted);
				syncResult.stats.numInserts++;
			} else if (dirty == 0) {
				resolver.update(ContentUris.withAppendedId(LISTS, localId), values, null, null);
				syncResult.stats.numUpdates++;
			} else {
				continue;
			}
			storeShares(resolver, localId, relationships);
			storeItems(resolver, localId, list.getItems(), syncResult);
		}

		// Only clean rows that already have a server id can be removed. Unsent new lists and dirty
		// rows stay. Example: local clean lists A and B, with the server returning only A, deletes
		// B with its items and shares.
		final Cursor c = resolver.query(LISTS, new String[] { "_id", "serverId" },
				"accountId=? AND dirty=0 AND serverId IS NOT NULL", new String[] { account }, null);
		if (c != null) {
			final List<Long> gone = new ArrayList<Long>();
			while (c.moveToNext()) {
				if (!seen.contains(c.getString(1))) {
					gone.add(c.getLong(0));
				}
			}
			c.close();
			for (long id : gone) {
				deleteList(resolver, id);
				syncResult.stats.numDeletes++;
			}
		}
	}

	private static void storeShares(final ContentResolver resolver, final long listId,
			final List<ToDoListRelationship> relationships) {
		// Shares are replaced, not merged, so users no longer excluded on the server disappear
		// locally.
		resolver.delete(SHARES, "listId=?", new String[] { Long.toString(listId) });
		if (relationships == null) {
			return;
		}
		for (ToDoListRelationship relationship : relationships) {
			if (relationship.getExcluded() == null) {
				continue;
			}
			for (String userId : relationship.getExcluded()) {
				final ContentValues values = new ContentValues();
				values.put("listId", listId);
				values.put("circleId", relationship.getId());
				values.put("userId", userId);
				resolver.insert(SHARES, values);
			}
		}
	}

	private static void storeItems(final ContentResolver resolver, final long listId, final List<ToDoItem> items,
			final SyncResult syncResult) {
		// A null item list leaves the list's local items untouched; none of them are removed.
		if (items == null) {
			return;
		}
		final String list = Long.toString(listId);
		final Set<String> seen = new HashSet<String>();
		for (ToDoItem item : items) {
			seen.add(item.getId());
			final ContentValues values = new ContentValues();
			values.put("serverId", item.getId());
			values.put("listId", listId);
			values.put("text", item.getTitle());
			values.put("completed", item.isCompleted() ? 1 : 0);
			values.put("completedBy", item.getCompletedBy());
			values.put("completedTime", item.getCompletedTime());
			values.put("created", item.getCreated());
			values.put("updated", item.getUpdated());
			values.put("dirty", 0);
			values.put("deleted", 0);
			final Cursor c = resolver.query(ITEMS, new String[] { "_id", "dirty" }, "listId=? AND serverId=?",
					new String[] { list, item.getId() }, null);
			long localId = -1;
			int dirty = 0;
			if (c != null) {
				if (c.moveToNext()) {
					localId = c.getLong(0);
					dirty = c.getInt(1);
				}
				c.close();
			}
			// The same rule as for lists: insert when the item is new, overwrite when it is clean,
			// and leave a dirty item as it is.
			if (localId < 0) {
				resolver.insert(ITEMS, values);
				syncResult.stats.numInserts++;
			} else if (dirty == 0) {
				resolver.update(ContentUris.withAppendedId(ITEMS, localId), values, null, null);
				syncResult.stats.numUpdates++;
			}
		}
		// Removes clean items of this list whose server ids the server no longer returned. Unsent
		// and dirty items are kept.
		final Cursor c = resolver.query(ITEMS, new String[] { "_id", "serverId" },
				"listId=? AND dirty=0 AND serverId IS NOT NULL", new String[] { list }, null);
		if (c != null) {
			final List<Long> gone = new ArrayList<Long>();
			while (c.moveToNext()) {
				if (!seen.contains(c.getString(1))) {
					gone.add(c.getLong(0));
				}
			}
			c.close();
			for (long id : gone) {
				resolver.delete(ContentUris.withAppendedId(ITEMS, id), null, null);
				syncResult.stats.numDeletes++;
			}
		}
	}
}
