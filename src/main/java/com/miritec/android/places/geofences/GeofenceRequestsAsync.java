package com.miritec.android.places.geofences;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Handler;

import com.miritec.android.places.geofences.provider.GeofenceRequestProvider;
import com.miritec.android.shared.utils.L360Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests geofence data from the content provider and reports the results to a listener.
 */
public class GeofenceRequestsAsync {
	
	// Instance data
	private Context context;
	private GeofenceViolationListener listener;
	
	/** The ContentObserver implementation */
	private class ViolationObserver extends ContentObserver {
		private Uri uri;
		public ViolationObserver(Handler handler, Uri uri) {
			super(handler);
			this.uri = uri;
		}
		@Override
		public void onChange(boolean selfChange) {
			onChange(selfChange, null);
		}
		@SuppressLint("Override")
		@Override
		public void onChange(boolean selfChange, Uri u) {
			// Unregister us, we're done
			context.getContentResolver().unregisterContentObserver(this);
			if(listener == null)
				return;
			
			// Reset the cursor
			Cursor cursor = queryRow(uri);
			if(cursor == null)
				return;
			
			try {
				// Passing false means an empty row is skipped and a JSON error does not trigger
				// another retry.
				processCursor(uri, cursor, false);
			} catch(IllegalArgumentException e) {
				L360Log.logError("GeofenceRequestsAsync", "There was a problem with the API call. Verify the JSON response from the server side.");
			}
			
			// Clean the cursor
			cursor.close();
		}
	}
	
	/** Processes the incoming cursor so long as the cursor is in the right format and has received a valid response. 
	 *  
	 *  @param u the queried URI
	 *  @param cursor the retrieved cursor
	 *  @param initialQuery true if this is the first time the query has been made
	 *  @return true if the query has been processed, false otherwise.
	 * */
	private boolean processCursor(Uri u, Cursor cursor, boolean initialQuery) {
		UriMatcher matcher = GeofenceRequestProvider.buildUriMatcher(context);
		// When no rows exist on the initial query, jobj stays null and the parser still runs.
		// Alert parsing then returns empty lists, and violation parsing returns null, which
		// reaches the listener.
		boolean noResults = !cursor.moveToFirst();
		if(noResults && !initialQuery) {
			return false;
		}
		try {
			// Handle 3 cases
            JSONObject jobj = null;
            if (!noResults) {
                // These values are discarded. The lookups still throw IllegalArgumentException if
                // a column is missing, which is why callers catch that exception.
                cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));
                cursor.getString(cursor.getColumnIndexOrThrow("url"));
                String response = cursor.getString(cursor.getColumnIndexOrThrow("response"));
                jobj  = new JSONObject(response);
            }
            switch(matcher.match(u)) {
                case 2: // circle alerts
                    GeofenceParser.parseAlerts(jobj);
                    break;
                case 3: // place alerts
                    GeofenceParser.parsePlaceAlerts(jobj);
                    break;
                case 4: // violation
                    GeofenceViolation gfv = GeofenceParser.parseViolation(jobj);
                    listener.onViolation(gfv);
                    break;
                default: break;
            }
		} catch(JSONException e) {
			// Delete this entry and retry once
            L360Log.logError("GeofenceRequestsAsync", "Bad JSON in cache", e);
			// Only the initial query retries, and the retry is the non-initial path that waits for
			// fresh data. This bounds the work to one retry. The method still returns true.
			context.getContentResolver().delete(u, null, null);
			if(initialQuery)
				startQuery(u, false);
		}
		return true;
	}

    /** Sets the last access on the content URI to the current system time */
    private void touchRow(Uri u) {
        context.getContentResolver().update(u,
                  new ContentValues(),
                  null,
                  null);
    }

    /** 
     * Queries the provider for a particular URI.
     * */
    private Cursor queryRow(Uri uri) {
        // Initial Query expects a *non-null* cursor
        Cursor cursor = context.getContentResolver().query(uri,
                  GeofenceRequestProvider.getColumns(),
                  null,
                  null,
                  null);

        return cursor;
    }

    private void startQuery(Uri u, boolean initialQuery) {
        Cursor cursor = queryRow(u);
        // A null cursor means the provider could not be queried, and this is raised to the caller
        // instead of being ignored.
        if(cursor == null)
            throw new SQLException("GeofenceRequestsAsync " + u.toString());
        try {
            // Cursor is not null and listener is not null, proceed
            if(listener == null)
                return;

            // Catch the IAE associated with processCursor
            try {
                // If the query is not initial, we'll need to touch the row to register
                // the last access time. We also will register for any updates. If it is
                // indeed initial, then we just process the existing cursor.
                if(!initialQuery) {
                    touchRow(u);
                    ViolationObserver observer = new ViolationObserver(new Handler(), u);
                    context.getContentResolver().registerContentObserver(u, true, observer);
                } else {
                    processCursor(u, cursor, true);
                }
            } catch(IllegalArgumentException e) {
                L360Log.logError("GeofenceRequestsAsync", "startQuery Error", e);
            }
        } finally {
            // Always clean up the cursor
            cursor.close();
        }
    }

    public GeofenceRequestsAsync(Context context, GeofenceViolationListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Requests the violation with the given id from the provider. */
    public void requestViolation(String violationId, boolean initialQuery) {
        // The violation id is placed in the query string without encoding.
        startQuery(Uri.parse(GeofenceRequestProvider.buildContentUri(context) + "/gf_violation?violation_id=" + violationId), initialQuery);
    }

}
