package com.miritec.android.reminders;

import android.net.Uri;

/**
 * The reminders provider's authority, its two tables and the reminder columns in the order that
 * the cursor readers use (EditReminderActivity, ReminderData(Cursor)).
 */
public final class RemindersContract {

    public static final String AUTHORITY = "com.belroria.android.friendlocator.reminders.provider";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * 0 _id, 1 serverId, 2 circleId, 3 creatorId, 4 title, 5 createdDateTime, 6 startDateTime,
     * 7 repeatOption, 8 locationData, 9 timeZoneId, 10 usersToRemind, 11 lastCompletedDateTime,
     * 12 lastCompletedUserId.
     */
    public static final String[] PROJECTION = {
            "_id",
            "serverId",
            "circleId",
            "creatorId",
            "title",
            "createdDateTime",
            "startDateTime",
            "repeatOption",
            "locationData",
            "timeZoneId",
            "usersToRemind",
            "lastCompletedDateTime",
            "lastCompletedUserId",
    };

    private RemindersContract() {
    }

    public static final class RemindersTable {
        public static final String TABLE_NAME = "reminders";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(RemindersContract.CONTENT_URI, TABLE_NAME);

        private RemindersTable() {
        }
    }

    public static final class Accounts {
        public static final String TABLE_NAME = "accounts";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(RemindersContract.CONTENT_URI, TABLE_NAME);

        private Accounts() {
        }
    }
}
