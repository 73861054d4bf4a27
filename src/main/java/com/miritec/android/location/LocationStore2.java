package com.miritec.android.location;

import android.content.Context;
import android.content.Intent;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.models.gson.LocationPutResponse;
import com.miritec.android.location.batching.LocationFilter;
import com.miritec.android.location.batching.LocationUtils;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.utils360.FileUtils;
import com.miritec.utils360.error_handling.Life360SilentException;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used for reading and writing location data, such as the
 * latest locations and geofences, as well as holding a cached copy of the
 * geofences.
 */
public class LocationStore2 {

    /**
     * Process-wide geofence cache. Null means not loaded yet, so getGeofences reads the file once;
     * an empty list set by setGeofences(null) is not null and is never reloaded from disk.
     */
    static List<LocationPutResponse.Place> cachedGeofences;

    public static class LastLocationInfo {
        public Location location;
        public String ssid;
        public String lmode;

        LastLocationInfo(Location loc, String ssid, String lmode) {
            this.location = loc;
            this.ssid = ssid;
            this.lmode = lmode;
        }
    }

    /**
     * Keeps one LocationDatabase open across several store calls. Methods given a holder never
     * close its connection; whoever created the holder must call close.
     */
    public static class DatabaseHolder {
        private LocationDatabase db;

        public DatabaseHolder(Context context) {
            db = new LocationDatabase(context);
        }

        public void close(Context context) {
            db.close();
        }

        public LocationDatabase getDatabase(Context context) {
            return db;
        }
    }

    /**
     * LocationStore
     * <p/>
     * Allows caller to create a temporary DatabaseHolder to keep an open db connection (used to initialize the service for example)
     */

    /**
     * Closes the database if necessary.
     *
     * @param context Context
     * @param ph      optional DatabaseHolder that objects can pass to optimize db opening
     */
    private static void closeDatabase(Context context, LocationDatabase db, DatabaseHolder ph) {
        // Only a connection opened for this call (no holder) is closed here; a holder's connection
        // stays open for the next call.
        if (ph == null)
            db.close();
    }

    /**
     * Saves the location in the database.
     *
     * @param loc      Location
     * @param ssid     String
     * @param location String
     */
    public static void saveLocation(LocationDatabase db, Location loc, String ssid, String location) {

        // Always appends a new row; the replace helpers below overwrite an existing row by id
        // instead.
        db.insertLocation(loc.getTime(), loc.getLatitude(), loc.getLongitude(), loc.getAccuracy(), loc
                .getProvider(), loc.getSpeed(), loc.getAltitude(), loc.getBearing(), ssid, location);
    }

    /**
     * Update an existing location information
     */
    private static void saveLocationAtTime(LocationDatabase db, Location loc, long id, String ssid, String location) {
        // Overwrites row id with the new fix, using its own time and a count of 0.
        db.replaceLocation(id, loc.getTime(), loc.getLatitude(), loc.getLongitude(), loc.getAccuracy(), loc
                .getProvider(), loc.getSpeed(), loc.getAltitude(), loc.getBearing(), 0, ssid,
                location);
    }

    /**
     * Update existing location information for the given details
     */
    private static void saveLocationWithDetails(LocationDatabase db, Location loc, long id, long time, int cnt,
                                                String ssid, String location) {
        // Keeps loc's coordinates but stamps the given time and count, so the cached row is
        // extended in time without moving it.
        db.replaceLocation(id, time, loc.getLatitude(), loc.getLongitude(), loc.getAccuracy(), loc.getProvider
                (), loc.getSpeed(), loc.getAltitude(), loc.getBearing(), cnt, ssid, location);
    }

    /**
     * Returns the geofences that the user belongs to.
     *
     * @param context Context
     * @return LocationPutResponse.Place
     */
    private static List<LocationPutResponse.Place> loadGeofences(Context context) {
        // Stays null when nothing was read, so getGeofences tries the file again on its next call.
        List<LocationPutResponse.Place> places = null;

        LocationPutResponse locationPutResponse =
                (LocationPutResponse) FileUtils.readObject(context, "location.LocationData.geofences",
                        LocationPutResponse.class);
        if (locationPutResponse != null) {
            places = locationPutResponse.places;
        }

        return places;
    }

    /**
     * Saves the list of geofences to disk
     *
     * @param context Context
     */
    private static void saveGeofences(Context context) {
        // Save the updated places to a file.
        if (cachedGeofences != null && !cachedGeofences.isEmpty()) {
            // Null or empty caches are never written, so the file keeps the previous non-empty
            // list.
            final LocationPutResponse locationPutResponse = new LocationPutResponse(cachedGeofences);
            FileUtils.deleteFile(context, "location.LocationData.geofences");
            FileUtils.writeObject(context, "location.LocationData.geofences", locationPutResponse);
        }
    }

    /**
     * gets the current location mode from the current policies
     */
    private static String getLocationMode(Context context, DatabaseHolder ph) {
        // Default when no "update" policy is active. With one, the mode is "push" only if
        // EXTRA_LMODE is exactly "push", otherwise "int"; only the first "update" entry is
        // checked.
        String locationMode = "fore";
        List<String> policies = getLocationPolicies(context, ph);
        for (String action : policies) {
            if (action.equals("update")) {
                // Read without the holder, so this opens and closes its own connection.
                String lmode = getSetting(context, "EXTRA_LMODE", "", null);
                if (!TextUtils.isEmpty(lmode) && (lmode.equals("push"))) {
                    locationMode = "push";
                }
                else {
                    locationMode = "int";
                }
                break;
            }
        }
        return locationMode;
    }

    /**
     * Converts result from db into a Location object.
     *
     * @param cursor LocationsCursor
     * @return Location
     */
    public static Location readLocation(LocationDatabase.LocationsCursor cursor) {
        Location loc = null;
        // Reads whatever row the cursor is on; the caller positions it. An empty cursor yields
        // null.
        if (cursor.getCount() < 1) {
            return null;
        }
        loc = new Location(cursor.getProvider());
        loc.setTime(cursor.getTime());
        loc.setLatitude(cursor.getLat());
        loc.setLongitude(cursor.getLon());
        loc.setAccuracy(cursor.getAccuracy());
        loc.setSpeed(cursor.getSpeed());
        loc.setAltitude(cursor.getAltitude());
        loc.setBearing(cursor.getBearing());
        return loc;
    }

    /**
     * Either creates a DatabaseHolder, or passes back one that you already have.
     *
     * @param context Context
     * @return ph DatabaseHolder
     */
    public static LocationDatabase getDatabase(Context context, DatabaseHolder ph) {
        // A fresh connection must later go through closeDatabase; a holder's shared connection is
        // left open there.
        if (ph == null) {
            return new LocationDatabase(context);
        }
        else {
            return ph.getDatabase(context);
        }
    }

    /**
     * Returns the location count.
     *
     * @param context Context
     * @param ph      DatabaseHolder
     * @return int
     */
    public static int getLocationCount(Context context, DatabaseHolder ph) {
        int count = 0;
        LocationDatabase db = getDatabase(context, ph);
        LocationDatabase.LocationsCursor cursor = db.queryManagedLocations(LocationDatabase.LocationsCursor.SortBy.time, true);
        // With no row to read, the exception is swallowed and the count stays 0.
        try {
            count = cursor.getLocCount();
        } catch (CursorIndexOutOfBoundsException e) {
        }
        cursor.close();
        closeDatabase(context, db, ph);
        return count;
    }

    /**
     * Returns the geofences that the circle has defined - if not in memory, load
     * from disk
     *
     * @param context Context
     * @return cachedGeofences List<LocationPutResponse.Place>
     */
    public static List<LocationPutResponse.Place> getGeofences(Context context) {
        if (cachedGeofences == null) {
            cachedGeofences = loadGeofences(context);
        }
        return cachedGeofences;
    }

    public static void setGeofences(Context context, LocationPutResponse geofencesLpr) {
        // Null clears only the in-memory cache. The file is left as is, and because an empty list
        // is not null, getGeofences keeps returning the empty list.
        if (geofencesLpr == null) {
            cachedGeofences = new ArrayList<LocationPutResponse.Place>();
        }
        else {
            // The response's list is stored by reference, not copied.
            cachedGeofences = geofencesLpr.places;
            saveGeofences(context);
        }
    }

    /**
     * Records a new location in the database and broadcasts the location to keep.
     *
     * @param context Context
     * @param newLoc  Location
     * @param ph      DatabaseHolder
     * @return boolean false if the location is null or was ignored
     */
    public static boolean recordLocation(Context context, Location newLoc, DatabaseHolder ph) {
        // A null fix returns false without opening the database.
        if (newLoc == null) {
            return false;
        }

        LocationDatabase db = getDatabase(context, ph);

        // Retrieve the most recent location from the database.
        LocationDatabase.LocationsCursor cursor = db.queryManagedLocations(LocationDatabase.LocationsCursor.SortBy.time, true);
        Location cachedLoc = readLocation(cursor);
        Location pendingLocation = null;

        // Get the BSSID of the connected wifi network
        String bssid = "";
        ConnectivityManager connectManager;
        WifiManager wifiManager;
        WifiInfo wifiInfo;
        NetworkInfo networkInfo;
        connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (connectManager != null) {
            networkInfo = connectManager.getActiveNetworkInfo();
            // Any active network other than Wi-Fi leaves bssid empty.
            if (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    bssid = wifiInfo.getBSSID();
                }
                // getBSSID can return null; it becomes "" so the stored and broadcast value is
                // never null.
                if (TextUtils.isEmpty(bssid)) {
                    bssid = "";
                }
            }
        }
        // Computed once, before any save, and reused for the row and the broadcast of this call.
        String locationMode = getLocationMode(context, ph);


        // An empty table means this is the first fix; it is always stored and broadcast.
        if (cachedLoc == null) {
            saveLocation(db, newLoc, bssid, locationMode);
            cursor.close();
            sendLocationBroadcast(context, newLoc, bssid, locationMode);
            closeDatabase(context, db, ph);
            return true;
        }

        // First, filter out accurate duplicates of the cached location.
        if (LocationFilter.isSameLocation(newLoc, cachedLoc) && newLoc.getAccuracy() < 50
                && Features.isEnabledForActiveCircle(context, "filterQueryOnDuplication")) {
            // Returning false marks the fix as ignored: nothing is stored or broadcast. Needs
            // accuracy under 50 m and the feature enabled for the active circle.
            Metrics.logEvent("query_points_on_duplication");
            cursor.close();
            closeDatabase(context, db, ph);
            return false;
        }

        // Second, discard a location from the same provider with the same or an earlier time than the cached one.
        if (cachedLoc.getProvider().equals(newLoc.getProvider()) && newLoc.getTime() <= cachedLoc.getTime()) {
            String.format("Error: Same or older loc from same provider: %s. Ignoring this loc", cachedLoc.getProvider());
            cursor.close();
            closeDatabase(context, db, ph);
            return false;
        }
        else if (!cachedLoc.getProvider().equals(newLoc.getProvider()) && newLoc.getTime() < cachedLoc.getTime()) {
            long age = cachedLoc.getTime() - newLoc.getTime();
            String.format("Warning: Older loc from different providers. Age is %dms ms. Cached loc provider: %s. Inserting loc to DB", age, cachedLoc.getProvider());
        }

        // A location distinct from the cached one, or an active smart-realtime
        // policy, always saves the new location.
        boolean isDistinctLocation = LocationUtils.isDistinctLocation(newLoc, cachedLoc);
        if (isDistinctLocation || hasLocationPolicy(context, "smart-realtime", ph)) {
            saveLocation(db, newLoc, bssid, locationMode);
            pendingLocation = newLoc;
        }
        // If the current location has better accuracy, save over the cached
        // entry.
        else if (newLoc.getAccuracy() < cachedLoc.getAccuracy()) {
            // Overwrites the cached row in place by its id, so the row count does not grow.
            saveLocationAtTime(db, newLoc, cursor.getId(), bssid, locationMode);
            pendingLocation = newLoc;
        }
        else {
            // Negative when the new fix is older (different provider), so none of the time
            // thresholds below can pass.
            long timeSpan = newLoc.getTime() - cachedLoc.getTime();

            //Time is over 5 mins, accuracy is under 50m
            if (timeSpan > 60L * 5 * 1000 && newLoc.getAccuracy() < 50) {
                saveLocation(db, newLoc, bssid, locationMode);
                pendingLocation = newLoc;
            }//Time is over 10 mins, accuracy is under 100m
            else if (timeSpan > 60L * 10 * 1000 && newLoc.getAccuracy() < 100) {
                saveLocation(db, newLoc, bssid, locationMode);
                pendingLocation = newLoc;
            }//Time is over 20 mins, accuracy is under 250m
            else if (timeSpan > 60L * 20 * 1000 && newLoc.getAccuracy() < 250) {
                saveLocation(db, newLoc, bssid, locationMode);
                pendingLocation = newLoc;
            }
            else {
                // Treat different providers as different locations.
                if (newLoc.getProvider().equals(cachedLoc.getProvider())) {
                    // Update the current location with the new time.
                    saveLocationWithDetails(db, cachedLoc, cursor.getId(), newLoc.getTime(), cursor.getLocCount(),
                            bssid, locationMode);
                    // Keeps the in-memory copy in step with the updated row so the broadcast
                    // carries the new time.
                    cachedLoc.setTime(newLoc.getTime());
                    pendingLocation = cachedLoc;
                }
                else {
                    // Last location is over 30 mins old, save the current
                    // location.
                    if (timeSpan > 60L * 30 * 1000) {
                        saveLocation(db, newLoc, bssid, locationMode);
                        pendingLocation = newLoc;
                    }
                }
            }

            // A fix under 250 m is still broadcast even when nothing was stored for it.
            if (pendingLocation == null && newLoc.getAccuracy() < 250) {
                pendingLocation = newLoc;
            }
        }

        // Closed only now because the branches above read the row id and count from this cursor.
        cursor.close();
        // pendingLocation can still be null here; the broadcast is then skipped but true is still
        // returned.
        sendLocationBroadcast(context, pendingLocation, bssid, locationMode);
        closeDatabase(context, db, ph);

        return true;
    }

    /**
     * Returns last known data for the user (location, ssid, lmode).
     *
     * @param context Context
     * @param ph      DatabaseHolder
     * @return info LastLocationInfo object
     */
    public static LastLocationInfo getLastLocationInfo(Context context, DatabaseHolder ph) {
        String ssid = "";
        String lmode = "";
        Location loc = null;
        try {
            LocationDatabase db = getDatabase(context, ph);
            // Reads from a different query than recordLocation; only its first row is used.
            LocationDatabase.LocationsCursor cursor =
                    db.queryLastManagedLocation(LocationDatabase.LocationsCursor.SortBy.time, true);
            loc = readLocation(cursor);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    ssid = cursor.getBssid();
                    lmode = cursor.getColLmode();
                }
                cursor.close();
            }
            closeDatabase(context, db, ph);
        } catch (SQLiteException e) {
            Life360SilentException.log(e);
        }

        return new LastLocationInfo(loc, ssid, lmode);
    }

    /**
     * Each time the location is updated in the db, broadcast it.
     *
     * @param context Context
     * @param loc     Location
     * @param ssid    String
     */
    static void sendLocationBroadcast(Context context, Location loc, String ssid, String location) {
        // Nothing is sent for a null location, so callers may pass an unresolved pending fix.
        if (loc != null) {
            context.sendBroadcast(buildLocationIntent(context, loc, location, ssid));
        }
    }

    /**
     * Builds an Intent which broadcasts the location to intent filter with
     * package name.
     *
     * @param context Context
     * @param loc     Location
     * @param ssid    String
     * @return intent Intent
     */
    static Intent buildLocationIntent(Context context, Location loc, String location, String ssid) {
        String pkgName = context.getPackageName();
        // The action is prefixed with this app's package, and setPackage limits delivery to this
        // app.
        Intent intent = new Intent(pkgName + ".location.STICKY_LOCATION");
        intent.putExtra("ssid", ssid);
        intent.putExtra("last-best-location", loc);
        intent.putExtra("location-extra-lmode", location);
        intent.setPackage(pkgName);
        return intent;
    }

    /**
     * Saves a custom location under the given id.
     *
     * @param context   Context
     * @param loc       Location
     * @param locReason String
     * @param ph        DatabaseHolder
     */
    public static void saveCustomLocation(Context context, Location loc, String locReason, DatabaseHolder ph) {
        // A null fix or empty reason is logged and the database is never opened.
        if (loc == null || locReason == null || locReason.length() < 1) {
            L360Log.logError("LocationData", "saveCustomLocation error:location and id must be non-empty");
            return;
        }
        LocationDatabase db = getDatabase(context, ph);
        db.saveUnmanagedLocation(locReason, loc.getTime(), loc.getLatitude(), loc.getLongitude(), loc
                .getAccuracy(), loc.getProvider(), loc.getSpeed(), loc.getAltitude(), loc.getBearing
                ());
        closeDatabase(context, db, ph);
    }

    /**
     * Returns the custom location.
     *
     * @param context Context
     * @param id      String
     * @param ph      DatabaseHolder
     * @return loc Location
     */
    public static Location getCustomLocation(Context context, String id, DatabaseHolder ph) {
        Location loc = null;
        try {
            LocationDatabase db = getDatabase(context, ph);
            LocationDatabase.LocationsCursor cursor = db.queryUnmanagedLocation(id);
            // Null when no row matches the id.
            loc = readLocation(cursor);
            cursor.close();
            closeDatabase(context, db, ph);
        } catch (SQLiteException e) {
            L360Log.logException("LocationData", "getCustomLocation errror", e);
            loc = null;
        }

        return loc;
    }

    /**
     * Adds cell location into the database.
     *
     * @param context   Context
     * @param cellLoc   CellLocation
     * @param dbHandler DatabaseHolder
     * @return boolean
     */
    public static boolean recordCellLocation(Context context, CellLocation cellLoc, DatabaseHolder dbHandler) {
        if (cellLoc == null) {
            return false;
        }

        long timestamp = 0;
        int cellid = 0;
        int syslocid = 0;
        int netid = 0;
        int type = 1;

        LocationDatabase db = getDatabase(context, dbHandler);

        // Wall-clock time of this call, not of the cell fix.
        long newtime = System.currentTimeMillis();

        LocationDatabase.CellCursor cellcursor = db.queryCells(LocationDatabase.CellCursor.SortBy.time, true);

        // Any CellLocation that is not GSM is cast to CDMA. Type 1 is GSM and 2 is CDMA; netid
        // stays 0 for GSM.
        if (cellLoc instanceof GsmCellLocation) {
            GsmCellLocation gsmLoc = (GsmCellLocation) cellLoc;
            cellid = gsmLoc.getCid();
            syslocid = gsmLoc.getLac();
            type = 1;
        }
        else {
            CdmaCellLocation cdmaLoc = (CdmaCellLocation) cellLoc;
            cellid = cdmaLoc.getBaseStationId();
            syslocid = cdmaLoc.getSystemId();
            netid = cdmaLoc.getNetworkId();
            type = 2;
        }

        // -1 means the cell id is unknown
        if (cellid == -1) {
            cellcursor.close();
            closeDatabase(context, db, dbHandler);
            return false;
        }

        // A stored cell matches only if type, cell id, sysloc id and net id are all equal.
        int cnt = cellcursor.getCount();
        for (int i = 0; i < cnt; i++) {
            if (type == cellcursor.getType() && cellid == cellcursor.getCellId() && syslocid == cellcursor
                    .getSyslocId() && netid == cellcursor.getNetId()) {
                timestamp = cellcursor.getTime();
                break;
            }
            cellcursor.moveToNext();
        }
        cellcursor.close();

        // Zero means no match was found; true is returned only when a new cell row is inserted. A
        // matching row whose stored time is 0 also counts as no match.
        if (timestamp == 0) {
            db.insertCell(newtime, type, cellid, syslocid, netid);
        }

        closeDatabase(context, db, dbHandler);
        return timestamp == 0;
    }

    /**
     * returns the current policies applied to the location service
     */
    public static List<String> getLocationPolicies(Context context, DatabaseHolder ph) {
        LocationDatabase db = getDatabase(context, ph);
        LocationDatabase.PolicyCursor cursor = db.queryActivePolicy();
        // The capacity is only a hint; the list holds every active policy, or none when the cursor
        // is null.
        List<String> policies = new ArrayList<String>(4);
        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                policies.add(cursor.getPolicy());
                cursor.moveToNext();
            }
            cursor.close();
        }
        closeDatabase(context, db, ph);
        return policies;
    }

    /**
     * return distance traveled since the given time in meters
     */
    public static double getDistanceTraveled(Context context, long sinceTime, DatabaseHolder ph) {

        double totalDistance = 0;
        LocationDatabase db = getDatabase(context, ph);
        LocationDatabase.LocationsCursor cursor = db.queryManagedLocations(LocationDatabase.LocationsCursor.SortBy.time, true);


        // Fewer than two rows gives a distance of 0.
        if (cursor.getCount() > 1) {

            // loc0 starts at the first row and loc1 is the last row, both in query order.
            Location loc0 = readLocation(cursor);
            cursor.moveToLast();
            Location loc1 = readLocation(cursor);
            cursor.moveToFirst();

            // Advances loc0 while it is newer than sinceTime, stopping at the first row distinct
            // from loc1 or at the last row.
            while (loc0.getTime() > sinceTime) {
                if (LocationUtils.isDistinctLocation(loc0, loc1) || cursor.isLast()) {
                    break;
                }
                cursor.moveToNext();
                loc0 = readLocation(cursor);
            }

            // Straight-line distance between two fixes, not a sum over the path.
            totalDistance = loc0.distanceTo(loc1);
        }
        cursor.close();
        closeDatabase(context, db, ph);
        return totalDistance;
    }


    /**
     * return true if given location policy is set
     */
    public static boolean hasLocationPolicy(Context context, String policy, DatabaseHolder ph) {
        boolean hasPolicy = false;
        LocationDatabase db = getDatabase(context, ph);
        LocationDatabase.PolicyCursor cursor = db.queryActivePolicy();
        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                // Exact, case-sensitive match against each active policy.
                if (policy.equals(cursor.getPolicy())) {
                    hasPolicy = true;
                    break;
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        closeDatabase(context, db, ph);
        return hasPolicy;
    }

    /**
     * Removes the saved custom location.
     *
     * @param context Context
     * @param id      String
     * @param ph      DatabaseHolder
     */
    public static void removeCustomLocation(Context context, String id, DatabaseHolder ph) {
        LocationDatabase db = getDatabase(context, ph);
        db.removeUnmanagedLocation(id);
        closeDatabase(context, db, ph);
    }

    /**
     * removes a current location policy
     */
    public static void removeLocationPolicy(Context context, String policy, DatabaseHolder ph) {
        LocationDatabase db = getDatabase(context, ph);
        db.deactivatePolicy(policy);
        String message = "Removing location policy = " + policy;
        closeDatabase(context, db, ph);
    }

    /**
     * Clears the cached locations from the database.
     * @param context
     */
    public static void clearLocations(Context context) {
        // Always uses its own holder, closed right after, whatever connections callers hold.
        LocationStore2.DatabaseHolder ph = new LocationStore2.DatabaseHolder(context);
        getDatabase(context, ph).deleteFutureLocations();
        ph.close(context);
    }

    /**
     * Lets service delete older locations from locations database
     */
    public static void deleteLocationsOlderThan(Context context, Location loc, DatabaseHolder ph) {
        LocationDatabase db = getDatabase(context, ph);
        // loc must be non-null; its time is the cutoff.
        db.deleteOlderLocations(loc.getTime());
        closeDatabase(context, db, ph);
    }

    /**
     * Delete all but one of cell locations having duplicates
     *
     * @param context Context
     * @param ph      DatabaseHolder
     */
    public static void removeDuplicateCellLocations(Context context, DatabaseHolder ph) {
        LocationDatabase db = getDatabase(context, ph);
        LocationDatabase.CellCursor cellCursor = db.queryCells(LocationDatabase.CellCursor.SortBy.time, true);
        // The first row is kept; each following row is deleted by its id.
        if (cellCursor.getCount() > 1) {
            cellCursor.moveToNext();
            int cnt = cellCursor.getCount();
            for (int i = 1; i < cnt; i++) {
                db.deleteCell(cellCursor.getId());
                cellCursor.moveToNext();
            }
        }
        cellCursor.close();
        closeDatabase(context, db, ph);
    }

    /**
     * Save the setting string value in key-value table
     *
     * @param key   String
     * @param value String
     * @param ph    DatabaseHolder
     */
    public static void saveSetting(Context context, String key, String value, DatabaseHolder ph) {
        LocationDatabase db = getDatabase(context, ph);
        db.putSqlDictValue(key, value);
        closeDatabase(context, db, ph);
    }

    /**
     * Get the string value from key-value table
     *
     * @param key          String
     * @param defaultValue String
     * @param ph           DatabaseHolder
     * @return value String
     */
    public static String getSetting(Context context, String key, String defaultValue, DatabaseHolder ph) {
        String value = null;
        LocationDatabase db = getDatabase(context, ph);
        value = db.getSqlDictValue(key);
        closeDatabase(context, db, ph);
        // Only a missing key yields defaultValue; a stored empty string is returned as is.
        return value == null ? defaultValue : value;
    }

    /**
     * Save the setting boolean value in key-value table
     *
     * @param context
     * @param key     String
     * @param value   boolean
     * @param ph      DatabaseHolder
     */

    public static void saveBooleanSetting(Context context, String key, boolean value, DatabaseHolder ph) {
        LocationDatabase db = getDatabase(context, ph);
        db.putSqlDictValue(key, Boolean.toString(value));
        closeDatabase(context, db, ph);
    }

    /**
     * Get the boolean value from the key-value table
     *
     * @param context
     * @param key     String
     * @param ph      DatabaseHolder
     * @return status boolean
     */

    public static boolean getBooleanSetting(Context context, String key, DatabaseHolder ph) {
        boolean status;
        LocationDatabase db = getDatabase(context, ph);
        // A missing key or any value other than "true" (ignoring case) reads as false.
        status = Boolean.parseBoolean(db.getSqlDictValue(key));
        closeDatabase(context, db, ph);
        return status;
    }

    /**
     * Save the setting long value in key-value table
     *
     * @param context
     * @param key     String
     * @param value   long
     * @param ph      DatabaseHolder
     */

    public static void saveLongSetting(Context context, String key, long value, DatabaseHolder ph) {
        LocationDatabase db = getDatabase(context, ph);
        db.putSqlDictValue(key, Long.toString(value));
        closeDatabase(context, db, ph);
    }

    /**
     * Get the long value from the key-value table
     *
     * @param context
     * @param key     String
     * @param ph      DatabaseHolder
     * @return value long
     */

    public static long getLongSetting(Context context, String key, long defaultValue, DatabaseHolder ph) {
        long value = defaultValue;
        LocationDatabase db = getDatabase(context, ph);
        try {
            // A missing key makes parseLong throw too, so missing or non-numeric values both keep
            // defaultValue.
            value = Long.parseLong(db.getSqlDictValue(key));
        } catch (NumberFormatException e) {
        }
        closeDatabase(context, db, ph);
        return value;
    }

    /**
     * Delete the key from key-value table
     *
     * @param context
     * @param key String
     * @param ph  DatabaseHolder
     */

    public static void deleteSetting(Context context, String key, DatabaseHolder ph) {
        LocationDatabase db = getDatabase(context, ph);
        db.removeSqlDictValue(key);
        closeDatabase(context, db, ph);
    }
}
