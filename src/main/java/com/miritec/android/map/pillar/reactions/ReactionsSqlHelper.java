/*
 * Stores acknowledgements in a local SQLite table and tells registered listeners when one is added
 * or removed. reactTo replaces any earlier row for the same user and circle inside a transaction,
 * then dispatches true; unreactTo deletes the row and dispatches false. isLive and movedTo read
 * the stored row and delete it when it has aged past REACTION_TIMEOUT or names another place,
 * without notifying listeners. All callers share one instance from getInstance, and its listener
 * map is guarded by synchronizing on the map itself.
 */
package com.miritec.android.map.pillar.reactions;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.miritec.android.shared.utils.L360Log;
import com.miritec.utils360.Clock;
import com.miritec.utils360.error_handling.Preconditions;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * SQLite helper class for reactions.
 * <p>
 *     Listeners provided to this API get called back through a {@link Handler} created on the
 *     thread that registered them.
 * </p>
 */
public final class ReactionsSqlHelper extends SQLiteOpenHelper {

    private static final String TAG = "ReactionsSqlHelper";

    private static final String NAME = "reactions";

    private static final int VERSION = 1;

    /**
     * 24 hours in milliseconds: 1000 × 60 × 60 × 24 = 86,400,000.
     */
    static final long REACTION_TIMEOUT = 1000L * 60 * 60 * 24;

    /**
     * Place is the only nullable column; reactTo always fills it, isLive filters on it and movedTo
     * compares against it.
     */
    private static final String CREATE_TABLE_REACTION =
            "CREATE TABLE IF NOT EXISTS " + ReactionsContract.ReactionEntry.TABLE + " (" +
                    ReactionsContract.ReactionEntry._ID + " INTEGER PRIMARY KEY, " +
                    ReactionsContract.ReactionEntry.COLUMN_CIRCLE_ID + " TEXT NOT NULL, " +
                    ReactionsContract.ReactionEntry.COLUMN_MEMBER_ID + " TEXT NOT NULL, " +
                    ReactionsContract.ReactionEntry.COLUMN_PLACE_ID + " TEXT, " +
                    ReactionsContract.ReactionEntry.COLUMN_TYPE + " INTEGER NOT NULL, " +
                    ReactionsContract.ReactionEntry.COLUMN_REACTED_AT + " INTEGER NOT NULL" +
            ")";

    /**
     * Created lazily by getInstance and shared by every caller in the process.
     */
    private static ReactionsSqlHelper sInstance;

    /**
     * Maps each listener to the id pair it registered with and the Handler of its registering
     * thread; weak keys let an entry disappear once nothing else references its listener.
     */
    private final WeakHashMap<OnReactionListener, Pair<UserCirclePair, Handler>> mReactionListeners
            = new WeakHashMap<>();

    /**
     * Pair subtype for the two ids; Pair equality compares both elements position by position, so
     * a match depends on the order the ids were given in.
     */
    private static class UserCirclePair extends Pair<String, String> {

        public UserCirclePair(String userId, String circleId) {
            super(userId, circleId);
        }
    }

    /**
     * Double-checked locking creates the instance once; keeping only the application context stops
     * the singleton from holding an Activity alive.
     */
    public static ReactionsSqlHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ReactionsSqlHelper.class) {
                if (sInstance == null) {
                    sInstance = new ReactionsSqlHelper(context.getApplicationContext());
                }
            }
        }

        return sInstance;
    }

    private ReactionsSqlHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    /**
     * Runs only when the database file is first created.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_REACTION);
    }

    /**
     * With VERSION at 1 this is not invoked; raising VERSION makes SQLiteOpenHelper call it for
     * databases created earlier.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Empty ids or a null listener are ignored silently. Registering the same listener again
     * replaces its earlier ids and Handler.
     */
    public void addOnReactionListener(String circleId, String userId, OnReactionListener listener) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(circleId) || listener == null) {
            return;
        }

        synchronized (mReactionListeners) {
            // The no-argument Handler constructor needs a Looper on the calling thread and throws
            // without one.
            mReactionListeners.put(listener, new Pair<>(
                    new UserCirclePair(circleId, userId), new Handler()));
        }
    }

    /**
     * A listener matches only when the two ids given at registration equal, in the same order, the
     * two given here; reactTo and unreactTo pass the user id first.
     */
    void dispatchReaction(final String circleId, final String userId, final boolean isLive) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(circleId)) {
            return;
        }

        final UserCirclePair pair = new UserCirclePair(circleId, userId);

        Set<Map.Entry<OnReactionListener, Pair<UserCirclePair, Handler>>> entries;
        synchronized (mReactionListeners) {
            // The map is copied under the lock so iteration and posting happen outside it; the
            // copy also holds each listener strongly, so none is collected mid-loop.
            entries = new HashMap<>(mReactionListeners).entrySet();
        }

        for (final Map.Entry<OnReactionListener, Pair<UserCirclePair, Handler>> entry : entries) {
            if (pair.equals(entry.getValue().first)) {
                // post queues the callback, so it runs later on the registering thread and not
                // inside this call.
                entry.getValue().second.post(new Runnable() {
                    @Override public void run() {
                        entry.getKey().onReaction(isLive);
                    }
                });
            }
        }
    }

    /**
     * Inserts a new reaction into the client storage.
     *
     * @param userId user id.
     * @param circleId circle id.
     * @param placeName place name.
     * @return true if the reaction was successful.
     */
    public boolean reactTo(String userId, String circleId, String placeName) {
        // Empty or null ids or place are logged and passed to Preconditions.fail; if that call
        // returns, the method reports false.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(circleId) || TextUtils.isEmpty(placeName)) {
            L360Log.logError(TAG, "userId, circleId or placeName cannot be null or empty");
            Preconditions.fail();
            return false;
        }

        long id;

        SQLiteDatabase db = getWritableDatabase();
        // The delete and the insert share one transaction, so an exception between them rolls both
        // back and leaves the earlier reaction in place.
        db.beginTransaction();
        try {
            // The user id goes first; deleteReaction explains how the two ids are bound.
            deleteReaction(db, userId, circleId);

            ContentValues cv = new ContentValues();
            cv.put(ReactionsContract.ReactionEntry.COLUMN_MEMBER_ID, userId);
            cv.put(ReactionsContract.ReactionEntry.COLUMN_CIRCLE_ID, circleId);
            cv.put(ReactionsContract.ReactionEntry.COLUMN_PLACE_ID, placeName);
            cv.put(ReactionsContract.ReactionEntry.COLUMN_TYPE,
                    ReactionsContract.ReactionType.ACKNOWLEDGEMENT.getValue());
            // This timestamp is what isLive later ages against REACTION_TIMEOUT.
            cv.put(ReactionsContract.ReactionEntry.COLUMN_REACTED_AT, Clock.currentTimeMillis());

            // insert reports failure by returning -1 rather than throwing, which is what the check
            // after the transaction tests.
            id = db.insert(ReactionsContract.ReactionEntry.TABLE, null, cv);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Listeners hear of the new reaction only after the transaction has ended.
        if (id != -1) {
            dispatchReaction(userId, circleId, true);
            return true;
        } else {
            L360Log.logError(TAG, "A new reaction could not be saved");
            return false;
        }
    }

    /**
     * Removes a reaction from the client storage.
     *
     * @param userId user id.
     * @param circleId circle id.
     * @return true if the reaction was removed.
     */
    public boolean unreactTo(String userId, String circleId) {
        // Null ids go to Preconditions.checkNotNull first; empty ids are then logged and give
        // false without calling Preconditions.fail.
        Preconditions.checkNotNull(userId);
        Preconditions.checkNotNull(circleId);
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(circleId)) {
            L360Log.logError(TAG, "userId, circleId cannot be null or empty");
            return false;
        }

        SQLiteDatabase db = getWritableDatabase();
        // Nothing is dispatched when no row matched, so listeners are told only of reactions that
        // existed.
        int deleted = deleteReaction(db, userId, circleId);
        if (deleted > 0) {
            dispatchReaction(userId, circleId, false);
            return true;
        }

        return false;
    }

    /**
     * The first id argument is bound to member_id and the second to circle_id; every caller passes
     * the user id first, so rows are matched by member and circle. Place is not in the filter, so
     * every row for that pair is removed.
     */
    private int deleteReaction(SQLiteDatabase db, String circleId, String userId) {
        return db.delete(ReactionsContract.ReactionEntry.TABLE,
                ReactionsContract.ReactionEntry.COLUMN_MEMBER_ID + " = ? AND " +
                        ReactionsContract.ReactionEntry.COLUMN_CIRCLE_ID + " = ?",
                new String[] { circleId, userId });
    }

    /**
     * Checks if a reaction is live.
     *
     * @param userId user id.
     * @param circleId circle id.
     * @param placeName place name.
     * @return true if the reaction is live.
     */
    public boolean isLive(String userId, String circleId, String placeName) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(circleId) || TextUtils.isEmpty(placeName)) {
            L360Log.logError(TAG, "userId or circleId or placeId cannot be null or empty");
            Preconditions.fail();
            return false;
        }

        SQLiteDatabase db = getReadableDatabase();
        // Only a reaction stored for this exact place counts; a row for another place leaves the
        // result false.
        Cursor c = db.query(
                ReactionsContract.ReactionEntry.TABLE,
                new String[] { ReactionsContract.ReactionEntry.COLUMN_REACTED_AT },
                ReactionsContract.ReactionEntry.COLUMN_MEMBER_ID + " = ? AND " +
                        ReactionsContract.ReactionEntry.COLUMN_CIRCLE_ID + " = ? AND " +
                        ReactionsContract.ReactionEntry.COLUMN_PLACE_ID + " = ?",
                new String[] { userId, circleId, placeName }, null, null, null
        );

        boolean isLive = false;
        if (c != null) {
            // Only the first matching row is read; with no row, or a null cursor, the result stays
            // false.
            if (c.moveToFirst()) {
                long reactedAt = c.getLong(
                        c.getColumnIndexOrThrow(ReactionsContract.ReactionEntry.COLUMN_REACTED_AT));

                // Example: a reaction 25 hours old has an age of 90,000,000 ms, not below
                // 86,400,000, so it has expired; at 23 hours (82,800,000 ms) it is still live.
                isLive = (Clock.currentTimeMillis() - reactedAt) < REACTION_TIMEOUT;
                if (!isLive) {
                    // An expired reaction is deleted on read without notifying listeners, and the
                    // delete takes the user's row for that circle whatever its place.
                    deleteReaction(getWritableDatabase(), userId, circleId);
                }
            }
            c.close();
        }

        return isLive;
    }

    /**
     * Checks if the user has moved to a different place after a reaction has occurred.
     *
     * @param userId user id.
     * @param circleId circle id.
     * @param placeName the place where the user currently is.
     * @return true if a movement has occurred
     */
    public boolean movedTo(String userId, String circleId, String placeName) {
        // placeName is not checked; a null or empty value never equals a place stored by reactTo,
        // so an existing row is treated as moved.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(circleId)) {
            L360Log.logError(TAG, "userId, circleId cannot be null or empty");
            Preconditions.fail();
            return false;
        }

        SQLiteDatabase db = getReadableDatabase();
        // Matches by user and circle only and does not check age, so an expired reaction can still
        // be found and deleted here.
        Cursor c = db.query(
                ReactionsContract.ReactionEntry.TABLE,
                new String[] {
                        ReactionsContract.ReactionEntry.COLUMN_PLACE_ID,
                        ReactionsContract.ReactionEntry.COLUMN_REACTED_AT,
                },
                ReactionsContract.ReactionEntry.COLUMN_MEMBER_ID + " = ? AND " +
                        ReactionsContract.ReactionEntry.COLUMN_CIRCLE_ID + " = ?",
                new String[] { userId, circleId }, null, null, null
        );

        boolean isDifferentPlace = false;
        if (c != null) {
            if (c.moveToFirst()) {
                String reactionPlace = c.getString(
                        c.getColumnIndexOrThrow(ReactionsContract.ReactionEntry.COLUMN_PLACE_ID));

                // A different place deletes the row, and the result is true only when a row was
                // actually removed; the same place or no stored row gives false, and listeners are
                // not notified.
                if (!reactionPlace.equals(placeName)) {
                    isDifferentPlace = deleteReaction(getWritableDatabase(), userId, circleId) > 0;
                }
            }
            c.close();
        }

        return isDifferentPlace;
    }
}
