/*
 * ReminderData holds one reminder's fields and moves them between a local content provider table,
 * a remote REST API and a per-circle SharedPreferences flag. Local writes (saveCreate, saveUpdate,
 * markDeleted) set a flag on the row, and the matching send methods (sendCreate, sendUpdate,
 * sendDelete) call the server and only then clear the dirty flag or remove the row, so a caller
 * saves locally first and passes the returned row id to the send call. The fetch methods parse
 * server JSON into new instances through the setters. The integer change codes used by saveUpdate
 * and sendUpdate are the same numbers as the cursor column positions read by the Cursor
 * constructor, such as 4 for title and 11 for lastCompletedDateTime.
 */
package com.miritec.android.models.gson;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.miritec.android.communication.http.HttpClient;
import com.miritec.android.communication.http.requests.HttpRequests;
import com.miritec.android.reminders.RecurrenceFormatter;
import com.miritec.android.reminders.RemindersContract;
import com.miritec.android.reminders.SyncService;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.utils.HttpStatus;
import com.miritec.android.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable reminder record plus static helpers that read and write reminders locally and on the
 * server; instances carry no context, so every persistence call takes a Context.
 */
public class ReminderData {

    private static final String TAG = "ReminderData";

    /**
     * Name of the preferences file used by saveReminderCreated and hasCreatedReminders; the keys
     * inside it are circle ids.
     */
    private static final String PREFERENCES_USAGE = "com.miritec.android.models.gson.ReminderDataUsage";

    /**
     * Format template for the collection endpoint; the single %s is filled with the circle id for
     * POST (sendCreate) and GET (getAllReminders).
     */
    public static final String REMINDERS_URL_PATH = "https://api.reminders.example/v3/circles/%s/reminders";
    /**
     * Format template for one reminder; the first %s is the circle id and the second is the server
     * id, used for PUT, DELETE and single GET.
     */
    public static final String REMINDERS_URL_PATH_WITH_ID = "https://api.reminders.example/v3/circles/%s/reminders/%s";

    /**
     * JSON keys shared by request bodies and response parsing; a rename here changes both what is
     * sent and what is read back.
     */
    public static final String JSON_TAG_REMINDERS     = "reminders";
    public static final String JSON_TAG_REMINDER      = "reminder";
    public static final String JSON_TAG_ID            = "id";
    public static final String JSON_TAG_TITLE         = "title";
    public static final String JSON_TAG_CREATOR_USER_ID         = "creatorUserId";
    public static final String JSON_TAG_CREATED_DATE_TIME           = "createdDateTime";
    public static final String JSON_TAG_START_DATE_TIME = "startDateTime";
    public static final String JSON_TAG_REPEAT_INTERVAL = "recurrence";
    public static final String JSON_TAG_REPEAT_EVERY_DAY = "daily";
    public static final String JSON_TAG_REPEAT_EVERY_WEEKDAY = "weekdays";
    public static final String JSON_TAG_REPEAT_EVERY_WEEK = "weekly";
    public static final String JSON_TAG_REPEAT_EVERY_MONTH = "monthly";
    public static final String JSON_TAG_REPEAT_EVERY_YEAR = "yearly";
    public static final String JSON_TAG_USERS_TO_REMIND = "usersToRemind";
    public static final String JSON_TAG_LAST_COMPLETED_DATE_TIME = "lastCompletedDateTime";
    public static final String JSON_TAG_LAST_COMPLETED_USER_ID = "lastCompletedUserId";
    public static final String JSON_TAG_CIRCLE_ID = "circleId";
    /**
     * Although named as a location name, the "location" key carries the whole Gson-serialized
     * ReminderLocation object in both directions.
     */
    public static final String JSON_TAG_LOCATION_NAME = "location";
    public static final String JSON_TAG_TIME_ZONE = "timeZone";

    /**
     * Transition types accepted by setLocationData(double, double, int); EXIT maps to the
     * "leaving" alert and every other value, ENTER included, maps to "arriving".
     */
    public static final int TRANSITION_ENTER = 1;
    public static final int TRANSITION_EXIT = 2;

    // Reminder fields
    private String id;
    private String title;
    private String creatorId;
    /**
     * Boxed Long so a missing value stays null instead of 0; createdDateTime and
     * lastCompletedDateTime are stamped locally as Unix seconds (milliseconds divided by 1000).
     */
    private Long createdDateTime;
    private Long startDateTime;
    /**
     * Numeric recurrence code converted to and from the server string by RecurrenceFormatter;
     * getAllReminders and getReminder set it to 0 when the server sends no recurrence, and
     * saveCreate stores it only when it lies in 0..5.
     */
    private int repeatOption;
    private ReminderLocation locationData;
    private String timeZone;
    /**
     * Stored in the table as the array's JSON text and sent to the server as a JSON array.
     */
    private JSONArray usersToRemind;
    private Long lastCompletedDateTime;
    private String lastCompletedUserId;
    private String circleId;

    // Constructors
    public ReminderData() { }

    /**
     * Reads the row the cursor is currently positioned on by fixed column positions (1 to 12), so
     * the cursor must be moved to a row first and the projection must keep this column order;
     * column 0 is not read. If column 10 does not hold a valid JSON array, the error is logged and
     * usersToRemind stays null.
     */
    public ReminderData(Cursor reminderCursor) {
        id = reminderCursor.getString(1);
        title = reminderCursor.getString(4);
        creatorId = reminderCursor.getString(3);
        // isNull is checked first because getLong on a SQL NULL column would give 0 rather than a
        // missing value.
        createdDateTime = reminderCursor.isNull(5) ?
                null : reminderCursor.getLong(5);
        startDateTime = reminderCursor.isNull(6) ? null :
                reminderCursor.getLong(6);
        repeatOption = reminderCursor.getInt(7);
        String locationDataString = reminderCursor.getString(8);
        if (locationDataString != null) {
            // The location column holds Gson JSON text, so it is parsed back into a
            // ReminderLocation; a NULL column leaves no location.
            locationData = HttpRequests.getGson().fromJson(locationDataString, ReminderLocation.class);
        } else {
            locationData = null;
        }
        timeZone = reminderCursor.getString(9);
        try {
            usersToRemind = new JSONArray(reminderCursor.getString(10));
        } catch (JSONException e) {
            Logger.logError(TAG, "Exception in converting string to json array!");
        }
        lastCompletedDateTime = reminderCursor.isNull(11) ?
                null : reminderCursor.getLong(11);
        lastCompletedUserId = reminderCursor.getString(12);
        circleId = reminderCursor.getString(2);
    }

    //*********************  SETTERS for all reminder fields  ***********************//

    public void setServerId(String value) {
        id = value;
    }

    public void setTitle(String value) {
        title = value;
    }

    public void setCreatorId(String value) {
        creatorId = value;
    }

    public void setCreatedDateTime(Long value) {
        createdDateTime = value;
    }

    public void setStartDateTime(Long value) {
        startDateTime = value;
    }

    public void setRepeatOption(int value) {
        repeatOption = value;
    }

    public void setUsersToRemind(JSONArray value) {
        usersToRemind = value;
    }

    /**
     * Creates the location object on demand so a name can be set before or without coordinates.
     */
    public void setLocationName(String value) {
        if(locationData == null) {
            locationData = new ReminderLocation();
        }
        locationData.setName(value);
    }

    /**
     * Also creates the location on demand, then sets coordinates and the alert string; for example
     * type 2 (TRANSITION_EXIT) gives "leaving", while 1 or any other number gives "arriving".
     */
    public void setLocationData(double latitude, double longitude, int type) {
        if(locationData == null) {
            locationData = new ReminderLocation();
        }
        locationData.setLatLong(latitude, longitude);
        locationData.setAlert(type == ReminderData.TRANSITION_EXIT ? "leaving" : "arriving");
    }

    /**
     * Round-trips the org.json object through its string form so Gson can map it onto
     * ReminderLocation; a null argument clears the location, which is how a missing "location" key
     * from the server is applied.
     */
    public void setLocationData(JSONObject json) {
        if (json != null) {
            locationData = HttpRequests.getGson().fromJson(json.toString(), ReminderLocation.class);
        } else {
            locationData = null;
        }
    }

    public void setLocationData(ReminderLocation value) {
        locationData = value;
    }

    public void setTimeZone(String value) {
        timeZone = value;
    }

    public void setLastCompletedDateTime(Long value) {
        lastCompletedDateTime = value;
    }

    public void setLastCompletedUserId(String value) {
        lastCompletedUserId = value;
    }

    public void setCircleId(String value) {
        circleId = value;
    }

    //********************* GETTERS for all reminder fields **************************/

    public String getServerId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public Long getCreatedDateTime() {
        return createdDateTime;
    }

    public Long getStartDateTime() {
        return startDateTime;
    }

    /**
     * Widens the stored int code to long on return.
     */
    public long getRepeatOption() {
        return repeatOption;
    }

    public ReminderLocation getLocationData() {
        return locationData;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public JSONArray getUsersToRemind() {
        return usersToRemind;
    }

    public Long getLastCompletedDateTime() {
        return lastCompletedDateTime;
    }

    public String getLastCompletedUserId() {
        return lastCompletedUserId;
    }

    public String getCircleId() {
        return circleId;
    }

    /*
     * Convert this ReminderData to a string and returns the string.
     */
    @Override
    public String toString() {
        // Debug text only; creatorId, timeZone and lastCompletedUserId are not included.
        String temp = "id=" + id +
                ", title=" + title +
                ", createdDateTime=" + createdDateTime +
                ", startDateTime=" + startDateTime +
                ", repeats= " + repeatOption +
                ", locationData= " + (locationData != null ? locationData.toString() : "null") +
                ", usersToRemind=" + String.valueOf(usersToRemind) +
                ", lastCompletedDateTime: " + lastCompletedDateTime +
                " circleId: " + circleId;
        return temp;
    }

    /**
     * Records that a reminder exists for this circle under the circle id key; apply() writes in
     * the background, and MODE_MULTI_PROCESS is used so other processes reading the same file see
     * the flag.
     */
    public static void saveReminderCreated(final Context context, String circleId) {
        SharedPreferences preferenes = context.getSharedPreferences(PREFERENCES_USAGE, Context.MODE_MULTI_PROCESS);
        preferenes.edit().putBoolean(circleId, true).apply();
    }

    /**
     * Returns false for any circle until saveReminderCreated has been called with that circle id.
     */
    public static boolean hasCreatedReminders(final Context context, String circleId) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_USAGE, Context.MODE_MULTI_PROCESS);
        return preferences.getBoolean(circleId, false);
    }

    /**
     * Creates the reminder on the server with a POST, then copies the returned server id and
     * creation time into the local row rowId (normally the id returned by saveCreate) and clears
     * its dirty flag. Throws ApiException when title or time zone is empty, when the body cannot
     * be built, on network errors and on a non-success status.
     */
    public void sendCreate(Context context, String circleId, long rowId) throws ApiException {

        // Preconditions
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(timeZone)) {
            throw new ApiException(context, new JSONException("Reminder title and time zone are required"));
        }

        // Build the post data
        JSONObject json = new JSONObject();
        try {
            json.put(JSON_TAG_TITLE, title);
            // org.json's put removes the key when the value is null, so a null start time or a
            // null usersToRemind array is left out of the body rather than sent as null.
            json.put(JSON_TAG_START_DATE_TIME, startDateTime);
            if (locationData != null) {
                String locationString = HttpRequests.getGson().toJson(locationData);
                json.put(JSON_TAG_LOCATION_NAME, new JSONObject(locationString));
            }
            json.put(JSON_TAG_USERS_TO_REMIND, usersToRemind);
            // A negative repeat option leaves out the recurrence key entirely, while a code the
            // formatter turns into null is sent as an explicit JSON null.
            if (repeatOption >= 0) {
                // Convert repeat option to the string format
                Object repeatString = RecurrenceFormatter.toRecurrenceString(repeatOption);
                json.put(JSON_TAG_REPEAT_INTERVAL, repeatString == null ? JSONObject.NULL : repeatString);
            }
            json.put(JSON_TAG_TIME_ZONE, timeZone);
        } catch (JSONException e) {
            Logger.logError(TAG, "JSONException " + e.toString());
            throw new ApiException(context, e);
        }

        String url = String.format(REMINDERS_URL_PATH, circleId);

        Logger.logDebug(TAG, "POST: " + url);

        // Make the create reminder request
        HttpClient.HttpResponse response;
        try {
            response = HttpRequests.post(context, url, json);
        } catch (IOException e) {
            throw new ApiException(context, e);
        } catch (JSONException e) {
            throw new ApiException(context, e);
        }

        // Check for api exceptions.
        if (!HttpStatus.isSuccessful(response.status)) {
            throw new ApiException(response.status, response.message);
        }

        try {
            // A malformed response is only logged: fields read before the failing call keep their
            // new values, the rest keep their previous values, and the row below is still marked
            // clean.
            JSONObject reminderJson = response.json.getJSONObject(JSON_TAG_REMINDER);
            id = reminderJson.getString(JSON_TAG_ID);
            createdDateTime = reminderJson.getLong(JSON_TAG_CREATED_DATE_TIME);
        } catch  (JSONException e) {
            // Server response is not correct.
            Logger.logError(TAG, "Exception parsing server response: " + e.toString());
        }

        // Now that we are successful, let's mark the row as up to date and save the server id.
        ContentValues values = new ContentValues();
        // Setting dirty to 0 tells the sync logic this row matches the server, and the server id
        // is saved so later updates and deletes can build their URLs.
        values.put("dirty", 0);
        values.put("serverId", id);
        values.put("createdDateTime", createdDateTime);
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(RemindersContract.RemindersTable.CONTENT_URI, rowId);
        // Exactly one row must change; observers of the row URI are notified only when it does.
        if (contentResolver.update(uri, values, null, null) != 1) {
            Logger.logError(TAG, "Error updating reminderId!");
        } else {
            // NotifyChange
            contentResolver.notifyChange(uri, null);
        }
    }

    /**
     * Inserts a new dirty row for this circle and returns its row id, or -1 when no account id is
     * found for creatorId or the insert fails. usersToRemind must be set beforehand, because its
     * toString() is called and a null array throws NullPointerException.
     */
    public long saveCreate(Context context, String circleId, String creatorId) {
        long accountId = SyncService.getAccountId(context, creatorId);
        if (accountId < 0) {
            Logger.logError(TAG, "Lookup for a valid account id failed! Failed to create a new reminder return.");
            return -1;
        }

        ContentValues values = new ContentValues();
        values.put("dirty", 1);
        values.put("title", title);
        values.put("startDateTime", startDateTime);
        // Codes outside 0..5 are not written, so the column keeps whatever the table gives it by
        // default.
        if (repeatOption >= 0 && repeatOption < 6) {
            values.put("repeatOption", repeatOption);
        }
        String locationString = locationData != null ? HttpRequests.getGson().toJson(locationData) : null;
        values.put("locationData", locationString);
        values.put("timeZoneId", timeZone);
        values.put("usersToRemind", usersToRemind.toString());
        values.put("creatorId", creatorId);
        values.put("accountId", accountId);
        values.put("circleId", circleId);
        // A local creation time in seconds; sendCreate later overwrites it with the server's
        // value.
        values.put("createdDateTime", System.currentTimeMillis() / 1000L);

        // Add this reminder to the database
        Uri uri = context.getContentResolver().insert(RemindersContract.RemindersTable.CONTENT_URI, values);
        if (uri == null) {
            Logger.logError(TAG, "Failed to create a new reminder!");
            return -1;
        } else {
            // The inserted row's id is the last path segment of the returned URI.
            return ContentUris.parseId(uri);
        }
    }

    /**
     * Writes only the fields whose change codes are in changedFields, always sets dirty to 1, and
     * returns true only when exactly one row was updated. For example {4, 11} writes title and
     * lastCompletedDateTime plus dirty, codes without a case are ignored, and an empty set still
     * marks the row dirty. Code 10 calls usersToRemind.toString(), so that array must be non-null
     * when 10 is included.
     */
    public boolean saveUpdate(Context context, long rowId, Set<Integer> changedFields) {
        boolean successful = false;
        if (changedFields.size() < 0) {
            // return false
            successful =  false;
        } else {
            ContentValues values = new ContentValues();
            Iterator<Integer> it = changedFields.iterator();
            while (it.hasNext()) {
                switch (it.next()) {
                    case 4:
                        values.put("title", title);
                        break;
                    case 6:
                        values.put("startDateTime", startDateTime);
                        break;
                    case 7:
                        values.put("repeatOption", repeatOption);
                        break;
                    case 8:
                        String locationString = locationData != null ? HttpRequests.getGson().toJson(locationData) : null;
                        values.put("locationData", locationString);
                        break;
                    case 10:
                        values.put("usersToRemind", usersToRemind.toString());
                        break;
                    case 11:
                        values.put("lastCompletedDateTime", lastCompletedDateTime);
                        break;
                    case 12:
                        values.put("lastCompletedUserId", lastCompletedUserId);
                        break;
                }
            }
            // We are all set. Update the database
            values.put("dirty", 1);
            Uri uri = ContentUris.withAppendedId(RemindersContract.RemindersTable.CONTENT_URI, rowId);
            if (context.getContentResolver().update(uri, values, null, null) != 1) {
                Logger.logError(TAG, "Reminder update failed for row: " + rowId);
                successful = false;
            } else {
                successful = true;
            }
        }
        return successful;
    }

    /**
     * Sends a PUT whose body holds only the fields named by the change codes, then clears the
     * row's dirty flag. Returns false without a network call when the server id is empty, and
     * false when the local row update does not hit exactly one row; throws ApiException for body,
     * network, status or response-shape errors, leaving the row dirty.
     */
    public boolean sendUpdate(Context context, String circleId, long rowId, Set<Integer> changedFields) throws ApiException {
        boolean successful = false;
        if (changedFields.size() < 0) {
            // return false
            successful =  false;
        } else if(TextUtils.isEmpty(id)){
            Logger.logError(TAG, "Error! Unable to send update, because the server id for the reminder is not set.");
            successful = false;
        } else {
            // Build the post data
            JSONObject json = new JSONObject();
            try {
                Iterator<Integer> it = changedFields.iterator();
                while (it.hasNext()) {
                    switch (it.next()) {
                        case 4:
                            json.put(JSON_TAG_TITLE, title);
                            break;
                        case 6:
                            json.put(JSON_TAG_START_DATE_TIME, startDateTime);
                            break;
                        case 7:
                            // Code 7 always sends the recurrence key; a formatter result of null
                            // is sent as explicit JSON null.
                            Object recurrenceString = RecurrenceFormatter.toRecurrenceString(repeatOption);
                            json.put(JSON_TAG_REPEAT_INTERVAL, recurrenceString == null ? JSONObject.NULL : recurrenceString);
                            break;
                        case 8:
                            // A removed location is sent as explicit JSON null so the key is
                            // present in the body, unlike code 10 where a null array makes put
                            // drop the key.
                            if (locationData == null)
                                json.put(JSON_TAG_LOCATION_NAME, JSONObject.NULL);
                            else {
                                String locationString = HttpRequests.getGson().toJson(locationData);
                                json.put(JSON_TAG_LOCATION_NAME, new JSONObject(locationString));
                            }
                            break;
                        case 10:
                            json.put(JSON_TAG_USERS_TO_REMIND, usersToRemind);
                            break;
                        case 11:
                            // Null completion fields become JSONObject.NULL so the keys are still
                            // sent.
                            json.put(JSON_TAG_LAST_COMPLETED_DATE_TIME, lastCompletedDateTime == null ? JSONObject.NULL : lastCompletedDateTime);
                            break;
                        case 12:
                            json.put(JSON_TAG_LAST_COMPLETED_USER_ID, lastCompletedUserId == null ? JSONObject.NULL : lastCompletedUserId);
                            break;
                    }
                }
            } catch (JSONException e) {
                Logger.logError(TAG, "JSONException " + e.toString());
                throw new ApiException(context, e);
            }

            String url = String.format(REMINDERS_URL_PATH_WITH_ID, circleId, id);
            Logger.logDebug(TAG, "PUT: " + url + "  json = " + json.toString());

            // Make the update reminder request
            HttpClient.HttpResponse response;
            try {
                response = HttpRequests.put(context, url, json);
            } catch (IOException e) {
                throw new ApiException(context, e);
            } catch (JSONException e) {
                throw new ApiException(context, e);
            }
            if (!HttpStatus.isSuccessful(response.status)) {
                throw new ApiException(response.status, response.message);
            }
            // A success status is not enough: the body must contain a "reminder" object, otherwise
            // ApiException is thrown and the row stays dirty.
            try {
                // The response must contain the reminder.
                response.json.getJSONObject(JSON_TAG_REMINDER);
            } catch (JSONException e) {
                Logger.logError(TAG, "JSON parsing error when saving an Reminder " + e.getLocalizedMessage());
                throw new ApiException(context, e);
            }

            // We are all set. Update the database
            ContentValues values = new ContentValues();
            // Only the dirty flag is cleared; the field values were already written locally by
            // saveUpdate.
            values.put("dirty", 0);
            Uri uri = ContentUris.withAppendedId(RemindersContract.RemindersTable.CONTENT_URI, rowId);
            if (context.getContentResolver().update(uri, values, null, null) != 1) {
                Logger.logError(TAG, "Reminder update failed for row: " + rowId);
                successful = false;
            } else {
                successful = true;
            }
        }
        return successful;
    }

    /**
     * Soft delete: sets deleted to 1 and keeps the row so it can still be sent to the server;
     * returns false unless exactly one row was updated, and no change notification is sent.
     */
    public static boolean markDeleted(Context context, long rowId) {
        boolean successful = true;
        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        Uri uri = ContentUris.withAppendedId(RemindersContract.RemindersTable.CONTENT_URI, rowId);
        if (context.getContentResolver().update(uri, values, null, null) != 1) {
            Logger.logError(TAG, "Reminder update DELETED failed for row: " + rowId);
            successful = false;
        }
        return successful;
    }

    /**
     * Removes the row from the table and notifies observers of its URI only when exactly one row
     * was deleted; returns false otherwise.
     */
    public static boolean deleteReminder(Context context, long rowId) throws ApiException {
        boolean successful = true;
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(RemindersContract.RemindersTable.CONTENT_URI, rowId);
        if (contentResolver.delete(uri, null, null) != 1) {
            Logger.logError(TAG, "Reminder delete failed for row: " + rowId);
            successful = false;
        } else {
            //NotifyChange
            contentResolver.notifyChange(uri, null);
        }
        return successful;
    }

    /**
     * Sends a DELETE for the server id and removes the local row only when the server answers 200
     * or 204, a narrower check than the isSuccessful test used elsewhere. Any other status returns
     * false without an exception and keeps the local row; network and JSON errors still throw
     * ApiException.
     */
    public static boolean sendDelete(Context context, String circleId, String reminderId, long rowId)  throws ApiException {
        boolean successful = false;

        // Build the delete url
        String url = String.format(REMINDERS_URL_PATH_WITH_ID, circleId, reminderId);

        Logger.logDebug(TAG, "DELETE: " + url);

        // Make the delete reminder request
        HttpClient.HttpResponse response;
        try {
            response = HttpRequests.delete(context, url);
        } catch (IOException e) {
            throw new ApiException(context, e);
        } catch (JSONException e) {
            throw new ApiException(context, e);
        }
        if (response.status != HttpStatus.OK && response.status != HttpStatus.NO_CONTENT) {
            // The server did not delete the reminder.
            Logger.logError(TAG, "Delete reminder unsuccessful.");
            successful = false;
        } else {
            successful = deleteReminder(context, rowId);
        }

        return successful;
    }

    /**
     * Builds a throwaway instance holding only the server id and completion fields, stamps now in
     * seconds, and applies change codes 11 and 12 first locally and then to the server. The other
     * fields of this instance stay null, but only codes 11 and 12 are written, so the row's other
     * columns are untouched. An ApiException from the send is logged and turned into false.
     */
    public static boolean markCompleted(Context context, String circleId, long rowId, String reminderId, String userId) {
        ReminderData reminderData = new ReminderData();
        HashSet<Integer> changedFields = new HashSet<Integer> ();
        changedFields.add(11);
        changedFields.add(12);
        reminderData.setServerId(reminderId);
        reminderData.setLastCompletedDateTime(System.currentTimeMillis() / 1000L);
        reminderData.setLastCompletedUserId(userId);

        // save update
        boolean successful = true;
        // The local write comes first so the completion is kept in the row, marked dirty, even
        // when the network call later fails; if it fails, nothing is sent.
        successful = reminderData.saveUpdate(context, rowId, changedFields);
        if (!successful) {
            Logger.logError(TAG, "Mark Complete: failed for reminder: " + rowId);
            successful = false;
        } else {
            try {
                successful = reminderData.sendUpdate(context, circleId, rowId, changedFields);
            } catch (ApiException e) {
                Logger.logError(TAG, "Mark Complete: Exception in sending update to platform: " + e.toString());
                successful = false;
            }
            if(!successful) {
                Logger.logError(TAG, "Mark Complete: Saving reminder update in the platform failed.");
            }
        }
        return successful;
    }

    /**
     * Fetches every reminder of the circle with a GET and builds one instance per array entry.
     * Throws ApiException on network errors, a non-success status or a missing "reminders" array;
     * an entry whose required keys (id, title, circleId) or typed values fail to read is logged
     * and skipped, so the result can be shorter than the array or empty.
     */
    public static List<ReminderData> getAllReminders(Context context, String circleId) throws ApiException  {
        // Make the request
        List<ReminderData> reminders = new ArrayList<ReminderData>();
        // An empty map, so the GET carries no query parameters.
        Map<String, String> params = new HashMap<String, String>();
        String url = String.format(REMINDERS_URL_PATH, circleId);

        Logger.logDebug(TAG, "GET: " + url);
        HttpClient.HttpResponse response;
        try {
            response = HttpRequests.get(context, url, params);
        } catch (IOException e) {
            throw new ApiException(context, e);
        } catch (JSONException e) {
            throw new ApiException(context, e);
        }

        // Check for errors
        if (!HttpStatus.isSuccessful(response.status)) {
            throw new ApiException(response.status, response.message);
        }

        JSONArray remindersJson;
        // Fetch the reminders
        try {
            remindersJson = response.json.getJSONArray(ReminderData.JSON_TAG_REMINDERS);
        } catch (JSONException e) {
            Logger.logError(TAG, "JSON parsing error when getting all reminders " + e.getLocalizedMessage());
            throw new ApiException(context, e);
        }

        // Now store all reminder data from the response
        String id;
        String title;
        String creatorId;
        Long createdDateTime;
        Long startDateTime;
        int repeatOption;
        JSONObject locationData;
        String timeZone;
        JSONArray usersToRemind;
        Long lastCompletedDateTime;
        String lastCompletedUserId;
        String dbCircleId;
        for (int i = 0; i < remindersJson.length(); i++) {
            try {
                JSONObject temp = (JSONObject) remindersJson.get(i);
                id = temp.getString(ReminderData.JSON_TAG_ID);
                title = temp.getString(ReminderData.JSON_TAG_TITLE);
                creatorId = temp.isNull(ReminderData.JSON_TAG_CREATOR_USER_ID) ?
                        null : temp.getString(ReminderData.JSON_TAG_CREATOR_USER_ID);
                createdDateTime = temp.isNull(ReminderData.JSON_TAG_CREATED_DATE_TIME) ?
                        null : temp.getLong(ReminderData.JSON_TAG_CREATED_DATE_TIME);
                startDateTime = temp.isNull(ReminderData.JSON_TAG_START_DATE_TIME) ?
                        null : temp.getLong(ReminderData.JSON_TAG_START_DATE_TIME);
                // Reconstruct repeat options from the obtained repeat dates string
                final String stringForRepeatOption = temp.isNull(ReminderData.JSON_TAG_REPEAT_INTERVAL) ?
                        null : temp.getString(ReminderData.JSON_TAG_REPEAT_INTERVAL);
                // An absent or null recurrence gives code 0; otherwise the string is parsed back
                // into a code by RecurrenceFormatter.
                repeatOption = temp.isNull(ReminderData.JSON_TAG_REPEAT_INTERVAL) ?
                        0 : RecurrenceFormatter.parseRecurrence(stringForRepeatOption);

                // optJSONObject gives null when the key is missing or not an object, which
                // setLocationData(JSONObject) turns into no location.
                locationData = temp.optJSONObject(ReminderData.JSON_TAG_LOCATION_NAME);
                timeZone = temp.isNull(ReminderData.JSON_TAG_TIME_ZONE) ?
                        null : temp.getString(ReminderData.JSON_TAG_TIME_ZONE);
                usersToRemind = temp.isNull(ReminderData.JSON_TAG_USERS_TO_REMIND) ?
                        null : temp.getJSONArray(ReminderData.JSON_TAG_USERS_TO_REMIND);
                lastCompletedDateTime = temp.isNull(ReminderData.JSON_TAG_LAST_COMPLETED_DATE_TIME) ?
                        null : temp.getLong(ReminderData.JSON_TAG_LAST_COMPLETED_DATE_TIME);
                lastCompletedUserId = temp.isNull(ReminderData.JSON_TAG_LAST_COMPLETED_USER_ID) ?
                        null : temp.getString(ReminderData.JSON_TAG_LAST_COMPLETED_USER_ID);
                // The circle id comes from each entry, not from the circleId argument used to
                // build the URL.
                dbCircleId = temp.getString(ReminderData.JSON_TAG_CIRCLE_ID);

            } catch (JSONException e) {
                Logger.logError(TAG, "JSON parsing error when reading an reminder " + e.getLocalizedMessage());
                continue;
            }
            ReminderData reminderData = new ReminderData();
            reminderData.setServerId(id);
            reminderData.setTitle(title);
            reminderData.setCreatorId(creatorId);
            reminderData.setCreatedDateTime(createdDateTime);
            reminderData.setStartDateTime(startDateTime);
            reminderData.setRepeatOption(repeatOption);
            reminderData.setLocationData(locationData);
            reminderData.setTimeZone(timeZone);
            reminderData.setUsersToRemind(usersToRemind);
            reminderData.setLastCompletedDateTime(lastCompletedDateTime);
            reminderData.setLastCompletedUserId(lastCompletedUserId);
            reminderData.setCircleId(dbCircleId);
            reminders.add(reminderData);
        }
        return reminders;
    }

    /**
     * Fetches one reminder by server id and parses it with the same rules as getAllReminders.
     * Throws ApiException on network errors, a non-success status or a missing "reminder" object,
     * but returns null when a required key (id, title, circleId) or a typed value inside that
     * object cannot be read.
     */
    public static ReminderData getReminder(Context context, String circleId, String reminderId) throws ApiException {
        // Make the request
        ReminderData reminderData = new ReminderData();
        Map<String, String> params = new HashMap<String, String>();
        String url = String.format(REMINDERS_URL_PATH_WITH_ID, circleId, reminderId);

        Logger.logDebug(TAG, "GET: " + url);
        HttpClient.HttpResponse response;
        try {
            response = HttpRequests.get(context, url, params);
        } catch (IOException e) {
            throw new ApiException(context, e);
        } catch (JSONException e) {
            throw new ApiException(context, e);
        }

        // Check for errors
        if (!HttpStatus.isSuccessful(response.status)) {
            throw new ApiException(response.status, response.message);
        }

        // Fetch the reminder
        JSONObject temp;
        try {
            // The single reminder is wrapped under the "reminder" key, the same shape sendCreate
            // and sendUpdate read from their responses.
            temp = response.json.getJSONObject(ReminderData.JSON_TAG_REMINDER);
        } catch (JSONException e) {
            Logger.logError(TAG, "JSON parsing error when getting a reminder " + e.getLocalizedMessage());
            throw new ApiException(context, e);
        }

        // Now store all reminder data from the response
        String id;
        String title;
        String creatorId;
        Long createdDateTime;
        Long startDateTime;
        int repeatOption;
        JSONObject locationData;
        String timeZone;
        JSONArray usersToRemind;
        Long lastCompletedDateTime;
        String lastCompletedUserId;
        String dbCircleId;
        try {
            id = temp.getString(ReminderData.JSON_TAG_ID);
            title = temp.getString(ReminderData.JSON_TAG_TITLE);
            creatorId = temp.isNull(ReminderData.JSON_TAG_CREATOR_USER_ID) ?
                    null : temp.getString(ReminderData.JSON_TAG_CREATOR_USER_ID);
            createdDateTime = temp.isNull(ReminderData.JSON_TAG_CREATED_DATE_TIME) ?
                    null : temp.getLong(ReminderData.JSON_TAG_CREATED_DATE_TIME);
            startDateTime = temp.isNull(ReminderData.JSON_TAG_START_DATE_TIME) ?
                    null : temp.getLong(ReminderData.JSON_TAG_START_DATE_TIME);
            // Reconstruct repeat options from the obtained repeat dates string
            final String stringForRepeatOption = temp.isNull(ReminderData.JSON_TAG_REPEAT_INTERVAL) ?
                    null : temp.getString(ReminderData.JSON_TAG_REPEAT_INTERVAL);
            // An absent or null recurrence again gives code 0, matching the list parser.
            repeatOption = temp.isNull(ReminderData.JSON_TAG_REPEAT_INTERVAL) ?
                    0 : RecurrenceFormatter.parseRecurrence(stringForRepeatOption);

            locationData = temp.optJSONObject(ReminderData.JSON_TAG_LOCATION_NAME);
            timeZone = temp.isNull(ReminderData.JSON_TAG_TIME_ZONE) ?
                    null : temp.getString(ReminderData.JSON_TAG_TIME_ZONE);
            usersToRemind = temp.isNull(ReminderData.JSON_TAG_USERS_TO_REMIND) ?
                    null : temp.getJSONArray(ReminderData.JSON_TAG_USERS_TO_REMIND);
            lastCompletedDateTime = temp.isNull(ReminderData.JSON_TAG_LAST_COMPLETED_DATE_TIME) ?
                    null : temp.getLong(ReminderData.JSON_TAG_LAST_COMPLETED_DATE_TIME);
            lastCompletedUserId = temp.isNull(ReminderData.JSON_TAG_LAST_COMPLETED_USER_ID) ?
                    null : temp.getString(ReminderData.JSON_TAG_LAST_COMPLETED_USER_ID);
            // As in the list parser, the circle id stored on the instance is the one the server
            // reports.
            dbCircleId = temp.getString(ReminderData.JSON_TAG_CIRCLE_ID);

        } catch (JSONException e) {
            Logger.logError(TAG, "JSON parsing error when reading an reminder " + e.getLocalizedMessage());
            return null;
        }

        reminderData.setServerId(id);
        reminderData.setTitle(title);
        reminderData.setCreatorId(creatorId);
        reminderData.setCreatedDateTime(createdDateTime);
        reminderData.setStartDateTime(startDateTime);
        reminderData.setRepeatOption(repeatOption);
        reminderData.setLocationData(locationData);
        reminderData.setTimeZone(timeZone);
        reminderData.setUsersToRemind(usersToRemind);
        reminderData.setLastCompletedDateTime(lastCompletedDateTime);
        reminderData.setLastCompletedUserId(lastCompletedUserId);
        reminderData.setCircleId(dbCircleId);

        return reminderData;
    }
}
