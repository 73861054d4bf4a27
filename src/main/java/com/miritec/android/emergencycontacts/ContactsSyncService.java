/*
 * Runs as a background intent service that keeps a local emergency-contacts store and a remote
 * HTTP API in step for one circle. Callers queue work through the static start helpers, which pack
 * the user id, circle id and, for saves, paired arrays of contact lookup keys and url keys into an
 * Intent; onHandleIntent chooses the path from the action suffix. A save reads names, phones and
 * emails from the device contacts provider, adds them to the local store, then runs the same full
 * sync as a sync-all request. The full sync first pushes pending creates, avatar uploads and
 * deletes, then fetches the server list, inserts or updates each entry under one shared timestamp
 * and passes that timestamp to deleteStale. Broadcasts limited to the app's own package announce
 * added contacts, changed rows and a changed contact count.
 */
package com.miritec.android.emergencycontacts;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.miritec.android.communication.http.AvatarUploadRequest;
import com.miritec.android.communication.http.HttpClient.HttpResponse;
import com.miritec.android.communication.http.requests.HttpRequests;
import com.miritec.android.data.CircleStore;
import com.miritec.android.managers.AccountManager2;
import com.miritec.android.ui.emergencycontacts.ContactJsonHelper;
import com.miritec.android.utils.ApiException;
import com.miritec.android.utils.BitmapDecoder;
import com.miritec.android.utils.HttpStatus;
import com.miritec.android.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ContactsSyncService sends changes in emergency contact data to the platform.
 * It handles the following types of changes;
 *  - Add a contact
 *  - Delete a contact
 *  - Upload an avatar/photo.
 *
 *  It keeps a local store of the contacts and reads the server's contacts back into it.
 */
public class ContactsSyncService extends IntentService {

    private static final String TAG = "ContactsSyncService";
    /**
     * Assigned once in onCreate, and only when an account is logged in at that moment; the save
     * and sync paths use it directly, while handleLogout allows for null.
     */
    private ContactsDatabase contactsDb;

    /**
     * These are suffixes: onHandleIntent matches them with endsWith, so the package-name prefix
     * callers may add does not affect which branch runs.
     */
    private static final String ACTION_SAVE_CONTACTS       = ".emergency.SyncService.ACTION_SAVE_CONTACTS";
    private static final String ACTION_REQUEST_SYNC_ALL    = ".emergency.SyncService.ACTION_REQUEST_SYNC_ALL";
    /**
     * No start helper sends this action here; an intent carrying it must still hold user_id and
     * circle_id extras, because onHandleIntent returns before the action check when either is
     * missing.
     */
    private static final String ACTION_DO_LOGOUT           = ".emergency.SyncService.ACTION_DO_LOGOUT";

    /**
     * contactIds are contacts-provider lookup keys and are paired by index with urlKeys, so
     * urlKeys[i] is stored with the contact found for contactIds[i].
     */
    public static void startSaveContacts(Context context, String userId, String circleId, String[] contactIds, String[] urlKeys) {
        Intent intent = new Intent(context, ContactsSyncService.class);
        intent.setAction(ACTION_SAVE_CONTACTS);
        // Making the intent explicit to this package keeps it from resolving to another app's
        // service.
        intent.setPackage(context.getPackageName());
        intent.putExtra("contact_ids", contactIds);
        intent.putExtra("url_keys", urlKeys);
        intent.putExtra("user_id", userId);
        intent.putExtra("circle_id", circleId);
        context.startService(intent);
    }

    public static void startSyncAll(Context context, String userId, String circleId) {
        Intent intent = new Intent(context, ContactsSyncService.class);
        intent.setPackage(context.getPackageName());
        intent.setAction(ACTION_REQUEST_SYNC_ALL);
        intent.putExtra("user_id", userId);
        intent.putExtra("circle_id", circleId);
        context.startService(intent);
    }

    /**
     * contactsDb stays null when no user is logged in at creation; handleLogout checks for
     * that.
     */
    public ContactsSyncService() {
        super("ContactsSyncService");
    }

    public ContactsSyncService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The login state is read once per service instance, when the instance is created, not per
        // intent.
        AccountManager2 am = AccountManager2.getInstance(this);
        if (am.isLoggedIn()) {
        	contactsDb = ContactsDatabase.getInstance(this);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String action = (intent != null) ? intent.getAction() : null;

        // Both ids are checked before the action is looked at, so an intent without them is
        // dropped with only a log entry, whatever its action.
        final String userId = intent.getStringExtra("user_id");
        if (userId == null) {
            Logger.error(TAG, "No extra data found in Intent to read user id from!");
            return;
        }
        final String circleId = intent.getStringExtra("circle_id");
        if (circleId == null) {
            Logger.error(TAG, "No extra data found in Intent to read circle id from!");
            return;
        }

        // Branches are tried in the order save, sync-all, logout; an action matching none of them
        // does nothing.
        if (action.endsWith(ACTION_SAVE_CONTACTS)) {

            final String[] contactIds = intent.getStringArrayExtra("contact_ids");
            if (contactIds == null || contactIds.length == 0) {
                Logger.error(TAG, "No extra data found, or 0 contact ids found int intent extras!");
                return;
            }
            final String[] urlKeys = intent.getStringArrayExtra("url_keys");
            // Both arrays must be present and non-empty before any contact is read.
            if (urlKeys == null || urlKeys.length == 0) {
                Logger.error(TAG, "No extra data found, or 0 urlKeys found in intent extras!");
                return;
            }

            addContactsUsingIds(circleId, userId, contactIds, urlKeys);

        } else if (action.endsWith(ACTION_REQUEST_SYNC_ALL)) {
            syncAccount(circleId, userId);
        } else if(action.endsWith(ACTION_DO_LOGOUT)) {
            handleLogout();
        }
    }

    private void addContactsUsingIds(final String circleId,
                                     final String userId,
                                     final String[] contactIds,
                                     final String[] urlKeys) {
        // Each lookup key is resolved against the contacts provider for its display name; keys
        // with no matching row are skipped, so the list built here can be shorter than contactIds.
        Logger.debug(TAG, "addContactsUsingIds: " + contactIds.length);

        ArrayList<ContactRecord> listContactDetails = new ArrayList<ContactRecord>();
        for (int idx = 0; idx < contactIds.length; idx++) {
            String contactId = contactIds[idx];
            String urlKey    = urlKeys[idx];
            Logger.debug(TAG, "ContactId: " + contactId + " urlKey: " + urlKey);

            String firstName = null;
            String lastName  = null;
            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, contactId);
            Cursor cursor = getContentResolver().query(uri,
                    new String[] {ContactsContract.Contacts.DISPLAY_NAME},
                    null,
                    null,
                    null);
            if (cursor.moveToNext()) {
                String name = cursor.getString(0);
                Logger.debug(TAG, "  Name: " + name);
                // The first word becomes firstName and the last word lastName, with middle words
                // dropped: "Ana Maria Lopez" gives "Ana" and "Lopez", while a single word "Ana"
                // gives "Ana" and a null lastName.
                String[] parts = (name != null) ? name.split(" ") : new String[0];
                firstName = (parts.length > 0) ? parts[0] : null;
                lastName  = (parts.length > 1) ? parts[parts.length - 1] : null;
                // The cursor is closed on both branches, before the continue in the else branch
                // skips the rest of the loop body.
                cursor.close();
            } else {
                Logger.debug(TAG, "No contact name found for lookup id: " + contactId);
                cursor.close();
                continue;
            }

            // Retrieve the phone and email details in a JSONArray.
            JSONArray phones = ContactJsonHelper.getPhoneNumbers(this, contactId);
            JSONArray emails = ContactJsonHelper.getEmails(this, contactId);

            ContactRecord cr = new ContactRecord(firstName, lastName, phones, emails, null, contactId, urlKey);
            listContactDetails.add(cr);
        }

        Logger.debug(TAG, "Adding to db: listContactDetails: " + listContactDetails.size());
        // A negative id means no account row exists for this user; the collected records are then
        // discarded and no sync runs.
        long accountId = contactsDb.getAccountId(userId);
        if (accountId < 0) {
            Logger.error(TAG, "Lookup for a valid account id failed! return.");
            return;
        }
        // The added broadcast fires only when addContacts reports at least one row, but the full
        // sync below runs whatever the count.
        final long count = contactsDb.addContacts(accountId, circleId, listContactDetails, true);
        if(count > 0) {
            Intent intent = new Intent(getPackageName() + ".CustomIntent.ACTION_EMERGENCY_CONTACTS_ADDED");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
        syncAll(accountId, circleId, userId);
    }

    private void syncAccount(final String circleId, final String userId) {
        // Complete syncing of contacts belonging to the circle
        long accountId = contactsDb.getAccountId(userId);
        if (accountId < 0) {
            Logger.error(TAG, "Lookup for a valid account id failed! return.");
            return;
        }

        // Now check for changes, such as updates, deletes, creates that are initiated locally on the device.
        syncAll(accountId, circleId, userId);
    }

    /**
     *  This is the common codepath for both sync account and sync contacts requests.
     *  This performs 2 operations;
     *
     *  1. Write to platform:
     *  - Send create, avatar upload and delete requests for the dirty local rows.
     *
     *  2. Read from platform:
     *  - Send GET request to update the local store with the server state.
     *  - Delete local contacts that were not refreshed by it.
     */
    private void syncAll(final long accountId,
                         final String circleId,
                         final String userId) {

        // 1. Write requests
        Logger.debug(TAG, "syncAll: " + accountId + ", " + circleId);
        // Counts write operations for the log line after the write phase; it does not change what
        // the read phase does.
        int writeCount = 0;

        // if cursor is valid process for create and update of contact details on the platform
        Cursor cursor = contactsDb.getDirtyContacts();
        if(cursor != null) {
            Logger.debug(TAG, "Dirty create/updates: " + cursor.getCount());
            while (cursor.moveToNext()) {
                // Column 0 holds the local row id and column 1 the server id for rows from
                // getDirtyContacts and getDeletedContacts.
                String serverId = cursor.getString(1);
                // An empty server id means the contact has never been created on the server, so it
                // is POSTed first and its avatar uploaded after; a row that already has a server
                // id only gets the avatar upload.
                if(TextUtils.isEmpty(serverId)) {
                    final long rowId = cursor.getLong(0);
                    try {
                        ContactRecord cr = new ContactRecord(cursor);
                        serverId = createContact(circleId, rowId, cr);
                        if (serverId != null) {
                            cr.setServerId(serverId);
                            // serverId is reused to hold the avatar URL returned by uploadAvatar,
                            // null when there is no photo or the upload failed; the real server id
                            // was already saved by createContact through setServerId.
                            serverId = uploadAvatar(circleId, userId, rowId, cr);
                        } else {
                            Logger.error(TAG, "Sending request to create EC failed!");
                        }
                        // Record the result (avatar url, or null) for the row in the local store.
                        contactsDb.markSynced(rowId, serverId);
                        writeCount++;
                    } catch (ApiException e) {
                        // something went wrong in uploading
                        // contact details, continue with the next contact
                        Logger.error(TAG, "Error in sending dirty create! rowId: " + rowId);
                    }
                } else {
                    // update avatar for this
                    Logger.error(TAG, "Update dirty: " + serverId);
                    // For rows already on the server the return value of uploadAvatar is discarded
                    // and markSynced is not called.
                    final long rowId = cursor.getLong(0);
                    ContactRecord cr = new ContactRecord(cursor);
                    try {
                        uploadAvatar(circleId, userId, rowId, cr );
                        writeCount++;
                    } catch (ApiException e) {
                        Logger.error(TAG, "Error in sending dirty create! rowId: " + serverId);
                    }
                }
            }
            cursor.close();
        }

        // Also push deletes to the platform!
        cursor = contactsDb.getDeletedContacts();
        if (cursor != null) {
            Logger.debug(TAG, "Deleted: " + cursor.getCount());
            while(cursor.moveToNext()) {
                final long rowId = cursor.getLong(0);
                boolean success = false;
                final String serverId = cursor.getString(1);
                // A row with no server id never reached the server, so no DELETE is sent and the
                // row counts as a failed delete in the log.
                if(!TextUtils.isEmpty(serverId)) {
                    try {
                        success = deleteContact(circleId, serverId);
                    } catch (ApiException e) {
                        // The row is removed from the local store regardless.
                        Logger.error(TAG, "Error in deleting dirty update for contact! serverId: " + serverId);
                    }
                }
                // The local row is deleted for every cursor row, including when the server
                // answered with a failure status, so a remote delete that failed is not tried
                // again by a later sync.
                int res = contactsDb.deleteRow(rowId);
                if(res < 1) {
                    Logger.error(TAG, "Error in deleting a Contact from local store, rowId: " + res);
                }
                if(success) {
                    writeCount++;
                } else {
                    Logger.error(TAG, "Dirty delete failed!");
                }
            }
            cursor.close();
        }

        // Only logs; this method starts no further sync.
        if(writeCount > 0) {
	        Logger.debug(TAG, "Sync result WRITE to platform: " + writeCount + " scheduling another sync in 15 seconds...");
        }

        // 2. Read requests
        JSONArray contacts = null;
        // If the fetch fails the method returns at once, so no local rows are inserted, updated or
        // removed, the stored count is left alone and no broadcast is sent.
        try {
            contacts = fetchContacts(circleId);
            Logger.debug(TAG, "Found: " + contacts.length() + " contacts from platform.");
        } catch (ApiException e) {
            Logger.error(TAG, "ApiException sync failed: " + e.toString());
            return;
        }

        // Update the local store from the server state!
        final long now = System.currentTimeMillis();
        int updateCount = 0;
        int createCount = 0;
        // Entries that are not JSON objects, or whose fields ContactRecord cannot parse, are
        // skipped and so are not stamped with now.
        for(int idx = 0; idx < contacts.length(); idx++) {
            JSONObject contact = null;
            try {
                contact = contacts.getJSONObject(idx);
            } catch (JSONException e) {
                Logger.error(TAG, "JSONException parsing contact object " + e.toString());
                continue;
            }
            ContactRecord contactRecord = null;
            try {
                contactRecord = new ContactRecord(contact);
            } catch (JSONException e) {
                Logger.error(TAG, "JSONException parsing fields of a contact object" + e.toString());
                continue;
            }

            // See if this should update an existing object
            cursor = contactsDb.findByServerId(contactRecord.getServerId());
            if(cursor == null || !cursor.moveToFirst()) {
                Logger.debug(TAG, " .insert: " + contactRecord.getServerId());
                final long rowId = contactsDb.insertContact(accountId,
                        circleId,
                        contactRecord,
                        now,
                        false);
                if(rowId < 1) {
                    Logger.error(TAG, "Error creating row!");
                } else {
                    Logger.debug(TAG, "Contact created (serverId): " + contactRecord.getServerId() + " rowId: " + rowId);
                    createCount++;
                }
            } else {
                Logger.debug(TAG, " .update: _ID= " + cursor.getLong(0)
                        + " accountId: " + cursor.getLong(2)
                        + " circleId: 3");
                final long rowId = cursor.getLong(0);
                int res = contactsDb.updateContact(circleId, rowId, contactRecord, now);
                // The update counts as a success only when exactly one row changed.
                if(res != 1) {
                    Logger.error(TAG, "Error updating row!");
                } else {
                    Logger.debug(TAG, "Contact updated (serverId): " + contactRecord.getServerId());
                    updateCount++;
                }
            }
            // The cursor is closed here, after both branches have read from it, and may be null
            // when the lookup returned nothing.
            if (cursor != null) {
                cursor.close();
            }
        }

        int deleted = contactsDb.deleteStale(circleId, now);
        CircleStore circleStore   = CircleStore.getInstance(this);
        // The count stored for the circle is replaced by the local count; for example a stored 2
        // against a local 3 sets the store to 3 and fires the count-updated broadcast below.
        int localStoredCtCount = contactsDb.countContacts(accountId, circleId);
        int distStoredCtCount  = circleStore.getEmergencyContactCount(circleId);
        circleStore.setEmergencyContactCount(circleId, localStoredCtCount);

        // The synced broadcast fires when at least one row was inserted, updated or deleted in the
        // read phase.
        if(updateCount > 0 || createCount > 0 || deleted > 0) {
            Intent intent = new Intent(getPackageName() + ".CustomIntent.ACTION_EMERGENCY_CONTACTS_SYNCED");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
        if(distStoredCtCount != localStoredCtCount) {
            Intent intent = new Intent(getPackageName() + ".CustomIntent.ACTION_EMERGENCY_CONTACTS_COUNT_UPDATED");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
        Logger.debug(TAG, "Sync result READ: updated: " + updateCount + " added: " + createCount + " deleted: " + deleted
                +" active contacts: " + localStoredCtCount);
    }

    /**
     * POSTs the record's names, phones, emails and url key; a success status must carry
     * emergencyContact.id, which is saved on the local row before being returned. A failure status
     * throws an ApiException with the status and message, while a success body without that field
     * returns null and leaves the row's server id unchanged.
     */
    private String createContact(String circleId, final long rowId, ContactRecord contactRecord) throws ApiException {

        JSONObject jsonObject = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so a contact with no lastName
            // is sent without a lastName field.
            jsonObject.put("firstName", contactRecord.getFirstName());
            jsonObject.put("lastName",  contactRecord.getLastName());
            jsonObject.put("phoneNumbers", contactRecord.getPhoneNumbers());
            jsonObject.put("emails",       contactRecord.getEmails());
            jsonObject.put("urlKey", contactRecord.getUrlKey());
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException " + e.toString());
            throw new ApiException(this, e);
        }

        final String url = String.format("https://api.example/v3/circles/%s/emergencyContacts", circleId);
        String serverId;
        HttpResponse response;
        Logger.debug(TAG, "POST: " + url);
        try {
            response = HttpRequests.post(this, url, jsonObject);
        } catch (IOException e) {
            throw new ApiException(this, e);
        } catch (JSONException e) {
            throw new ApiException(this, e);
        }
        if (HttpStatus.isSuccess(response.status)) {
            try {
                JSONObject jo = response.json;
                jo = jo.getJSONObject("emergencyContact");
                serverId = jo.getString("id");
            } catch (JSONException e) {
                Logger.error(TAG, "Exception parsing server response: " + e.toString());
                return null;
            }
        } else {
            throw new ApiException(response.status, response.message);
        }

        contactsDb.setServerId(rowId, serverId);
        return serverId;
    }

    /**
     * Returns null for an empty lookup key, a key that no longer resolves to a contact, or a
     * contact with no photo; lookupContact maps the lookup URI to the contact's current URI before
     * the photo stream is opened.
     */
    private Bitmap loadContactPhoto(String lookupKey) {
        Bitmap photo = null;
        if (!TextUtils.isEmpty(lookupKey)) {
            ContentResolver cr = getContentResolver();
            Uri uriLookup = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
            Uri contactUri = android.provider.ContactsContract.Contacts.lookupContact(cr, uriLookup);
            if (contactUri != null) {
                InputStream iStream = ContactsContract.Contacts.openContactPhotoInputStream(cr, contactUri);
                if (iStream != null) {
                    photo = BitmapDecoder.decode(iStream, null);
                }
            }
        }
        return photo;
    }

    /**
     * Returns the avatar URL reported by the server, or null when the record has no server id, the
     * contact has no photo, the upload throws or the response lacks an avatar field. Upload errors
     * are caught and logged here, and memberId is the user id supplied by syncAll.
     */
    private String uploadAvatar(
            String circleId,
            String memberId,
            final long rowId,
            ContactRecord contactRec) throws ApiException {

        Logger.debug(TAG, ">>> saveAvatarInPlatform...");

        String serverId = contactRec.getServerId();
        if(TextUtils.isEmpty(serverId)) {
            Logger.error(TAG, "Unable to send Avatar without a serverId for the Contact at: " + rowId);
            return null;
        }
        String avatarUrl = null;

        Bitmap photo = loadContactPhoto(contactRec.getLookupKey());
        if(photo == null) {
            Logger.debug(TAG, "Contact photo not found..");
            return avatarUrl;
        }
        Logger.debug(TAG, "Uploading avatar... bytes: " + photo.getByteCount() + " to circleId: " + circleId);
        final String url = String.format("https://api.example/v3/circles/%s/emergencyContacts/%s/avatar",
                circleId,
                serverId);
        // The decoded contact photo is passed as a Bitmap together with the member id and an
        // image/jpg content type.
        AvatarUploadRequest uploadRequest = new AvatarUploadRequest(url, photo, memberId, "image/jpg");
        String responseBody = null;
        try {
            responseBody = uploadRequest.execute(this);
        } catch (ApiException e) {
            Logger.error(TAG, "ApiException in uploading avatar: " + e.toString());
            return avatarUrl;
        }

        try {
            // The upload returns the body as a string, which must be a JSON object holding the new
            // avatar URL under "avatar".
            JSONObject obj = new JSONObject(responseBody);
            avatarUrl = obj.getString("avatar");
            Logger.debug(TAG, "photo upload completed.. avatarUrl? : " + avatarUrl);
        } catch (JSONException e) {
            Logger.error(TAG, "ApiException in uploading avatar: " + e.toString());
            return avatarUrl;
        }

        return avatarUrl;
    }

    /**
     * Delete an emergency contact by the serverId.
     */
    private boolean deleteContact(String circleId, String serverId) throws ApiException {

        // Only status 200 or 204 counts as success; any other status returns false rather than
        // throwing, while I/O and JSON errors from the request are wrapped in an ApiException.
        HttpResponse response;
        final String url = String.format("https://api.example/v3/circles/%s/emergencyContacts/%s",
                circleId,
                serverId);
        Logger.debug(TAG, "DELETE: " + url);
        try {
            response = HttpRequests.delete(this, url);
        } catch (IOException e) {
            throw new ApiException(this, e);
        } catch (JSONException e) {
            throw new ApiException(this, e);
        }

        boolean success = response.status == HttpStatus.OK || response.status == HttpStatus.NO_CONTENT;
        if (!success) {
            Logger.error(TAG, "Delete contact unsuccessful.");
        }
        return success;
    }

    /**
     * contactsDb is null when no user was logged in at creation, so the clear is skipped in
     * that case.
     */
    private void handleLogout() {

        // explicitly, do what needed and stop the service.
        if(contactsDb != null) {
            // Clearing the store removes the local contact data once the user has logged out.
            contactsDb.clear();
        }
        // The service is stopped at once after logout rather than waiting for the intent queue to
        // empty.
        stopSelf();
    }

    /**
     * Gets ALL the emergency contacts of the circle from the server.
     * @return JSONArray of the emergency contacts
     */
    private JSONArray fetchContacts(String circleId) throws ApiException {

        HttpResponse response;
        // The parameter map is left empty, so the GET carries no query parameters.
        HashMap<String, String> params = new HashMap<String, String>();

        final String url = String.format("https://api.example/v3/circles/%s/emergencyContacts", circleId);
        Logger.debug(TAG, "GET: " + url);
        try {
            response = HttpRequests.get(this, url, params);
        } catch (IOException e) {
            throw new ApiException(this, e);
        } catch (JSONException e) {
            throw new ApiException(this, e);
        }

        if (HttpStatus.isSuccess(response.status)) {
            try {
                // A success body without an emergencyContacts array is turned into an
                // ApiException, which makes syncAll end before its read phase.
                return response.json.getJSONArray("emergencyContacts");
            } catch (JSONException e) {
                Logger.error(TAG, "JSON parsing error when getting all emergency contacts" + e.getLocalizedMessage());
                throw new ApiException(this, e);
            }
        } else {
            throw new ApiException(response.status, response.message);
        }
    }
}
