/*
 * Content provider over SQLite tables of lists, items, accounts, shares and list settings.
 * URI_MATCHER maps each URI to a table, its filters and its sync rules. Local writes (fromSync
 * false) flag rows or the parent list dirty and stamp clientId and timestamps. Local deletes of
 * lists and items only set deleted=1, for the sync adapter to push. Writes from the sync adapter
 * skip the flags and delete rows outright. Local reads hide soft-deleted rows, and list reads join
 * settings to drop hidden lists. Bad input is mostly reported without throwing, giving an empty
 * cursor, a null Uri or 0.
 */
package com.miritec.android.lists;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.miritec.android.shared.utils.Life360SilentException;
import com.miritec.android.shared.utils.DisplayUtils;

import java.util.HashMap;
import java.util.UUID;

public final class ToDosProvider extends BaseContentProvider {

	/**
	 * Match codes for URI_MATCHER; each Single code's URI ends in a numeric row id.
	 */
	private static final int ToDoListsMultiple = 1;
	private static final int ToDoListsSingle = 2;
	private static final int ToDoItemsMultiple = 3;
	private static final int ToDoItemsSingle = 4;
	private static final int AccountsMultiple = 5;
	private static final int AccountsSingle = 6;
	private static final int SharesMultiple = 7;
	private static final int SharesSingle = 8;
	private static final int SettingsMultiple = 9;
	private static final int SettingsSingle = 10;
	private static final int ToDoListsWithToDoItemCount = 11;

	private static final UriMatcher URI_MATCHER;

	/**
	 * Projection maps for the joined list queries; callers name columns by map key, and the values
	 * qualify names that both joined tables share.
	 */
	private static HashMap<String, String> listProjectionMap;
	private static HashMap<String, String> countProjectionMap;

	@Override
	protected SQLiteOpenHelper createOpenHelper(final Context ctx) {
		// The passed context is not used; the helper is built on the provider's own context.
		return new ToDosDatabaseHelper(getContext());
	}

	@Override
	protected boolean isSyncableUri(final Uri uri) {
		final int code = URI_MATCHER.match(uri);
		// Only accounts URIs are reported as not syncable; every other URI, unmatched ones
		// included, counts as syncable.
		return !(code == AccountsMultiple || code == AccountsSingle);
	}

	/**
	 * Sync-adapter callers see every row, soft-deleted ones included; other callers get the
	 * deleted and visibility filters. Each default sort is by creation time.
	 */
	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
			final String sortOrder) {

		final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		String orderBy = sortOrder;
		String groupBy = null;
		String[] args = selectionArgs;

		final boolean fromSync = isCallerSyncAdapter(uri);

		// The empty cursor in the requested columns is what comes back for an unknown URI or a
		// failed query, so callers never get null.
		Cursor cursor = new MatrixCursor(projection != null ? projection : new String[0]);

		switch (URI_MATCHER.match(uri)) {
			case ToDoListsWithToDoItemCount: {
				orderBy = TextUtils.isEmpty(sortOrder) ? "todolists.created ASC" : sortOrder;
				if (fromSync) {
					builder.setTables("todolists");
				} else {
					builder.setProjectionMap(countProjectionMap);
					builder.setTables("todolists LEFT JOIN settings ON (settings.listId=todolists._id)");
					// A list with no settings row has NULL visibility after the LEFT JOIN and
					// stays visible; any value other than 1 hides it.
					builder.appendWhere("todolists.deleted !=1 AND (visibility=1 OR visibility IS NULL)");
					groupBy = "todolists._id";
				}
				break;
			}
			case ToDoListsMultiple: {
				orderBy = TextUtils.isEmpty(sortOrder) ? "created ASC" : sortOrder;
				if (fromSync) {
					builder.setTables("todolists");
				} else {
					builder.setProjectionMap(listProjectionMap);

					builder.setTables("todolists LEFT JOIN settings ON (settings.listId=todolists._id)");

					builder.appendWhere("deleted !=1 AND (visibility=1 OR visibility IS NULL)");
				}
				break;
			}
			case ToDoListsSingle: {
				orderBy = TextUtils.isEmpty(sortOrder) ? "created ASC" : sortOrder;
				builder.setTables("todolists");
				// The numeric id from the URI path is added as a selection argument for the "_id
				// =?" filter below.
				args = DisplayUtils.appendSelectionArg(selectionArgs, uri.getLastPathSegment());
				if (!fromSync) {
					builder.appendWhere("deleted !=1 AND _id =? ");
				} else {
					builder.appendWhere("_id =? ");
				}
				break;
			}
			case ToDoItemsMultiple: {
				orderBy = TextUtils.isEmpty(sortOrder) ? "created ASC" : sortOrder;
				builder.setTables("todoitems");
				if (!fromSync) {
					builder.appendWhere("deleted !=1");
				}
				break;
			}
			case ToDoItemsSingle: {
				orderBy = TextUtils.isEmpty(sortOrder) ? "created ASC" : sortOrder;
				builder.setTables("todoitems");
				args = DisplayUtils.appendSelectionArg(selectionArgs, uri.getLastPathSegment());
				if (!fromSync) {
					builder.appendWhere("deleted !=1 AND _id =? ");
				} else {
					builder.appendWhere("_id =? ");
				}
				break;
			}
			case AccountsMultiple: {
				builder.setTables("accounts");
				break;
			}
			case AccountsSingle: {
				builder.setTables("accounts");
				args = DisplayUtils.appendSelectionArg(selectionArgs, uri.getLastPathSegment());

				builder.appendWhere("_id =? ");
				break;
			}
			case SharesMultiple: {
				builder.setTables("shares");
				break;
			}
			case SharesSingle: {
				builder.setTables("shares");
				args = DisplayUtils.appendSelectionArg(selectionArgs, uri.getLastPathSegment());
				builder.appendWhere("_id =? ");
				break;
			}
			case SettingsMultiple: {
				builder.setTables("settings");
				break;
			}
			case SettingsSingle: {
				builder.setTables("settings");
				args = DisplayUtils.appendSelectionArg(selectionArgs, uri.getLastPathSegment());
				builder.appendWhere("_id =? ");
				break;
			}
			default: {
				Life360SilentException.report(new IllegalArgumentException(uri.toString()));
				return cursor;
			}
		}

		try {
			final SQLiteDatabase db = getOpenHelper().getReadableDatabase();
			cursor = builder.query(db, projection, selection, args, groupBy, null, orderBy, null);
			// Cursor observers are told to refresh when this URI changes.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		} catch (Exception throwable) {
			Life360SilentException.report(throwable);
		}
		return cursor;

	}

	@Override
	public String getType(final Uri uri) {
		switch (URI_MATCHER.match(uri)) {
			case ToDoListsMultiple: {
				return "vnd.android.cursor.dir/vnd.life360.todo-list";
			}
			case ToDoListsSingle: {
				return "vnd.android.cursor.item/vnd.life360.todo-list";
			}
			case ToDoItemsMultiple: {
				return "vnd.android.cursor.dir/vnd.life360.todo-item";
			}
			case ToDoItemsSingle: {
				return "vnd.android.cursor.item/vnd.life360.todo-item";
			}
			default: {
				return null;
			}
		}
	}

	/**
	 * Invalid lists or items, with no title, no listId or empty text, are still inserted, but with
	 * dirty=1 and deleted=1, as pending soft deletes. Shares or settings without the needed keys
	 * return null without inserting. Caller-supplied created and updated are kept; missing ones
	 * get the current time in ms.
	 */
	@Override
	protected Uri insertRow(final Uri uri, ContentValues values, final boolean fromSync) {

		Uri resultUri = null;
		String table;
		final SQLiteDatabase db = getOpenHelper().getWritableDatabase();

		switch (URI_MATCHER.match(uri)) {
			case ToDoListsMultiple: {
				table = "todolists";

				final String title = values.containsKey("title") ? values
						.getAsString("title") : null;
				if (TextUtils.isEmpty(title)) {
					Life360SilentException.report(new IllegalArgumentException("List must have a title"));
					values.put("dirty", 1);
					values.put("deleted", 1);
				}

				final long now = System.currentTimeMillis();
				if (!values.containsKey("created")) {
					values.put("created", now);
				}
				if (!values.containsKey("updated")) {
					values.put("updated", now);
				}
				// Local inserts get a new random clientId and the dirty flag; sync inserts keep
				// whatever clientId the values hold.
				if (!fromSync) {
					values.put("clientId", UUID.randomUUID().toString());
					values.put("dirty", 1);
				}

				break;
			}
			case ToDoItemsMultiple: {
				table = "todoitems";
				String item_text = values.getAsString("text");
				if (!values.containsKey("listId")) {
					Life360SilentException.report(new IllegalArgumentException("Missing list ID "));
					values.put("dirty", 1);
					values.put("deleted", 1);
				}
				if (TextUtils.isEmpty(item_text)) {
					Life360SilentException.report(new IllegalArgumentException("Item with empty text"));
					values.put("dirty", 1);
					values.put("deleted", 1);
				}
				if (!values.containsKey("completed")) {
					values.put("completed", 0);
				}
				final long now = System.currentTimeMillis();
				if (!values.containsKey("created")) {
					values.put("created", now);
				}
				if (!values.containsKey("updated")) {
					values.put("updated", now);
				}
				if (!fromSync) {
					values.put("clientId", UUID.randomUUID().toString());
					values.put("dirty", 1);
				}
				break;
			}
			case SharesMultiple: {
				table = "shares";

				// A share needs listId, circleId and userId. A local share insert first flags its
				// list dirty, and throws SQLException if no list has that _id, so no orphan share
				// row is written.
				if (!values.containsKey("listId")) {
					Life360SilentException.report(new IllegalArgumentException("Share without list ID?"));
					return resultUri;
				}

				final String circleId = values.getAsString("circleId");
				final String userId = values.getAsString("userId");
				if (TextUtils.isEmpty(circleId) || TextUtils.isEmpty(userId)) {
					Life360SilentException.report(new IllegalArgumentException(
							"Exclude without circle ID or user ID?"));
					return resultUri;
				}

				// mark parent list as dirty
				if (!fromSync) {
					final ContentValues cv = new ContentValues();
					cv.put("dirty", 1);
					final int count = db.update("todolists", cv, "_id=?",
						new String[] { values.getAsString("listId") });
					if (count < 1) {
						throw new SQLException("Failed to mark list as modified " + uri);
					}
				}
				break;
			}
			case SettingsMultiple: {
				table = "settings";

				if (!values.containsKey("listId")) {
					Life360SilentException.report(new IllegalArgumentException("Settings without list ID?"));
					return resultUri;
				}
				// mark list as a dirty only if it is coming from local
				// not when incoming from service
				if(!fromSync){
					values.put("dirty", 1);
				}
				
				break;
			}
			case AccountsMultiple: {
				table = "accounts";
				break;
			}
			default:
				Life360SilentException.report(new IllegalArgumentException("Unknown URI " + uri));
				return resultUri;
		}

		final long _id = db.insert(table, null, values);
		if (_id > 0) {
			resultUri = ContentUris.withAppendedId(uri, _id);
		} else {
			Life360SilentException.report(new SQLException("Failed to insert row into " + uri));
		}
		return resultUri;
	}

	/**
	 * Looks up only the first share matching the filter and flags its list dirty. Returns true
	 * only when exactly one list row was updated, and false when no share matches.
	 */
	private boolean markListDirtyForShare(final SQLiteDatabase db, final String where, final String[] whereValues) {
		Cursor cursor = null;
		try {
			cursor = db.query("shares", new String[] { "listId" }, where, whereValues, null, null,
				null);
			if (cursor.moveToNext()) {
				final long listId = cursor.getLong(0);
				final ContentValues cv = new ContentValues();
				cv.put("dirty", 1);
				final int count = db.update("todolists", cv, "_id=?",
					new String[] { Long.toString(listId) });
				if (count == 1) {
					return true;
				}
			}
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return false;
	}

	@SuppressLint("NewApi")
	@Override
	protected int deleteRows(final Uri uri, String where, final String[] whereValues, final boolean fromSync) {

		int count = 0;
		String table;
		final SQLiteDatabase db = getOpenHelper().getWritableDatabase();
		

		switch (URI_MATCHER.match(uri)) {
			case SharesSingle:
			case AccountsSingle:
			case ToDoItemsSingle:
			case ToDoListsSingle: {

				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					where = DatabaseUtils.concatenateWhere("_id = " + ContentUris.parseId(uri), where);
				} else {
					if (where != null) {
						where = "(" + where + ") AND (_id=" + ContentUris.parseId(uri) + ")";
					} else {
						where = "_id = " + ContentUris.parseId(uri);
					}
				}

				break;
			}
		}

		switch (URI_MATCHER.match(uri)) {
			case ToDoListsSingle:
			case ToDoListsMultiple: {
				table = "todolists";
				break;
			}
			case ToDoItemsSingle:
			case ToDoItemsMultiple: {
				table = "todoitems";
				break;
			}
			case SharesSingle:
			case SharesMultiple: {
				table = "shares";
				break;
			}
			case AccountsMultiple:
			case AccountsSingle: {
				table = "accounts";
				break;
			}
			default: {
				Life360SilentException.report(new IllegalArgumentException("Unknown URI " + uri));
				return count;
			}

		}

		// Sync deletes remove rows. Local deletes of lists and items only flag them, and the count
		// is the number of rows flagged.
		if (fromSync) {
			// delete the row
			count = db.delete(table, where, whereValues);
		} else {
			switch (URI_MATCHER.match(uri)) {
				case ToDoListsSingle:
				case ToDoListsMultiple:
				case ToDoItemsSingle:
				case ToDoItemsMultiple: {
					// 2 step delete
					// first update as deleted and then sync.
					final ContentValues cv = new ContentValues();
					cv.put("deleted", 1);
					cv.put("dirty", 1);
					count = db.update(table, cv, where, whereValues);
					break;
				}
				case SharesMultiple:
				case SharesSingle: {
					// A local share delete goes ahead only after its list was flagged dirty;
					// otherwise nothing is deleted and 0 is returned.
					if (markListDirtyForShare(db, where, whereValues)) {
						count = db.delete(table, where, whereValues);
					}
					break;
				}
				case AccountsMultiple:
				case AccountsSingle: {
					// delete the row
					count = db.delete(table, where, whereValues);
					break;
				}
			}
		}

		return count;
	}

	/**
	 * Single-row URIs are narrowed to the path id as in deleteRows, then values are adjusted per
	 * table before one update call.
	 */
	@SuppressLint("NewApi")
	@Override
	protected int updateRows(final Uri uri, final ContentValues values, String where, final String[] whereValues,
			final boolean fromSync) {

		String table;

		final SQLiteDatabase db = getOpenHelper().getWritableDatabase();
		final long now = System.currentTimeMillis();

		switch (URI_MATCHER.match(uri)) {
			case ToDoListsSingle:
			case ToDoItemsSingle:
			case AccountsSingle:
			case SharesSingle:
			case SettingsSingle: {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					where = DatabaseUtils.concatenateWhere("_id = " + ContentUris.parseId(uri), where);
				} else {
					if (where != null) {
						where = "(" + where + ") AND (_id=" + ContentUris.parseId(uri) + ")";
					} else {
						where = "_id = " + ContentUris.parseId(uri);
					}
				}
			}
		}

		switch (URI_MATCHER.match(uri)) {
			case ToDoListsMultiple:
			case ToDoListsSingle: {
				table = "todolists";

				// updated is filled with the current time only when the caller left it out. Local
				// updates also set dirty so the change is synced.
				if (!values.containsKey("updated")) {
					values.put("updated", now);
				}
				if(!fromSync){
					values.put("dirty", 1);
				}
				break;
			}
			case ToDoItemsMultiple:
			case ToDoItemsSingle: {
				table = "todoitems";

				if (!values.containsKey("updated")) {
					values.put("updated", now);
				}
				if(!fromSync){
					values.put("dirty", 1);
				}
				break;
			}
			// Only single share URIs are updatable; SharesMultiple reaches the default and returns
			// 0. A local update needs a matching share whose list could be flagged.
			case SharesSingle: {
				table = "shares";
				// do nothing if this is not sync msg and could not locate list
				// to mark dirty
				if (!fromSync && !markListDirtyForShare(db, where, whereValues)) {
					return 0;
				}
				break;
			}
			// A bulk settings update needs a where clause whose text contains "listId", a plain
			// substring test. With no break, it then falls into SettingsSingle for the table and
			// dirty flag.
			case SettingsMultiple: {

				// must belong to a single list
				if ( where == null || !where.contains("listId") ) {
					Life360SilentException.report(new IllegalArgumentException("cant update without a list ID "
							+ uri));
					return 0;
				}
				
			}
			case SettingsSingle: {
				table = "settings";
				if(!fromSync){
					values.put("dirty", 1);
				}
				
				break;
			}
			// Account rows are updated as given and never flagged. AccountsMultiple is not matched
			// here and returns 0.
			case AccountsSingle: {
				table = "accounts";
				break;
			}
			default: {
				Life360SilentException.report(new IllegalArgumentException("Unknown URI " + uri));
				return 0;
			}
		}

		return db.update(table, values, where, whereValues);
	}

	@Override
	public void shutdown() {

		// Closes the shared database helper if one was created.
		if (getOpenHelper() != null) {
			getOpenHelper().close();
		}
	}
	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI("com.belroria.android.friendlocator.todos.provider", "todolists", ToDoListsMultiple);
		URI_MATCHER.addURI("com.belroria.android.friendlocator.todos.provider", "todolists/#", ToDoListsSingle);
		URI_MATCHER.addURI("com.belroria.android.friendlocator.todos.provider", "todoitems", ToDoItemsMultiple);
		URI_MATCHER.addURI("com.belroria.android.friendlocator.todos.provider", "todoitems/#", ToDoItemsSingle);
		URI_MATCHER.addURI("com.belroria.android.friendlocator.todos.provider", "accounts", AccountsMultiple);
		URI_MATCHER.addURI("com.belroria.android.friendlocator.todos.provider", "accounts/#", AccountsSingle);
		URI_MATCHER.addURI("com.belroria.android.friendlocator.todos.provider", "shares", SharesMultiple);
		URI_MATCHER.addURI("com.belroria.android.friendlocator.todos.provider", "shares/#", SharesSingle);
		URI_MATCHER.addURI("com.belroria.android.friendlocator.todos.provider", "settings", SettingsMultiple);
		URI_MATCHER.addURI("com.belroria.android.friendlocator.todos.provider", "settings/#", SettingsSingle);
		URI_MATCHER.addURI("com.belroria.android.friendlocator.todos.provider", "todolistsWithToDoItemCount",ToDoListsWithToDoItemCount);

		listProjectionMap = new HashMap<String, String>();
		listProjectionMap.put("_id", "todolists._id");
		listProjectionMap.put("dirty", "todolists.dirty");
		listProjectionMap.put("deleted", "todolists.deleted");
		listProjectionMap.put("clientId", "clientId");
		listProjectionMap.put("serverId", "serverId");
		listProjectionMap.put("accountId", "accountId");
		listProjectionMap.put("circleId", "circleId");
		listProjectionMap.put("created", "created");
		listProjectionMap.put("updated", "updated");
		listProjectionMap.put("ownerId", "ownerId");
		listProjectionMap.put("title", "title");
		listProjectionMap.put("shareWithNew", "shareWithNew");
		listProjectionMap.put("listId", "settings.listId");
		listProjectionMap.put("alerts", "settings.alerts");
		listProjectionMap.put("visibility", "settings.visibility");


		countProjectionMap = new HashMap<String, String>();
		countProjectionMap.put("_id", "todolists._id");
		countProjectionMap.put("dirty", "todolists.dirty");
		countProjectionMap.put("deleted", "todolists.deleted");
		countProjectionMap.put("clientId", "clientId");
		countProjectionMap.put("serverId", "serverId");
		countProjectionMap.put("accountId", "accountId");
		countProjectionMap.put("circleId", "circleId");
		countProjectionMap.put("created", "todolists.created");
		countProjectionMap.put("updated", "updated");
		countProjectionMap.put("ownerId", "ownerId");
		countProjectionMap.put("title", "title");
		countProjectionMap.put("title", "title");
		countProjectionMap.put("shareWithNew", "shareWithNew");

		String sqlTodoCount = "(SELECT COUNT(*) FROM todoitems WHERE listId=todolists._id AND deleted!=1 AND completed!=1) AS TodoItemCount";
		String sqlTotalCount = "(SELECT COUNT(*) FROM todoitems WHERE listId=todolists._id AND deleted!=1) AS AllItemCount";
		countProjectionMap.put("TodoItemCount", sqlTodoCount);
		countProjectionMap.put("AllItemCount", sqlTotalCount);
		countProjectionMap.put("listId", "settings.listId");
		countProjectionMap.put("alerts", "settings.alerts");
		countProjectionMap.put("visibility", "settings.visibility");


	}

}
