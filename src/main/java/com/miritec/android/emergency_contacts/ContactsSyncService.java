/*
 * Runs emergency-contact work on a JobIntentService background thread, keeping the local contacts
 * database and the platform API in step for one circle. The static enqueue methods pack user and
 * circle ids, plus picked contact keys for saves, into an action intent, and onHandleWork
 * dispatches on the action suffix. A save reads names, phones and emails from the device contacts,
 * inserts them locally, then runs the same full sync as a plain sync request. That sync pushes
 * local creates, avatar uploads and deletes first, then pulls the server list, updating or
 * inserting local rows with one shared timestamp before calling deleteSyncedContacts with it. It
 * finishes by updating the circle's stored contact count and sending broadcasts.
 */
package com.miritec.android.emergency_contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.emergency_contacts.ui.ContactUtils;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.ActionIntentFactory;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.BitmapFiles;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.android.shared.utils.ImageLoader;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.utils360.error_handling.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ContactsSyncService extends JobIntentService {

    /**
     * Stays null if the user was not logged in when the service was created; logout checks for
     * that.
     */
    private EmergencyContactsDbHelper database;

    /**
     * contactIds holds device lookup keys and urlKeys is parallel to it: the same index describes
     * the same contact, and the lengths must match. Both enqueue methods use job id 10, as
     * JobIntentService expects one id per service class.
     */
    public static void enqueueAddContactsUsingIds(Context context, String userId, String circleId,
                                                  String[] contactIds, String[] urlKeys) {
        Preconditions.checkNotNull(userId);
        Preconditions.checkNotNull(circleId);
        FileLoggerApi.logMessage(context, "ContactsSyncService", "enqueue add contacts using IDs job");
        // onHandleWork only checks that the action ends with this suffix, so whatever createIntent
        // puts in front of it does not matter.
        Intent workIntent = ActionIntentFactory.createIntent(context, ".emergency.SyncService.ACTION_SAVE_CONTACTS");
        workIntent.putExtra("contact_ids", contactIds);
        workIntent.putExtra("url_keys", urlKeys);
        workIntent.putExtra("user_id", userId);
        workIntent.putExtra("circle_id", circleId);
        enqueueWork(context, ContactsSyncService.class, 10, workIntent);
    }

    public static void enqueueRequestSync(Context context, String userId, String circleId) {
        Preconditions.checkNotNull(userId);
        Preconditions.checkNotNull(circleId);
        FileLoggerApi.logMessage(context, "ContactsSyncService", "enqueue request sync job");
        Intent workIntent = ActionIntentFactory.createIntent(context, ".emergency.SyncService.ACTION_REQUEST_SYNC_ALL");
        workIntent.putExtra("user_id", userId);
        workIntent.putExtra("circle_id", circleId);
        enqueueWork(context, ContactsSyncService.class, 10, workIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (SettingsProvider.isLoggedIn(this)) {
            database = EmergencyContactsDbHelper.getInstance(this);
        }
    }

    /**
     * Calls are synchronous here because this already runs off the main thread. Any action,
     * including logout, is dropped unless both user_id and circle_id extras are present, since
     * those checks come before dispatch.
     */
    @Override
    public void onHandleWork(Intent workIntent) {
        String action = workIntent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        FileLoggerApi.logMessage(this, "ContactsSyncService", "onHandleWork:" + action);

        String userId = workIntent.getStringExtra("user_id");
        if (userId == null) {
            L360Log.logError("ContactsSyncService", "No extra data found in Intent to read user id from!");
            return;
        }
        String circleId = workIntent.getStringExtra("circle_id");
        if (circleId == null) {
            L360Log.logError("ContactsSyncService", "No extra data found in Intent to read circle id from!");
            return;
        }
        if (action.endsWith(".emergency.SyncService.ACTION_SAVE_CONTACTS")) {
            String[] contactIds = workIntent.getStringArrayExtra("contact_ids");
            if (contactIds == null || contactIds.length == 0) {
                L360Log.logError("ContactsSyncService", "No extra data found, or 0 contact ids found int intent extras!");
                return;
            }
            // Both arrays must be non-empty before addContactsUsingIds, whose preconditions would
            // otherwise throw.
            String[] urlKeys = workIntent.getStringArrayExtra("url_keys");
            if (urlKeys == null || urlKeys.length == 0) {
                L360Log.logError("ContactsSyncService", "No extra data found, or 0 urlKeys found in intent extras!");
                return;
            }
            addContactsUsingIds(circleId, userId, contactIds, urlKeys);
        } else if (action.endsWith(".emergency.SyncService.ACTION_REQUEST_SYNC_ALL")) {
            requestSyncAll(circleId, userId);
        } else if (action.endsWith(".emergency.SyncService.ACTION_DO_LOGOUT")) {
            logout();
        }
    }

    /**
     * Builds a ContactDetails for each lookup key that still resolves to a device contact, inserts
     * the list locally, then always runs syncAll, even if nothing was inserted. Keys with no
     * matching contact are skipped, so the list can be shorter than the input.
     */
    private void addContactsUsingIds(String circleId, String userId, String[] contactIds, String[] urlKeys) {
        Preconditions.checkNotNullObject(contactIds);
        Preconditions.checkArgument(contactIds.length > 0);
        Preconditions.checkArgument(urlKeys.length > 0);
        // Index i pairs contactIds[i] with urlKeys[i], so unequal lengths are rejected before the
        // loop.
        Preconditions.checkArgument(contactIds.length == urlKeys.length);

        String contactIdsAsString = "addContactsUsingIds: " + contactIds.length;
        ArrayList<ContactDetails> listContactDetails = new ArrayList<>();
        for (int i = 0; i < contactIds.length; i++) {
            String lookupId = contactIds[i];
            String urlKey = urlKeys[i];

            String initStr = "ContactId: " + lookupId + " urlKey: " + urlKey;
            // Appending the lookup key to CONTENT_LOOKUP_URI addresses one contact; only its
            // display name is queried.
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupId);
            Cursor cursor = getContentResolver().query(
                    lookupUri,
                    new String[]{ContactsContract.Contacts.DISPLAY_NAME},
                    null,
                    null,
                    null);

            if (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String nameStr = "  Name: " + name;
                // The name is split on single spaces: the first word becomes the first name and
                // the last word the last name, with middle words dropped. "Mary Ann Smith" gives
                // "Mary" and "Smith"; "Cher" gives "Cher" and null.
                String[] split = name != null ? name.split(" ") : new String[0];
                String firstName = split.length > 0 ? split[0] : null;
                String lastName = split.length > 1 ? split[split.length - 1] : null;
                cursor.close();

                JSONArray phoneNumbersJSON = ContactUtils.getPhonesJson(this, lookupId);
                JSONArray emailsJSON = ContactUtils.getEmailsJson(this, lookupId);
                // No server id and no avatar yet; the empty server id makes syncAll treat this row
                // as a new contact to create.
                ContactDetails details = new ContactDetails(firstName, lastName, phoneNumbersJSON, emailsJSON, (String) null, lookupId, urlKey);
                listContactDetails.add(details);
            } else {
                String infoStr = "No contact name found for lookup id: " + lookupId;
                cursor.close();
            }
        }
        String logMsg = "Adding to db: listContactDetails: " + listContactDetails.size();
        // A negative id means no local account for this user, so nothing is inserted or synced.
        long accountId = database.getAccountId(userId);
        if (accountId < 0) {
            L360Log.logError("ContactsSyncService", "Lookup for a valid account id failed! return.");
            return;
        }
        // The final true differs from the false syncAll passes when storing server copies.
        long insertedCount = database.insertContacts(accountId, circleId, listContactDetails, true);
        if (insertedCount > 0) {
            // The same intent is sent both as a package-limited broadcast and through
            // LocalBroadcastManager, so both kinds of receiver see it.
            Intent intent = new Intent(getPackageName() + ".CustomIntent.ACTION_EMERGENCY_CONTACTS_ADDED");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            // The pickers listen through LocalBroadcastManager (getActionListenerList).
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        syncAll(accountId, circleId, userId);
    }

    private void requestSyncAll(String circleId, String userId) {
        Preconditions.checkNotNull(circleId);
        Preconditions.checkNotNull(userId);
        long accountId = database.getAccountId(userId);
        if (accountId < 0) {
            L360Log.logError("ContactsSyncService", "Lookup for a valid account id failed! return.");
            return;
        }
        syncAll(accountId, circleId, userId);
    }

    /**
     * Order matters: local changes are pushed before the server list is pulled. Otherwise a new
     * local row with no server id would not match any server contact yet.
     */
    private void syncAll(long accountId, String circleId, String userId) {
        Preconditions.checkArgument(accountId >= 0);
        Preconditions.checkNotNull(circleId);
        Preconditions.checkNotNull(userId);

        int syncResultRead = 0;
        int syncResultAdded = 0;
        int syncResultWrite = 0;

        String initialMsg = "syncAll: " + accountId + ", " + circleId;

        Cursor cursor;
        // A dirty row with an empty server id has never reached the server, so it is created there
        // first. A row that already has one only gets its avatar uploaded again; other field
        // changes are not sent in this branch.
        cursor = database.getDirtyContacts();

        if (cursor != null) {
            String curStr = "Dirty create/updates: " + cursor.getCount();
            while (cursor.moveToNext()) {
                String serverId = cursor.getString(1);

                if (TextUtils.isEmpty(serverId)) {
                    long rowId = cursor.getLong(0);
                    try {
                        ContactDetails details = new ContactDetails(cursor);
                        // Returns null when the server reply cannot be parsed, so the avatar is
                        // skipped. A network or HTTP failure throws ApiException instead, which
                        // skips updateAvatar for this row.
                        String resultServerId = createServerContact(circleId, rowId, details);
                        String avatarUrl = null;

                        if (resultServerId != null) {
                            details.setServerId(resultServerId);
                            avatarUrl = uploadAvatar(circleId, userId, rowId, details);
                        } else {
                            L360Log.logError("ContactsSyncService", "Sending request to create EC failed!");
                        }

                        // Reached on success and on a null server id. In both cases the row's
                        // avatar is written, possibly as null when no photo was uploaded.
                        database.updateAvatar(rowId, avatarUrl);
                        syncResultWrite++;
                    } catch (ApiException e) {
                        L360Log.logError("ContactsSyncService", "Error in sending dirty create! rowId: " + rowId);
                    }
                } else {
                    L360Log.logError("ContactsSyncService", "Update dirty: " + serverId);
                    long rowId = cursor.getLong(0);
                    // Reads the cursor outside the try, since only uploadAvatar is declared to
                    // throw ApiException.
                    ContactDetails details = new ContactDetails(cursor);
                    try {
                        uploadAvatar(circleId, userId, rowId, details);
                        syncResultWrite++;
                    } catch (ApiException e) {
                        L360Log.logError("ContactsSyncService", "Error in sending dirty create! rowId: " + serverId);
                    }
                }
            }
            cursor.close();
        }

        // Each deleted row is removed locally whether or not the server delete was made or
        // succeeded. A row with no server id never reached the server and is simply dropped.
        cursor = database.getDeletedContacts();

        if (cursor != null) {
            String curStr = "Deleted: " + cursor.getCount();
            while (cursor.moveToNext()) {
                long rowId = cursor.getLong(0);
                String serverId = cursor.getString(1);

                boolean result = false;
                if (!TextUtils.isEmpty(serverId)) {
                    try {
                        result = deleteServerContact(circleId, serverId);
                    } catch (ApiException e) {
                        L360Log.logError("ContactsSyncService", "Error in deleting dirty update for contact! serverId: " + serverId);
                    }
                }
                int rowsDeleted = database.deleteContact(rowId);
                if (rowsDeleted < 1) {
                    L360Log.logError("ContactsSyncService", "Error in deleting a Contact from local store, rowId: " + rowsDeleted);
                }
                if (result) {
                    syncResultWrite++;
                } else {
                    L360Log.logError("ContactsSyncService", "Dirty delete failed!");
                }
            }
            cursor.close();
        }

        if (syncResultWrite > 0) {
            String debugMe = "Sync result WRITE to platform: " + syncResultWrite +
                    " scheduling another sync in 15 seconds...";
        }

        // If fetching fails, the pull, count update and broadcasts are all skipped, though pushes
        // above have already happened.
        JSONArray contactArray;
        try {
            contactArray = fetchServerContacts(circleId);
            String testMe = "Found: " + contactArray.length() + " contacts from platform.";
        } catch (ApiException e) {
            L360Log.logError("ContactsSyncService", "ApiException sync failed: " + e.toString());
            return;
        }

        // One timestamp is shared by every updateContact and insertContact call in this pull and
        // is then passed to deleteSyncedContacts.
        long currentSyncTime = System.currentTimeMillis();

        JSONObject contactObj;
        // A malformed entry, or one without an "id", is logged and skipped without stopping the
        // rest of the list.
        for (int idx = 0; idx < contactArray.length(); idx++) {
            try {
                contactObj = contactArray.getJSONObject(idx);
            } catch (JSONException e) {
                L360Log.logError("ContactsSyncService", "JSONException parsing contact object " + e.toString());
                continue;
            }

            ContactDetails listItemServer;
            try {
                listItemServer = new ContactDetails(contactObj);
            } catch (JSONException e) {
                L360Log.logError("ContactsSyncService", "JSONException parsing fields of a contact object" + e.toString());
                continue;
            }

            // Matches on server id: an existing row is updated in place, otherwise a new local row
            // is inserted with the final argument false.
            cursor = database.getContactByServerId(listItemServer.getServerId());

            if (cursor != null && cursor.moveToFirst()) {
                final int firstRow = 0;
                String critInfo = " .update: " +
                        "_ID= " + cursor.getLong(firstRow) +
                        " accountId: " + cursor.getLong(2) +
                        " circleId: 3";

                // try to update local copy
                long rowId = cursor.getLong(0);
                // Closed before updateContact so the cursor is not held during the write.
                cursor.close();
                int result = database.updateContact(circleId, rowId, listItemServer, currentSyncTime);
                // Anything but exactly one updated row counts as a failure and is not counted as
                // read.
                if (result != 1) {
                    L360Log.logError("ContactsSyncService", "Error updating row!");
                    continue;
                } else {
                    String message = "Contact updated (serverId): " + listItemServer.getServerId();
                    syncResultRead++;
                }

            } else {
                if (cursor != null) {
                    cursor.close();
                }
                String serverId = " .insert: " + listItemServer.getServerId();

                // insert a local copy
                long rowId = database.insertContact(accountId, circleId, listItemServer, currentSyncTime, false);
                if (rowId < 1) {
                    L360Log.logError("ContactsSyncService", "Error creating row!");
                    continue;
                } else {
                    String message = "Contact created (serverId): " + listItemServer.getServerId() + " rowId: " + rowId;
                    syncResultAdded++;
                }
            }
        }

        // Every server contact stored above carries currentSyncTime, so this call runs only after
        // the whole pull loop.
        int rowsDeleted = database.deleteSyncedContacts(circleId, currentSyncTime);
        CirclesManager circlesManager = CirclesManager.getInstance(this);
        int activeContactCount = database.getContactsCount(accountId, circleId);
        // The previous count is read before it is overwritten so the change check below can
        // compare the two.
        int prevActiveContactCount = circlesManager.getEmergencyContactCount(circleId);
        circlesManager.setEmergencyContactCount(circleId, activeContactCount);

        // The SYNCED broadcast stays in-process through LocalBroadcastManager. COUNT_UPDATED goes
        // through sendBroadcast, limited to this package by setPackage; ADDED goes both ways.
        if (syncResultRead > 0 || syncResultAdded > 0 || rowsDeleted > 0) {
            // Only sent when the pull changed local rows; a sync that only pushed changes sends
            // nothing here.
            Intent intent = new Intent(getPackageName() + ".CustomIntent.ACTION_EMERGENCY_CONTACTS_SYNCED");
            intent.setPackage(getPackageName());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

        // Sent only when the active count differs, for example going from 2 contacts to 3.
        if (prevActiveContactCount != activeContactCount) {
            Intent intent = new Intent(getPackageName() + ".CustomIntent.ACTION_EMERGENCY_CONTACTS_COUNT_UPDATED");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }

        String goodMsg = "Sync result READ: updated: " + syncResultRead +
                " added: " + syncResultAdded +
                " deleted: " + rowsDeleted +
                " active contacts: " + activeContactCount;
    }

    /**
     * Creates the contact on the platform and stores the returned id on the local row. org.json's
     * put with a null value removes the key, so absent names, phones or emails are left out of the
     * body. Network and HTTP failures throw ApiException, but an unreadable reply returns null,
     * even though the server may already have created the contact.
     */
    private String createServerContact(String circleId, long rowId, ContactDetails contactDetails) throws ApiException {
        JSONObject contactJson = new JSONObject();
        try {
            contactJson.put("firstName", contactDetails.getFirstName());
            contactJson.put("lastName", contactDetails.getLastName());
            contactJson.put("phoneNumbers", contactDetails.getPhoneNumbers());
            contactJson.put("emails", contactDetails.getEmails());
            contactJson.put("urlKey", contactDetails.getUrlKey());
        } catch (JSONException e) {
            L360Log.logError("ContactsSyncService", "JSONException " + e.toString());
            throw new ApiException(this, e);
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), contactJson.toString());
        Call<ResponseBody> call = Life360Platform.getInterface(this).addEmergencyContact(circleId, body);
        Response<ResponseBody> response;

        try {
            response = call.execute();
        } catch (IOException e) {
            throw new ApiException(this, e);
        }

        if (!response.isSuccessful()) {
            throw Life360Platform.createApiException(this, response);
        }

        String serverId;
        try {
            // Expects a reply shaped like {"emergencyContact": {"id": ...}}.
            serverId = new JSONObject(response.body().string()).getJSONObject("emergencyContact").getString("id");
        } catch (JSONException | IOException e) {
            L360Log.logError("ContactsSyncService", "Exception parsing server response: " + e.toString());
            return null;
        }

        // The id is written locally before returning, so a later sync treats the row as existing
        // rather than creating it again.
        database.updateServerId(rowId, serverId);
        return serverId;
    }

    /**
     * Resolves the lookup key to the contact's current URI with lookupContact, then decodes its
     * photo. It returns null for an empty key, an unknown contact or a contact without a photo.
     */
    private Bitmap loadContactPhoto(String lookupKey) {
        if (TextUtils.isEmpty(lookupKey)) {
            return null;
        }
        ContentResolver resolver = getContentResolver();
        Uri contactUri = ContactsContract.Contacts.CONTENT_LOOKUP_URI;
        contactUri = Uri.withAppendedPath(contactUri, lookupKey);
        Uri uri = ContactsContract.Contacts.lookupContact(resolver, contactUri);
        if (uri != null) {
            InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
            if (photoDataStream != null) {
                return BitmapFiles.decodeSampledBitmap(photoDataStream, null);
            }
            return null;
        }
        return null;
    }

    /**
     * Returns the server's avatar URL, or null when there is no server id, no photo, no multipart
     * body, an HTTP error, or an IO or JSON failure. Contacts without a photo make no network
     * call.
     */
    private String uploadAvatar(String circleId, String userId, long rowId, ContactDetails
            contactDetails) throws ApiException {
        Preconditions.checkNotNullObject(contactDetails);
        String serverId = contactDetails.getServerId();

        if (TextUtils.isEmpty(serverId)) {
            L360Log.logError("ContactsSyncService", "Unable to send Avatar without a serverId for the Contact at: " + rowId);
            return null;
        }

        String avatarUrl = null;
        Bitmap photo = loadContactPhoto(contactDetails.getLookupKey());
        if (photo != null) {
            String logMsg = "Uploading avatar... bytes: " + photo.getByteCount() + " to circleId: " + circleId;
            // Stretched to 144 by 144 without filtering; aspect ratio is not kept, so a 300 by 200
            // photo ends up square.
            photo = Bitmap.createScaledBitmap(photo, 144, 144, false);
            // The scaled bitmap is written to a temporary file because the multipart body is built
            // from a file path.
            Uri saveTempBitmap = BitmapFiles.saveTempBitmap(this, photo);
            MultipartBody.Part multipart = Life360Platform.getMultiPartFromFile(saveTempBitmap.getPath());
            if (multipart == null) {
                L360Log.logError("ContactsSyncService", "Unable to create MultipartBody from uri: " + saveTempBitmap.getPath());
                return null;
            }
            try {
                Call<ResponseBody> call = Life360Platform.getInterface(this).uploadEmergencyContactAvatar(circleId, serverId, multipart);
                Response<ResponseBody> response = call.execute();
                if (response.isSuccessful()) {
                    String responseText = response.body().string();
                    avatarUrl = new JSONObject(responseText).getString("avatar");
                } else {
                    L360Log.logError("ContactsSyncService", "Error in uploading avatar: " + response.errorBody().string());
                }
            } catch (IOException e) {
                L360Log.logError("ContactsSyncService", "ApiException in uploading avatar: " + e.toString());
                return null;
            } catch (JSONException e) {
                L360Log.logError("ContactsSyncService", "ApiException in uploading avatar: " + e.toString());
                return null;
            }
            if (!TextUtils.isEmpty(avatarUrl)) {
                // Gives ImageLoader the local file together with the new URL, only when the server
                // returned a non-empty URL.
                ImageLoader.loadImage(this, saveTempBitmap, avatarUrl);
            }
            String message = "photo upload completed.. avatarUrl? : " + avatarUrl;
        }
        return avatarUrl;
    }

    /**
     * A network failure throws ApiException, while a non-success HTTP status only returns false.
     */
    private boolean deleteServerContact(String circleId, String serverId) throws ApiException {
        Preconditions.checkNotNull(serverId);
        Call<Void> call = Life360Platform.getInterface(this).deleteEmergencyContact(circleId, serverId);
        Response<Void> response;

        try {
            response = call.execute();
        } catch (IOException e) {
            throw new ApiException(this, e);
        }

        if (!response.isSuccessful()) {
            L360Log.logError("ContactsSyncService", "Delete contact unsuccessful.");
            return false;
        }

        return true;
    }

    /**
     * Clears all local contact data when the database is open, then stops the service.
     */
    private void logout() {
        if (database != null) {
            database.clearAll();
        }
        stopSelf();
    }

    /**
     * Expects a reply shaped like {"emergencyContacts": [...]}; a network, HTTP or parsing failure
     * throws ApiException, so callers never get null.
     */
    private JSONArray fetchServerContacts(String circleId) throws ApiException {
        Call<ResponseBody> call = Life360Platform.getInterface(this).getEmergencyContacts(circleId);
        Response<ResponseBody> response;

        try {
            response = call.execute();
        } catch (IOException e) {
            throw new ApiException(this, e);
        }

        if (!response.isSuccessful()) {
            throw Life360Platform.createApiException(this, response);
        }

        try {
            JSONObject responseObj = new JSONObject(response.body().string());
            return responseObj.getJSONArray("emergencyContacts");
        } catch (JSONException | IOException e) {
            L360Log.logError("ContactsSyncService", "JSON parsing error when getting all emergency contacts" + e.getLocalizedMessage());
            throw new ApiException(this, e);
        }
    }
}
