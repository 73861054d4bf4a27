/*
 * setActiveList records the account and, on its first call, registers one content observer on the
 * whole provider authority, with callbacks delivered on the main looper. Each change then runs
 * reload, which queries the lists-with-counts URI for that account, swaps the result in with
 * changeCursor and passes it to the callback. CursorTreeAdapter asks for each group's child
 * cursor, which is queried by list id. The observer unregisters itself on the first change after
 * the hosting activity is destroyed.
 */
package com.miritec.android.lists.ui;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.TextView;

import com.miritec.android.lists.ToDosContract;
import com.miritec.android.lists.ToDosContract.ToDoItemsContract;
import com.miritec.android.lists.ToDosContract.ToDoListsContract;

/**
 * The lists of one account as groups (title and open item count), each list's items as its children.
 * The lists are read again whenever the provider's data changes, and the callback hears of each new
 * cursor.
 */
public class ToDosAdapter extends CursorTreeAdapter {

	/** Told of each new lists cursor, e.g. to show the empty state. */
	public interface Callback {
		void onCursorChanged(Cursor cursor);
	}

	private static final String[] GROUP_PROJECTION = { ToDoListsContract._ID, ToDoListsContract.TITLE,
			ToDoListsContract.TODO_ITEM_COUNT, ToDoListsContract.ALL_ITEM_COUNT };

	private static final String[] CHILD_PROJECTION = { ToDoItemsContract._ID, ToDoItemsContract.TEXT,
			ToDoItemsContract.COMPLETED };

	private final Context context;
	private final Callback callback;
	private final LayoutInflater inflater;
	/**
	 * -1 means no account has been chosen yet. reload does nothing while the value is negative, so
	 * the cursor given to the constructor stays in place.
	 */
	private long accountId = -1;
	/**
	 * Only the first setActiveList creates this observer. Later calls only change accountId, so
	 * the one observer keeps reloading whichever account is current.
	 */
	private ContentObserver observer;

	public ToDosAdapter(final Context context, final Cursor cursor, final Callback callback) {
		// false turns off CursorTreeAdapter's own automatic requery; refreshes come from the
		// observer calling reload instead.
		super(cursor, context, false);
		this.context = context;
		this.callback = callback;
		this.inflater = LayoutInflater.from(context);
	}

	/** Shows the lists of the given account row, and follows changes to them. */
	public void setActiveList(final long accountId) {
		this.accountId = accountId;
		if (observer == null) {
			observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
				@Override
				public void onChange(final boolean selfChange) {
					// the screen is gone: stop following the provider
					if (context instanceof Activity && ((Activity) context).isDestroyed()) {
						context.getContentResolver().unregisterContentObserver(this);
						return;
					}
					reload();
				}
			};
			// With notifyForDescendants set to true, a change to any URI under the authority,
			// items as well as lists, triggers a reload, so the open counts follow item edits.
			context.getContentResolver().registerContentObserver(ToDosContract.AUTHORITY_URI, true, observer);
		}
		reload();
	}

	private void reload() {
		if (accountId < 0) {
			return;
		}
		final Cursor cursor = context.getContentResolver().query(ToDoListsContract.WITH_ITEM_COUNT_URI,
				GROUP_PROJECTION, "accountId=?", new String[] { Long.toString(accountId) }, null);
		// changeCursor closes the previous lists cursor. The callback receives this same cursor,
		// which can be null if the provider query returns null.
		changeCursor(cursor);
		if (callback != null) {
			callback.onCursorChanged(cursor);
		}
	}

	@Override
	protected Cursor getChildrenCursor(final Cursor groupCursor) {
		// The group cursor is positioned on the group being expanded, so its _ID is that list's
		// id.
		final long listId = groupCursor.getLong(groupCursor.getColumnIndexOrThrow(ToDoListsContract._ID));
		return context.getContentResolver().query(ToDoItemsContract.CONTENT_URI, CHILD_PROJECTION, "listId=?",
				new String[] { Long.toString(listId) }, null);
	}

	@Override
	protected View newGroupView(final Context context, final Cursor cursor, final boolean isExpanded,
			final ViewGroup parent) {
		return inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
	}

	@Override
	protected void bindGroupView(final View view, final Context context, final Cursor cursor,
			final boolean isExpanded) {
		final String title = cursor.getString(cursor.getColumnIndexOrThrow(ToDoListsContract.TITLE));
		// Example: a list titled Groceries with 3 open items is shown as "Groceries (3)".
		final int open = cursor.getInt(cursor.getColumnIndexOrThrow(ToDoListsContract.TODO_ITEM_COUNT));
		((TextView) view.findViewById(android.R.id.text1)).setText(title + " (" + open + ")");
	}

	@Override
	protected View newChildView(final Context context, final Cursor cursor, final boolean isLastChild,
			final ViewGroup parent) {
		return inflater.inflate(android.R.layout.simple_list_item_checked, parent, false);
	}

	@Override
	protected void bindChildView(final View view, final Context context, final Cursor cursor,
			final boolean isLastChild) {
		final android.widget.CheckedTextView text = (android.widget.CheckedTextView) view.findViewById(android.R.id.text1);
		text.setText(cursor.getString(cursor.getColumnIndexOrThrow(ToDoItemsContract.TEXT)));
		// Any COMPLETED value other than 1, including 0, shows the item unchecked.
		text.setChecked(cursor.getInt(cursor.getColumnIndexOrThrow(ToDoItemsContract.COMPLETED)) == 1);
	}
}
