/*
 * Brings the local reminder rows of one account and circle in line with the server in a fixed
 * order. Pending local rows are uploaded first. Then the server's list is fetched, and each
 * reminder is inserted or, when its row has no waiting change, overwritten. Last, rows whose
 * server id is no longer listed are deleted. syncReminder applies the same storing to a single
 * reminder. Both paths then notify observers of the reminders table and request a reminder check.
 */
package com.miritec.android.reminders;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.communication.http.requests.HttpRequests;
import com.miritec.android.core.UserManager;
import com.miritec.android.models.gson.ReminderData;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.utils.Logger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Keeps the local reminders of one account and circle in step with the server: local rows marked
 * dirty or deleted are sent first, then the server's list replaces the rows that have no pending
 * local change.
 */
public class RemindersSyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String TAG = "RemindersSyncAdapter";

    /** Every field code of ReminderData.saveUpdate/sendUpdate. */
    private static final List<Integer> ALL_FIELDS = Arrays.asList(4, 6, 7, 8, 10, 11, 12);

    public RemindersSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    /**
     * A sync the system runs: the signed-in user's active circle.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                              SyncResult syncResult) {
        // With no signed-in user there is nothing to sync, so the call ends without any work.
        String userId = UserManager.getInstance(getContext()).getUserId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // Only a non-negative account id leads to a sync of the active circle.
        long accountId = SyncService.getAccountId(getContext(), userId);
        if (accountId >= 0) {
            syncCircle(accountId, CirclesManager.getInstance(getContext()).getActiveCircleId());
        }
    }

    /**
     * Sends the circle's pending local changes, then stores the server's reminders of the circle.
     */
    public void syncCircle(long accountId, String circleId) {
        // An empty circle id stops the sync before any upload or fetch.
        if (TextUtils.isEmpty(circleId)) {
            Logger.error(TAG, "No circle to sync");
            return;
        }
        final Context context = getContext();
        final ContentResolver resolver = context.getContentResolver();
        // Uploads run before the fetch, and their failures are only logged, so the fetch still
        // follows a failed upload.
        sendPendingChanges(accountId, circleId);

        List<ReminderData> reminders;
        try {
            // A failed fetch returns before the cleanup below, so local rows are never deleted for
            // want of a server list.
            reminders = ReminderData.getAllReminders(context, circleId);
        } catch (ApiException e) {
            Logger.error(TAG, "Fetching the reminders of circle " + circleId + " failed: " + e);
            return;
        }

        // Collects every server id in this fetch, and the cleanup below checks local rows against
        // it.
        HashSet<String> serverIds = new HashSet<String>();
        for (ReminderData reminder : reminders) {
            serverIds.add(reminder.getServerId());
            storeReminder(accountId, reminder);
        }

        // Rows the server no longer has, and that wait for no upload, go away.
        Cursor cursor = resolver.query(RemindersContract.RemindersTable.CONTENT_URI, new String[]{"_id", "serverId"},
                "accountId=? AND circleId=? AND serverId IS NOT NULL AND dirty=0 AND deleted=0",
                new String[]{Long.toString(accountId), circleId}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Example: local rows have server ids a, b and c, and the server lists a and c, so
                // b's row is deleted. Rows without a server id, or still marked dirty or deleted,
                // were left out by the query and survive.
                if (!serverIds.contains(cursor.getString(1))) {
                    resolver.delete(ContentUris.withAppendedId(RemindersContract.RemindersTable.CONTENT_URI,
                            cursor.getLong(0)), null, null);
                }
            }
            cursor.close();
        }
        // Observers of the reminders table are told once the whole batch has been stored.
        resolver.notifyChange(RemindersContract.RemindersTable.CONTENT_URI, null);
        ReminderLocationService.requestReminderCheck(context);
    }

    /**
     * Fetches one reminder of the circle and stores it, or removes it locally when it was deleted.
     */
    public void syncReminder(long accountId, String circleId, String serverId, boolean isDeleted) {
        final Context context = getContext();
        final ContentResolver resolver = context.getContentResolver();
        // A reminder the server deleted is removed by account and server id, whatever its dirty or
        // deleted flags.
        if (isDeleted) {
            resolver.delete(RemindersContract.RemindersTable.CONTENT_URI, "accountId=? AND serverId=?",
                    new String[]{Long.toString(accountId), serverId});
        } else {
            try {
                ReminderData reminder = ReminderData.getReminder(context, circleId, serverId);
                // A null result stores nothing but still notifies and requests a check below.
                if (reminder != null) {
                    storeReminder(accountId, reminder);
                }
            } catch (ApiException e) {
                Logger.error(TAG, "Fetching reminder " + serverId + " failed: " + e);
                // A failed fetch returns without notifying, since nothing changed locally.
                return;
            }
        }
        resolver.notifyChange(RemindersContract.RemindersTable.CONTENT_URI, null);
        ReminderLocationService.requestReminderCheck(context);
    }

    private void sendPendingChanges(long accountId, String circleId) {
        final Context context = getContext();
        // Copies the shared projection and appends "deleted" as the last column.
        // ReminderData(cursor) then finds the reminder columns at their usual indexes, and the
        // loop reads the flag from the end.
        String[] projection = Arrays.copyOf(RemindersContract.PROJECTION, RemindersContract.PROJECTION.length + 1);
        projection[projection.length - 1] = "deleted";
        Cursor cursor = context.getContentResolver().query(RemindersContract.RemindersTable.CONTENT_URI, projection,
                "accountId=? AND circleId=? AND (dirty=1 OR deleted=1)",
                new String[]{Long.toString(accountId), circleId}, null);
        if (cursor == null) {
            return;
        }
        // Each row takes one of four paths. A deleted row with no server id is removed locally. A
        // deleted row with a server id is deleted on the server. A dirty row with no server id is
        // created. A dirty row with a server id is updated with all fields.
        while (cursor.moveToNext()) {
            long rowId = cursor.getLong(0);
            String serverId = cursor.getString(1);
            boolean deleted = cursor.getInt(projection.length - 1) != 0;
            try {
                if (deleted) {
                    if (serverId == null) {
                        ReminderData.deleteReminder(context, rowId);
                    } else {
                        ReminderData.sendDelete(context, circleId, serverId, rowId);
                    }
                } else if (serverId == null) {
                    new ReminderData(cursor).sendCreate(context, circleId, rowId);
                } else {
                    new ReminderData(cursor).sendUpdate(context, circleId, rowId, new HashSet<Integer>(ALL_FIELDS));
                }
            } catch (ApiException e) {
                // A failed row is logged and the loop goes on, so one failure does not stop the
                // other rows from being sent.
                Logger.error(TAG, "Sending reminder " + rowId + " failed: " + e);
            }
        }
        cursor.close();
    }

    /**
     * Inserts a server reminder, or updates its row unless that row has a change of its own waiting.
     */
    private void storeReminder(long accountId, ReminderData reminder) {
        final ContentResolver resolver = getContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("serverId", reminder.getServerId());
        values.put("circleId", reminder.getCircleId());
        values.put("creatorId", reminder.getCreatorId());
        values.put("title", reminder.getTitle());
        values.put("createdDateTime", reminder.getCreatedDateTime());
        values.put("startDateTime", reminder.getStartDateTime());
        values.put("repeatOption", reminder.getRepeatOption());
        values.put("locationData", reminder.getLocationData() != null
                ? HttpRequests.getGson().toJson(reminder.getLocationData()) : null);
        values.put("timeZoneId", reminder.getTimeZone());
        // A missing user list is stored as "[]" rather than null, and a present list is stored as
        // its toString text.
        values.put("usersToRemind", reminder.getUsersToRemind() != null ? reminder.getUsersToRemind().toString() : "[]");
        values.put("lastCompletedDateTime", reminder.getLastCompletedDateTime());
        values.put("lastCompletedUserId", reminder.getLastCompletedUserId());

        // Looks the reminder up by account and server id, and only the first match is considered.
        Cursor cursor = resolver.query(RemindersContract.RemindersTable.CONTENT_URI, new String[]{"_id", "dirty", "deleted"},
                "accountId=? AND serverId=?", new String[]{Long.toString(accountId), reminder.getServerId()}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // Column 1 is dirty and column 2 is deleted. A row with either flag keeps its
                // local version until its own change has been sent.
                if (cursor.getInt(1) == 0 && cursor.getInt(2) == 0) {
                    resolver.update(ContentUris.withAppendedId(RemindersContract.RemindersTable.CONTENT_URI,
                            cursor.getLong(0)), values, null, null);
                }
            } else {
                // A new row belongs to this account and starts clean, since its content comes
                // straight from the server.
                values.put("accountId", accountId);
                values.put("dirty", 0);
                resolver.insert(RemindersContract.RemindersTable.CONTENT_URI, values);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
