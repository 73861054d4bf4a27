/*
 * Keeps deferred trip uploads as a JSON array string in the unUploadedTripList preference, with
 * each entry an object holding TRIP_ID and END_TIME. Trips are appended when deferred, checked for
 * whether a day has passed since they ended, and removed by id. The upload mode preference decides
 * whether uploads are deferred at all. JSON errors are logged, and the stored list is then left as
 * it was.
 */
package com.selrator.coreEngine.upload2;

import android.content.Context;
import android.text.TextUtils;

import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;
import com.selrator.coreEngine.support.PreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripUploadHelper {

    public static int getUploadMode(Context context){
        // The mode defaults to 1 when unset, and shouldDeferUpload defers in that mode.
        int mode = PreferencesHelper.getPreference(context, "TripUploadMode", 1);
        CoreLogger.logEntry(true, "UH", "getUploadMode", "" + mode);
        return mode;
    }

    public static void addTripToDefer(Context context, String tripId, long endTime) {
        try {
            JSONArray unuploadedTripList;
            if (!PreferencesHelper.getPreference(context, "unUploadedTripList", "").isEmpty()) {
                unuploadedTripList = new JSONArray(PreferencesHelper.getPreference(context, "unUploadedTripList", ""));
            } else {
                unuploadedTripList = new JSONArray();
            }
            // Appends without looking for an existing entry, so deferring the same trip twice
            // stores two entries.
            unuploadedTripList.put(new JSONObject()
                    .put("TRIP_ID", tripId)
                    .put("END_TIME", endTime));

            // If parsing the stored string fails, the exception is thrown before this write, so
            // nothing is stored.
            PreferencesHelper.putPreference(context, "unUploadedTripList", unuploadedTripList.toString());
            CoreLogger.logEntry(true, "UH", "addTripToDeferMode", "Deferred TripId:" + tripId);
        } catch (JSONException e) {
            e.printStackTrace();
            CoreLogger.logEntry(true, "UH", "addTripToDeferMode", "Exception :" +  e.getLocalizedMessage());
        }
    }

    /**
     * Returns true when the trip is absent or ended at least 86400 seconds ago. Example: an
     * END_TIME 90,000,000 ms before now gives 90000 seconds, so true; one 3,600,000 ms before now
     * gives 3600, so false. A stored value that fails to parse gives false.
     */
    public static boolean hasTripElapsed(Context context, String tripId){
        String currentList =  PreferencesHelper.getPreference(context, "unUploadedTripList", "");
        if(currentList!=null){
            try {
                JSONArray unUploadedTripList = new JSONArray(currentList);
                // This is a substring test on the whole serialized array. A trip not found
                // anywhere counts as elapsed. A substring hit with no exact TRIP_ID match also
                // counts as elapsed.
                boolean isPresent = unUploadedTripList.toString().contains(tripId);
                if(!isPresent){
                    return true;
                }
                for (int i=0; i<unUploadedTripList.length(); i++){
                    JSONObject tripEntry = unUploadedTripList.getJSONObject(i);
                    if(tripEntry.getString( "TRIP_ID" ).equals(tripId)){
                        // Integer division drops partial seconds before the comparison.
                        long elapsedTimeSeconds = (System.currentTimeMillis() - tripEntry.getLong("END_TIME"))/1000L;
                        // One day
                        return elapsedTimeSeconds >= 86400L;
                    }
                }
                // Reached when the id occurs in the serialized text but no entry's TRIP_ID equals
                // it.
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                CoreLogger.logEntry(true, "UH", "hasTripElapsed", "Exception :" +  e.getLocalizedMessage());
            }
        }
        return false;
    }

    /**
     * Rebuilds the array without any entry whose TRIP_ID equals tripId, so all duplicates of that
     * id are dropped. The write comes after the loop, so a JSON error partway leaves the old list
     * in place. An empty stored value skips everything and writes nothing.
     */
    public static void removeTripFromList(Context context, String tripId){
        String currentList =  PreferencesHelper.getPreference(context, "unUploadedTripList", "");
        JSONArray updatedList = new JSONArray();

        try {
            if(!TextUtils.isEmpty(currentList)){
                JSONArray unUploadedTripList = new JSONArray(currentList);
                for (int i=0; i<unUploadedTripList.length(); i++){
                    JSONObject tripEntry = unUploadedTripList.getJSONObject(i);

                    if(tripEntry.getString("TRIP_ID") != null && !tripEntry.getString("TRIP_ID").equals(tripId)){
                        updatedList.put(new JSONObject()
                                .put("TRIP_ID", tripEntry.getString("TRIP_ID"))
                                .put("END_TIME", tripEntry.getLong("END_TIME")));
                    }
                }
                // The list is always written back, so removing the last trip leaves an empty
                // array stored.
                PreferencesHelper.putPreference(context, "unUploadedTripList", updatedList.toString());
                CoreLogger.logEntry(true, "UH", "removeTripFromList","Updating the un-uploaded list " + updatedList.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CoreLogger.logEntry(true, "UH", "removeTripFromList","Exception : " + e.getLocalizedMessage());
        }
    }

    /**
     * Example: mode 1 defers; mode 2 defers only while GPS is enabled; mode 3 or any other value
     * never defers. getUploadMode may run up to three times here, and each run reads and logs the
     * preference.
     */
    public static boolean shouldDeferUpload(Context context){
        return getUploadMode(context) == 1
                || getUploadMode(context) != 3 && getUploadMode(context) == 2 && EngineUtils.isGpsEnabled(context);
    }
}
