package com.miritec.android.lists;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * URIs and columns of the to-do lists provider (ToDosProvider). A URI built with {@link #asSyncAdapter(Uri)}
 * marks the caller as the sync adapter: its writes are stored as given, and it sees deleted rows.
 */
public final class ToDosContract {

	public static final String AUTHORITY = "com.belroria.android.friendlocator.todos.provider";

	public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

	public static final String CALLER_IS_SYNCADAPTER = "caller_is_syncadapter";

	private ToDosContract() {
	}

	public static Uri asSyncAdapter(final Uri uri) {
		return uri.buildUpon().appendQueryParameter(CALLER_IS_SYNCADAPTER, "true").build();
	}

	/** Columns shared by lists and items: local id, server id, client id, times, and the sync flags. */
	public interface SyncColumns extends BaseColumns {
		String SERVER_ID = "serverId";
		String CLIENT_ID = "clientId";
		String CREATED = "created";
		String UPDATED = "updated";
		String DIRTY = "dirty";
		String DELETED = "deleted";
	}

	public static final class ToDoListsContract implements SyncColumns {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "todolists");
		/** Visible lists with their open (TodoItemCount) and total (AllItemCount) item counts. */
		public static final Uri WITH_ITEM_COUNT_URI = Uri.withAppendedPath(AUTHORITY_URI, "todolistsWithToDoItemCount");
		public static final String ACCOUNT_ID = "accountId";
		public static final String CIRCLE_ID = "circleId";
		public static final String OWNER_ID = "ownerId";
		public static final String TITLE = "title";
		public static final String SHARE_WITH_NEW = "shareWithNew";
		public static final String TODO_ITEM_COUNT = "TodoItemCount";
		public static final String ALL_ITEM_COUNT = "AllItemCount";
	}

	public static final class ToDoItemsContract implements SyncColumns {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "todoitems");
		public static final String LIST_ID = "listId";
		public static final String TEXT = "text";
		public static final String COMPLETED = "completed";
		public static final String COMPLETED_BY = "completedBy";
		public static final String COMPLETED_TIME = "completedTime";
	}

	/** One row per signed-in user of this device; lists belong to an account row. */
	public static final class AccountsContract implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "accounts");
		public static final String USER_ID = "userId";
	}

	/** A member of a circle that a list is not shared with. */
	public static final class SharesContract implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "shares");
		public static final String LIST_ID = "listId";
		public static final String CIRCLE_ID = "circleId";
		public static final String USER_ID = "userId";
	}
}
