/*
 * Serves a content provider over an SQLite database that holds alert rows, cached place rows and a
 * log of past place fetches, routed by a UriMatcher on four paths. Plain queries, inserts, updates
 * and deletes go straight to the matching table, and each write that changes rows notifies
 * observers. A nearby-places query first fetches places over the network, unless cache_only is
 * true, and writes the merged result into the places table. That fetch runs two loaders in
 * parallel when the network is up and no fetch near the point is logged for the past seven days.
 * The query then reads back up to 50 places ranked by type and distance, while static helpers
 * build query URIs and wrap bulk replacement and full clearing through a ContentResolver.
 */
package com.miritec.android.places;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.map.models.MapLocation;
import com.miritec.android.places.data.PlacesDatabaseHelper;
import com.miritec.android.places.data.models.PlaceInfo;
import com.miritec.android.places.data.models.Places;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.MiscUtils;
import com.miritec.android.shared.utils.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Response;

public class PlacesProvider extends ContentProvider {

    /**
     * Authority of every URI built here; it must equal the authority registered in the UriMatcher
     * below, or the built URIs match nothing and query returns null.
     */
    static final Uri baseUri = Uri.parse("content://com.belroria.android.friendlocator.places.provider");
    public static final Uri alertUri = baseUri.buildUpon().path("alert").build();
    /** The place alert rows (one per place and member, with "arrives" and "leaves"). */
    public static final Uri CONTENT_URI = alertUri;
    /**
     * Path is places/nearby, which the matcher keeps apart from plain places; query needs all five
     * parameters that buildNearbyPlacesUri adds, so the bare URI returns a null cursor.
     */
    public static final Uri nearbyPlacesUri = baseUri.buildUpon().path("places").appendPath("nearby").build();
    public static final Uri placesUri = baseUri.buildUpon().path("places").build();
    /**
     * Only delete handles this path; fetch rows are otherwise read and written directly by
     * countRecentFetches and recordFetch.
     */
    public static final Uri fetchesUri = baseUri.buildUpon().path("fetches").build();

    /**
     * Match codes returned by uriMatcher; an unmatched URI reaches no case in any switch, so query
     * and insert return null, getType returns an empty string and the counting methods return 0.
     */
    private static final int ALERT_CODE = 1;
    private static final int NEARBY_PLACES_CODE = 2;
    private static final int PLACES_CODE = 3;
    private static final int FETCHES_CODE = 4;

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Created in onCreate; every operation asks it for a readable or writable database when it
     * runs.
     */
    private PlacesDatabaseHelper dbHelper;

    static {
        // Patterns match the whole path, so places/nearby and places get separate codes; query
        // parameters play no part in matching.
        uriMatcher.addURI("com.belroria.android.friendlocator.places.provider", "alert", ALERT_CODE);
        uriMatcher.addURI("com.belroria.android.friendlocator.places.provider", "places/nearby", NEARBY_PLACES_CODE);
        uriMatcher.addURI("com.belroria.android.friendlocator.places.provider", "places", PLACES_CODE);
        uriMatcher.addURI("com.belroria.android.friendlocator.places.provider", "fetches", FETCHES_CODE);
    }

    /**
     * Builds a URI that refreshes from the network before reading (cache_only=false);
     * TextUtils.isEmpty rejects both null and an empty circle id. Example: circle c1 at 40.0,
     * -74.0 with accuracy 25.0 gives
     * places/nearby?circle_id=c1&cache_only=false&latitude=40.0&longitude=-74.0&accuracy=25.0.
     */
    public static Uri buildNearbyPlacesUri(String circleId, MapLocation location)
    {
        if (TextUtils.isEmpty(circleId)) throw new IllegalArgumentException("circleId must not be null");
        if (location == null) throw new IllegalArgumentException("location must not be null");

        return PlacesProvider.buildNearbyPlacesUriWithCache(circleId, location, false);
    }

    /**
     * Package-private variant that can ask for cached rows only; it does no checks, so a null
     * location throws NullPointerException here. The parameter names must match the ones query
     * reads.
     */
    static Uri buildNearbyPlacesUriWithCache(String circleId, MapLocation location, boolean cacheOnly)
    {
        return nearbyPlacesUri.buildUpon()
            .appendQueryParameter("circle_id", circleId)
            .appendQueryParameter("cache_only", String.valueOf(cacheOnly))
            .appendQueryParameter("latitude", String.valueOf(location.getLatitude()))
            .appendQueryParameter("longitude", String.valueOf(location.getLongitude()))
            .appendQueryParameter("accuracy", String.valueOf(location.getAccuracy()))
            .build();
    }

    /**
     * The places branch of query filters only by the caller's selection and does not read these
     * parameters, so a circle filter has to come from the selection passed to query.
     */
    public static Uri buildPlacesUri(String circleId)
    {
        return placesUri.buildUpon()
            .appendQueryParameter("circle_id", circleId)
            .appendQueryParameter("cache_only", String.valueOf(false))
            .build();
    }

    /**
     * delete_old=1 makes bulkInsert first remove every place row whose selection_type is not 't'
     * (null included) in the same transaction as the inserts, so removal and insertion commit
     * together. Returns rows inserted; a null array returns 0 without touching the resolver.
     */
    public static int replacePlaces(Context context, ContentValues[] values)
    {
        int count = 0;

        if (values != null)
        {
            ContentResolver resolver = context.getContentResolver();
            count = resolver.bulkInsert(
                placesUri.buildUpon().appendQueryParameter("delete_old", "1").build(),
                values);
        }

        return count;
    }

    /**
     * A where clause of "1 = 1" matches every row while making SQLiteDatabase.delete return the
     * real count (a null clause returns 0), so delete's count > 0 check still sends a change
     * notification for each table.
     */
    public static void clearAllPlaces(ContentResolver resolver)
    {
        String whereClause = "1 = 1";
        resolver.delete(PlacesProvider.alertUri, whereClause, null);
        resolver.delete(PlacesProvider.placesUri, whereClause, null);
        resolver.delete(PlacesProvider.fetchesUri, whereClause, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded; only the helper is built here, and each
        // method obtains its database on use.
        dbHelper = new PlacesDatabaseHelper(getContext());
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        Cursor cursor = null;

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String table;

        // FETCHES_CODE and unmatched URIs have no case here, so they return a null cursor.
        switch(uriMatcher.match(uri))
        {
        case ALERT_CODE:
            table = "alert";
            cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
            break;

        case NEARBY_PLACES_CODE:
            // All five parameters are required; if one is missing the case breaks early and query
            // returns null. cache_only is true only for a case-insensitive "true", and a
            // non-numeric coordinate makes Double.valueOf throw NumberFormatException.
            String circleId = uri.getQueryParameter("circle_id");
            if (circleId == null) break;
            String cacheOnlyStr = uri.getQueryParameter("cache_only");
            if (cacheOnlyStr == null) break;
            boolean cacheOnly = Boolean.valueOf(cacheOnlyStr);
            String latStr = uri.getQueryParameter("latitude");
            if (latStr == null) break;
            double latitude = Double.valueOf(latStr);
            String lonStr = uri.getQueryParameter("longitude");
            if (lonStr == null) break;
            double longitude = Double.valueOf(lonStr);
            String accuracyStr = uri.getQueryParameter("accuracy");
            if (accuracyStr == null) break;
            float accuracy = Float.valueOf(accuracyStr);
            // The caller's selection, selectionArgs and sortOrder are not passed on; filtering and
            // order come from the fixed SQL in getNearbyPlacesCursor2.
            cursor = getNearbyPlacesCursor2(projection, circleId, cacheOnly, latitude, longitude, accuracy);
            break;

        case PLACES_CODE:
            table = "places";
            cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
            break;
        }
        return cursor;
    }

    /**
     * Returns up to 50 cached places of the circle inside a square around the point, first
     * refreshing the cache from the network unless cacheOnly is set. The refresh runs on the
     * calling thread and can wait up to 20 seconds for the parallel loaders, so a cache_only=false
     * query blocks its caller that long.
     */
    private Cursor getNearbyPlacesCursor2(String[] projection, String circleId, boolean cacheOnly, double latitude, double longitude, float accuracy)
    {
        String debugParams = "getNearbyPlacesCursor() params: " + cacheOnly + ", " + latitude + ", " + longitude + ", " + accuracy;

        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        if (!cacheOnly)
        {
            // Fetch nearby places from external sources
            PlaceUtils2.MergedPlaces mergedPlaces = findNearbyPlaces(circleId, latitude, longitude);
            // Delete duplicate places from DB
            if (mergedPlaces.duplicates.size() > 0)
            {
                String dupInfo = "Duplicate places: " + mergedPlaces.duplicates.size();

                // Places that mergePlaces reported as duplicates are deleted by circle, source and
                // source_id inside one transaction, so all those deletions commit together before
                // the merged list is inserted.
                db.beginTransaction();
                for (PlaceInfo place : mergedPlaces.duplicates)
                {
                    int result = db.delete("places",
                        "circle_id = ? AND source = ? AND source_id = ?",
                        new String[]{circleId, place.getSource(), place.getSourceId()});
                    dupInfo = "Deleted? " + result + " Place: " + place.toJsonString();
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            }

            List<PlaceInfo> places = mergedPlaces.combined;

            // Each merged place becomes a row for this circle; the integer types list is stored as
            // a JSON array string, e.g. [1, 34] becomes "[1,34]", and website is put even when it
            // is null.
            ContentValues[] cvs = new ContentValues[places.size()];
            int index = 0;
            for (PlaceInfo place : places)
            {
                ContentValues cv = place.toContentValues(circleId);
                List<Integer> types = place.getTypes();
                if (types != null) cv.put("types", new JSONArray(types).toString());
                cv.put("website", place.getWebsite());
                cvs[index++] = cv;
            }

            // Goes through this provider's bulkInsert without delete_old, so existing rows stay,
            // 't' rows first remove earlier rows with a matching source id prefix, and observers
            // of placesUri are notified if any row went in.
            int nearbyPlacesInserted = bulkInsert(placesUri, cvs);
            String resultMsg = "Inserted nearby places from Life360+google: " + nearbyPlacesInserted;
        }  // if cacheOnly

        // With a projection each column is followed by ", " so the CASE columns can come next;
        // likelyhood and offset are bound through the first six ? markers, while the point's own
        // latitude and longitude are concatenated into the distance expression.
        StringBuilder sql = new StringBuilder();
        sql.append("Select ");
        if (projection != null)
        {
            for (String element : projection)
            {
                sql.append(element);
                sql.append(", ");
            }
        }
        else
            sql.append("* ");

        // distance is the sum of the absolute degree differences, and rows are ordered by
        // likelyhood * distance + offset. With the bound weights, a 'g' or 'p' row at distance
        // 0.01 scores 0.3 * 0.01 - 0.00045045 = 0.00254955, while any other row at that distance
        // scores 0.01, so 'g' and 'p' rows rank ahead of nearer rows of other types.
        sql.append("CASE WHEN ").append("selection_type").append(" = 'g' THEN ? WHEN ")
            .append("selection_type").append(" = 'p' THEN ? ELSE ? END AS likelyhood, ")
            .append("CASE WHEN ").append("selection_type").append(" = 'g' THEN ? WHEN ")
            .append("selection_type").append(" = 'p' THEN ? ELSE ? END AS offset, ")
            .append("(abs(").append("latitude").append(" - ").append(latitude)
            .append(") + abs(").append("longitude").append(" - ").append(longitude).append(")) AS distance ")
            .append(" FROM ").append("places")
            .append(" WHERE ").append("circle_id").append(" = ? ")
            .append(" AND ").append(" (").append("latitude").append(" BETWEEN ? AND ?) ")
            .append(" AND ").append(" (").append("longitude").append(" BETWEEN ? AND ?) ")
            .append(" ORDER BY ").append("(likelyhood * distance) + offset ").append("ASC ")
            .append(" limit 50");

        String query = sql.toString();

        // Ranking weights and offsets per selection type, then the circle and the search bounds in degrees
        String[] args = new String[]{"0.3", "0.3", "1.0",
            Double.toString(-0.00045045045045045046), Double.toString(-0.00045045045045045046), Double.toString(0.0),
            circleId, Double.toString(latitude - 0.017391304347826087), Double.toString(latitude + 0.017391304347826087),
            Double.toString(longitude - 0.017391304347826087), Double.toString(0.017391304347826087 + longitude)};

        // The bound values must follow the ? markers in order: three likelyhood values, three
        // offsets, circle_id, then the latitude and longitude bounds. BETWEEN is inclusive; for
        // latitude 40.0 it keeps rows from about 39.98261 to 40.01739.
        cursor = db.rawQuery(query, args);

        return cursor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getType(Uri uri)
    {
        // Both place paths return rows of the places table and share one directory type; fetches
        // and unmatched URIs get an empty string rather than null.
        switch(uriMatcher.match(uri))
        {
        case ALERT_CODE:
            return "vnd.android.cursor.dir/vnd.life360.alert";

        case NEARBY_PLACES_CODE:
            // fall through
        case PLACES_CODE:
            return "vnd.android.cursor.dir/vnd.life360.places";

        default:
            return "";
        }
    }

    /**
     * Each batch runs in one transaction, so an exception part way through rolls back all of it.
     * rseult counts only rows whose insert returned an id, and one notification covers the whole
     * batch. FETCHES_CODE and unmatched URIs insert nothing and return 0.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int rseult = 0;
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch(uriMatcher.match(uri))
        {
        case ALERT_CODE:
            rseult = 0;
            db.beginTransaction();
            try {
                for (ContentValues value : values)
                {
                    // insertAlert returns -1 both when an identical dirty alert exists and when
                    // the insert fails, so neither adds to the count.
                    long rowId = insertAlert(db,  value);
                    if (rowId != -1)
                        ++rseult;
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            if (rseult > 0) {
                ContentResolver contentResolver = getContext().getContentResolver();
                contentResolver.notifyChange(alertUri, null);
            }
            break;

        case NEARBY_PLACES_CODE:
            //fall through
        case PLACES_CODE:
            rseult = 0;

            db.beginTransaction();
            try {
                // TextUtils.equals treats a missing delete_old parameter as false; deleting inside
                // the same transaction means the old rows come back if the inserts throw.
                boolean deleteOldPlaces = TextUtils.equals(uri.getQueryParameter("delete_old"), "1");
                if (deleteOldPlaces)
                    deleteAutoPlaces(db);

                for (ContentValues value : values)
                {
                    long rowId = insertPlace(db,  value);
                    if (rowId != -1)
                        ++rseult;
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            if (rseult > 0) {
                ContentResolver contentResolver = getContext().getContentResolver();
                contentResolver.notifyChange(placesUri, null);
            }
            break;
        }
        return rseult;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        // Single-row insert that returns the new row's URI and notifies on that item URI. It
        // returns null when insertAlert skips a duplicate, the insert fails, or the path has no
        // case here (fetches, unmatched).
        Uri insertUri = null;
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        long rowId = -1;
        switch(uriMatcher.match(uri))
        {
        case ALERT_CODE:
            rowId = insertAlert(db,  values);
            if (rowId != -1)
            {
                insertUri = ContentUris.withAppendedId(alertUri, rowId);
                getContext().getContentResolver().notifyChange(insertUri, null);
            }
            break;

        case NEARBY_PLACES_CODE:
            // fall through
        case PLACES_CODE:
            rowId = insertPlace(db,  values);
            if (rowId != -1)
            {
                insertUri = ContentUris.withAppendedId(placesUri, rowId);
                getContext().getContentResolver().notifyChange(insertUri, null);
            }
            break;
        }
        return insertUri;
    }

    /**
     * Skips the insert and returns -1 when an alert row for the same circle, member and place
     * still has dirty = 1; rows with any other dirty value do not block a new one. The cursor is
     * used only for its count and is closed before returning.
     */
    private long insertAlert(SQLiteDatabase db, ContentValues value)
    {
        long rowId = -1;

        // Only insert if there aren't any identical records that are dirty
        final String PLACE_GONE_CLAUSE = "dirty = 1";
        StringBuilder whereClause = new StringBuilder(PLACE_GONE_CLAUSE);
        whereClause.append(" AND ").append("circle_id").append(" = ? AND ")
            .append("member_id").append(" = ? AND ")
            .append("place_id").append(" = ?");
        String[] whereArgs = new String[] { value.getAsString("circle_id"),
            value.getAsString("member_id"), value.getAsString("place_id") };

        Cursor cursor = db.query("alert", new String[]{ "_id" }, whereClause.toString(), whereArgs,
            null, null, null);
        if (cursor.getCount() == 0)
            rowId = db.insert("alert", null, value);
        cursor.close();

        return rowId;
    }

    /**
     * Removes every place whose selection_type is anything but 't'; the IS NULL term is needed
     * because in SQL NULL != 't' is not true, so untyped rows would otherwise survive. Returns
     * rows deleted.
     */
    private int deleteAutoPlaces(SQLiteDatabase db)
    {
        return db.delete("places", "selection_type" + " != ? OR " + "selection_type" + " IS NULL",
            new String[] {"t" });
    }

    /**
     * Deletes the circle's rows from the same source whose source_id starts with the given id's
     * prefix: for "abc:123" the pattern is "abc%", which also removes a row with "abc:456".
     */
    private int deletePlacesBySource(SQLiteDatabase db, String circleId, String source, String sourceId)
    {
        if (sourceId != null)
        {
            String[] tempStrings = sourceId.split(":");  // keep only the part of the source id before the first ':'
            sourceId = tempStrings[0];
        }

        return db.delete("places",
            "circle_id" + " = ? AND " +
            "source" + " = ? AND " +
            "source_id" + " LIKE ?",
            new String[]{circleId, source, sourceId + "%"});
    }

    /**
     * A row with selection_type 't' first removes the circle's earlier rows from the same source
     * whose source_id matches its prefix, so the new row takes their place; other types are
     * inserted as they are. Returns the new row id, or -1 if SQLite rejects the row.
     */
    private long insertPlace(SQLiteDatabase db, ContentValues value)
    {
        String selectionType = value.getAsString("selection_type");
        if ("t".equals(selectionType))
        {
            // Delete any cached versions of this place so we don't get two versions of the same place
            String circleId = value.getAsString("circle_id");
            String source = value.getAsString("source");
            String sourceId = value.getAsString("source_id");
            deletePlacesBySource(db, circleId, source, sourceId);
        }

        long rowId = db.insert("places", null, value);
        return rowId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        String table;
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        int count = 0;

        switch(uriMatcher.match(uri))
        {
        case ALERT_CODE:
            table = "alert";
            count = db.delete(table, selection, selectionArgs);
            break;

        case NEARBY_PLACES_CODE:
            // fall through
        case PLACES_CODE:
            table = "places";
            count = db.delete(table, selection, selectionArgs);
            break;

        case FETCHES_CODE:
            table = "fetches";
            count = db.delete(table, selection, selectionArgs);
            break;
        }

        // Notification is sent on the URI exactly as passed in, and only when at least one row was
        // removed.
        if (count > 0)
            getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        String table;
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        int count = 0;

        // Same routing as delete except fetches, which reaches no case and returns 0 without
        // updating anything.
        switch(uriMatcher.match(uri))
        {
        case ALERT_CODE:
            table = "alert";
            count = db.update(table, values, selection, selectionArgs);
            break;

        case NEARBY_PLACES_CODE:
            // fall through
        case PLACES_CODE:
            table = "places";
            count = db.update(table, values, selection, selectionArgs);
            break;
        }

        if (count > 0)
            getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    // Returns the number of fetches recorded near this location within the last seven days.
    int countRecentFetches(String circleId, double latitude, double longitude, long now)
    {
        int results = 0;

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        long MINUTE = 1000 * 60;
        // Example: now = 1,000,000,000,000 gives a cutoff of 999,395,200,000; only rows with a
        // later timestamp are counted.
        long timeStr = now - (MINUTE * 60 * 24 * 7); // 604,800,000 milliseconds in 7 days

        final double DIST_MAX = 0.0013513513513513514;
        // GROUP BY _id puts each row in its own group so HAVING can filter on the distance alias,
        // and the cursor's row count is the result. A row counts when the summed differences are
        // below DIST_MAX, e.g. offsets of 0.0005 and 0.0006 give 0.0011 and count.
        String whereClause = "Select _id, (abs(latitude - " + latitude + ") + abs(longitude - " + longitude + ")) AS distance " +
            "FROM " + "fetches" + " WHERE " + "circle_id" + " = ?" +
            " AND " + "timestamp" + " > ?" +
            " GROUP BY _id" +
            " HAVING distance < " + DIST_MAX;

        Cursor cursor = db.rawQuery(whereClause, new String[] { circleId, String.valueOf(timeStr)});

        if (cursor != null)
        {
            results = cursor.getCount();

            if (results > 0)
            {
                String result = cursor.getCount() + " existing fetches found in cache. skipping google nearby places search";
            }

            cursor.close();
        }

        return results;
    }

    /**
     * Logs a fetch and, in the same transaction, prunes this circle's fetches older than seven
     * days before the given timestamp, keeping each circle's log to the window countRecentFetches
     * reads. Returns true when the new row got an id; the prune runs either way.
     */
    boolean recordFetch(String circleId, double latitude, double longitude, long timestamp)
    {
        ContentValues values = new ContentValues();
        values.put("circle_id", circleId);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("timestamp", timestamp);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        long rowId = db.insert("fetches", null, values);

        // Delete old fetches
        long MINUTE = 1000 * 60;
        long timeStr = timestamp - (MINUTE * 60 * 24 * 7); // 604,800,000 milliseconds in 7 days
        int daysStaleSpotsDeleted = db.delete("fetches",
            "circle_id" + " = ? AND " + "timestamp" + " < ?",
            new String[] { circleId, String.valueOf(timeStr)});
        String result = daysStaleSpotsDeleted + " older fetch records deleted";

        db.setTransactionSuccessful();
        db.endTransaction();

        return (rowId >= 0) ? true : false;
    }

    /**
     * Chooses between a single blocking call and a parallel fetch. Offline, or with a fetch logged
     * near this point in the last seven days, only fetchLife360Places runs and an ApiException
     * yields an empty MergedPlaces; otherwise the fetch is logged and both loaders run at once.
     */
    private PlaceUtils2.MergedPlaces findNearbyPlaces(String circleId, double latitude, double longitude)
    {
        Context context = getContext();
        PlaceUtils2.MergedPlaces mergedPlaces = null;

        // Ask Google for places if we're online and haven't asked google for places near this location recently
        boolean fetchGooglePlaces = NetworkUtils.isNetworkAvailable(context) &&
            0 == countRecentFetches(circleId, latitude, longitude, System.currentTimeMillis());

        if (!fetchGooglePlaces)
        {
            List<PlaceInfo> life360Places;

            try {
                life360Places = fetchLife360Places(context, circleId, latitude, longitude);
            } catch (ApiException e) {
                L360Log.logError("PlacesProvider", "Exception getting Life360 places: " + e.toString() + " Status: " + e.getStatus());
                mergedPlaces = new PlaceUtils2.MergedPlaces(new ArrayList<PlaceInfo>(), new ArrayList<PlaceInfo>());
                life360Places = null;
            }

            // mergePlaces gets null for its first list here because no GooglePlacesLoader runs on
            // this path.
            if (life360Places != null) mergedPlaces = PlaceUtils2.mergePlaces(null,  life360Places);
        }
        else
        {
            // Record the google fetch before the requests are sent
            if (!recordFetch(circleId, latitude, longitude, System.currentTimeMillis()))
                L360Log.logError("PlacesProvider", "Writing google fetch record failed!");

            // Two threads let both loaders run at the same time; the total wait is bounded by
            // awaitTermination below, not by each request.
            final ExecutorService executor = Executors.newFixedThreadPool(2);

            List<PlaceInfo> googlePlaces = Collections.synchronizedList(new ArrayList<PlaceInfo>());
            executor.execute(new GooglePlacesLoader(context, googlePlaces));

            List<PlaceInfo> life360Places = Collections.synchronizedList(new ArrayList<PlaceInfo>());
            executor.execute(new Life360PlacesLoader(context, life360Places, circleId, latitude, longitude));

            try
            {
                // shutdown lets both submitted tasks finish but accepts no more; if they are not
                // done within 20 seconds, shutdownNow interrupts them and merging goes ahead with
                // what they had added.
                executor.shutdown();
                final int NEARBY_PLACES_TIMEOUT_SEC = 20;

                if (!executor.awaitTermination(NEARBY_PLACES_TIMEOUT_SEC, TimeUnit.SECONDS))
                    executor.shutdownNow();
            }
            catch (InterruptedException e)
            {
                executor.shutdownNow();
                // Restores the interrupt flag for the caller; merging still proceeds with whatever
                // the loaders had added so far.
                Thread.currentThread().interrupt();
            }

            // Collections.synchronizedList locks on the list itself, so holding both locks keeps a
            // loader still inside its addAll from changing either list while mergePlaces reads it.
            synchronized (googlePlaces)
            {
                synchronized (life360Places)
                {
                    String debugMess = "Nearby places from Google: " + googlePlaces.size() + " from Life360: " + life360Places.size();
                    mergedPlaces = PlaceUtils2.mergePlaces(googlePlaces, life360Places);
                }
            }
        }

        return mergedPlaces;
    }

    /**
     * Runnable that loads a list on a pool thread and appends it to a shared list handed in by
     * findNearbyPlaces; subclasses supply load.
     */
    private static abstract class PlacesLoader implements Runnable
    {
        protected final Context context;
        private final List<PlaceInfo> results;

        public PlacesLoader(Context context, List<PlaceInfo> results)
        {
            this.context = context;
            this.results = results;
        }

        @Override
        public void run()
        {
            List<PlaceInfo> loadedPlaces = load();

            // Adds nothing when load returned null or the thread was interrupted, so a loader
            // stopped by shutdownNow skips the add.
            if (!Thread.currentThread().isInterrupted() && loadedPlaces != null)
                 results.addAll(loadedPlaces);
        }

        protected abstract List<PlaceInfo> load();
    }

    /**
     * Loads through PlaceUtils2.fetchNearbyPlaces with only the context; the circle and point are
     * not passed to it.
     */
    private static class GooglePlacesLoader extends PlacesLoader
    {
        public GooglePlacesLoader(Context context, List<PlaceInfo> results)
        {
            super(context, results);
        }

        @Override
        protected List<PlaceInfo> load()
        {
            return PlaceUtils2.fetchNearbyPlaces(context);
        }
    }

    /**
     * Carries the circle and point for fetchLife360Places; an ApiException becomes null, so a
     * failed request adds nothing instead of ending the whole fetch.
     */
    private static class Life360PlacesLoader extends PlacesLoader
    {
        private final String circleId;
        private final double latitude;
        private final double longitude;

        public Life360PlacesLoader(Context context, List<PlaceInfo> results, String circleId, double latitude, double longitude)
        {
            super(context, results);
            this.circleId = circleId;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        protected List<PlaceInfo> load()
        {
            List<PlaceInfo>life360Places;
            try {
                life360Places = fetchLife360Places(context, circleId, latitude, longitude);
            } catch (ApiException e) {
                life360Places = null;
            }
            return life360Places;
        }
    }

    /**
     * Blocking network call on the caller's thread that sends the circle, the point and a Wi-Fi
     * scan JSON from MiscUtils. An IOException is wrapped in ApiException, and a null or
     * unsuccessful response becomes the exception built by createApiException. On success it
     * returns the body's places list as it is.
     */
    public static List<PlaceInfo> fetchLife360Places(Context context, String circleId, double latitude, double longitude) throws ApiException
    {
        List<PlaceInfo> places = null;
        String wifiJson = MiscUtils.getWifiScanJson(context);

        Call<Places> nearbyPlaces = Life360Platform.getInterface(context).getNearbyPlaces(circleId, Double.toString(latitude), Double.toString(longitude), wifiJson);
        Response<Places> response;
        try {
            response = nearbyPlaces.execute();
        } catch (IOException e) {
            throw new ApiException(context, e);
        }

        if (response != null && response.isSuccessful())
        {
            places = response.body().places;
        }
        else
        {
            throw Life360Platform.createApiException(context, response);
        }
        return places;
    }
}
