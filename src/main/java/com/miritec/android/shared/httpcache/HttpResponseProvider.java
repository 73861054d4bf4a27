/*
 * Content provider that keeps HTTP response bodies in a SQLite table keyed by the request URL
 * string, with a trigger trimming it to the newest eight rows. Query and delete match rows by the
 * URI's own string, and an insert replaces any row with the same url. update asks the subclass for
 * a Call and starts the fetch through CachingProvider, whose callback later inserts the body here.
 */
package com.miritec.android.shared.httpcache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import okhttp3.ResponseBody;

import retrofit2.Call;

public abstract class HttpResponseProvider extends CachingProvider {

	/**
	 * Passed to SQLiteOpenHelper as the database version, not used as a row limit; the row limit
	 * is the 8 in the trigger.
	 */
	static int MAX_ROWS = 16;
	
	private static final String [] COLUMNS = { 
		"timestamp",
		"url",
		"response",
	};

	private DbHelper dbHelper;
	private SQLiteDatabase database;

	public static final String[] getColumns(){
		return (COLUMNS != null) ? COLUMNS.clone() : null;
	}

	private static class DbHelper extends SQLiteOpenHelper {
		private DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory, MAX_ROWS);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS HttpResponses;");
			db.execSQL("DROP TRIGGER IF EXISTS http_responses_limit;");
			createSchema(db);
		}

		private void createSchema(SQLiteDatabase db) {
			// NB: url has an index
			String sql = "CREATE TABLE IF NOT EXISTS "
					+ "HttpResponses"
					+ " ("
					+ "_id"
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "timestamp" + " INTEGER, "
					+ "url" + " TEXT NOT NULL UNIQUE, "
					+ "response" + " TEXT "
					+ ");";
			
			//resize trigger
			String resizeTrigger = "CREATE TRIGGER http_responses_limit "
					+ "INSERT ON HttpResponses "
					+ "WHEN (select count(*) from HttpResponses) > 8 "
					+ "BEGIN "
					+ "DELETE FROM HttpResponses "
					+ "WHERE _id NOT IN " 
					+ " (SELECT _id FROM HttpResponses ORDER BY timestamp DESC limit 8);"
					+ " END;" 
					;

			db.execSQL(sql);
			// With more than eight rows present, each insert first deletes every row except the
			// eight with the newest timestamps.
			db.execSQL(resizeTrigger);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldver, int newver) {
			onCreate(db);
		}
	}

	public HttpResponseProvider(){
	}
	public HttpResponseProvider(Context context){
		super();
		openDatabase(context);
	}

	@Override
	public boolean onCreate() {
		openDatabase();
		return true;
	}

	private void openDatabase() {
		openDatabase(getContext());
	}

	private void openDatabase(Context context) {
		dbHelper = new DbHelper(context, "HttpResponses.db", null);
		database = dbHelper.getWritableDatabase();
		// onCreate drops and recreates the table on every open, so each new provider instance
		// starts with an empty cache.
		dbHelper.onCreate(database);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String where;
		String url = uri.toString();
		// A URI containing % is used as a LIKE pattern, otherwise as an exact url match;
		// projection is honoured, but selection and sortOrder are ignored in favour of newest
		// first.
		if(url.contains("%")) where = "url LIKE ?";
		else where = "url = ?";
		String[] whereArgs = new String[]{url};
		return database.query("HttpResponses", projection, where, whereArgs, null, null,
				"timestamp DESC");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return insertRow(uri, values, database);
	}
	
	public Uri insertRow(Uri uri, ContentValues values, SQLiteDatabase db) {
		long rowid = -1;
		String msg = null;

		// Because url is UNIQUE, a replace for an existing url deletes that row and inserts a new
		// one with a fresh _id. If both replace attempts fail, a plain insert is tried, and its
		// failure throws with the first exception's message, if any.
		try {
			// replace the row, throwing on error
			rowid = db.replaceOrThrow("HttpResponses", null, values);
		} catch (SQLException e) {
			msg = e.getMessage();
			// retry with a replace that reports failure as -1
			rowid = db.replace("HttpResponses", null, values);
		}
		// if the replace failed too, fall back to a plain insert
		if (rowid == -1){
			rowid = db.insert("HttpResponses", null, values);
			if(rowid == -1)
				throw new IllegalStateException("could not insert content values: " + values + ", error: " + msg);
		}
		// Observers are notified on the URI with the row id appended as an extra segment, so they
		// must accept descendant notifications to see it.
		Uri insertUri = Uri.withAppendedPath(uri, Long.toString(rowid));
		getContext().getContentResolver().notifyChange(insertUri, null);
		return insertUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String baseUrl = uri.toString();
		String[] args = new String[] { baseUrl };
		// The URI string is a LIKE pattern here, so a % in it widens the match; selection is
		// ignored.
		int rowCount = database.delete(
				"HttpResponses", 
				"url LIKE ?",
				args);
		String msg = "deleted " + rowCount + " for " + uri; 
		return rowCount;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// The subclass maps the URI to a Call; a request URL containing % is refused before
		// anything is fetched.
		Call<ResponseBody> call = getEntry(uri);
		String baseUrl = call.request().url().toString();
		String msg = "update baseUrl: " + baseUrl;
		if(baseUrl.contains("%")) {
			throw new IllegalArgumentException("bad base url: " + baseUrl);
		}
		String[] args = new String[] { uri.toString() };
		Cursor c = database.query(
				"HttpResponses", 
				COLUMNS, 
				"url = ?",
				args,
				null, null, null);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		c.close();
		// Repeat requests are deduplicated by CachingProvider, and 1 is returned whatever rows
		// exist.
		startRequest(uri, call);
		return 1;
	}

	public abstract Call<ResponseBody> getEntry(Uri uri);

}
