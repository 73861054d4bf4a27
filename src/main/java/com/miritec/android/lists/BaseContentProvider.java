package com.miritec.android.lists;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * A provider over one SQLite database whose rows are kept in step with a server by a sync adapter. A
 * URI carrying caller_is_syncadapter=true comes from the sync adapter (see ToDosContract.asSyncAdapter):
 * subclasses apply its writes as given. After a write, observers of the URI are notified, and a local
 * change to a syncable URI asks for a sync to the network.
 */
public abstract class BaseContentProvider extends ContentProvider {

	private SQLiteOpenHelper openHelper;

	protected abstract SQLiteOpenHelper createOpenHelper(Context ctx);

	protected abstract boolean isSyncableUri(Uri uri);

	protected abstract Uri insertRow(Uri uri, ContentValues values, boolean fromSync);

	protected abstract int deleteRows(Uri uri, String where, String[] whereValues, boolean fromSync);

	protected abstract int updateRows(Uri uri, ContentValues values, String where, String[] whereValues,
			boolean fromSync);

	@Override
	public boolean onCreate() {
		openHelper = createOpenHelper(getContext());
		return true;
	}

	protected SQLiteOpenHelper getOpenHelper() {
		return openHelper;
	}

	protected boolean isCallerSyncAdapter(final Uri uri) {
		return uri.getBooleanQueryParameter(ToDosContract.CALLER_IS_SYNCADAPTER, false);
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		final boolean fromSync = isCallerSyncAdapter(uri);
		final Uri result = insertRow(uri, values == null ? new ContentValues() : new ContentValues(values), fromSync);
		if (result != null) {
			notifyChange(uri, fromSync);
		}
		return result;
	}

	@Override
	public int delete(final Uri uri, final String where, final String[] whereValues) {
		final boolean fromSync = isCallerSyncAdapter(uri);
		final int count = deleteRows(uri, where, whereValues, fromSync);
		if (count > 0) {
			notifyChange(uri, fromSync);
		}
		return count;
	}

	@Override
	public int update(final Uri uri, final ContentValues values, final String where, final String[] whereValues) {
		final boolean fromSync = isCallerSyncAdapter(uri);
		final int count = updateRows(uri, values == null ? new ContentValues() : new ContentValues(values), where,
				whereValues, fromSync);
		if (count > 0) {
			notifyChange(uri, fromSync);
		}
		return count;
	}

	private void notifyChange(final Uri uri, final boolean fromSync) {
		final Uri plain = uri.buildUpon().clearQuery().build();
		getContext().getContentResolver().notifyChange(plain, null, !fromSync && isSyncableUri(uri));
	}
}
