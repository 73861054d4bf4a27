/*
 * Stores named settings as text name/value rows in one SQLite table and exposes them through a
 * ContentProvider whose URI is the package name plus ".settings". The static setters build
 * ContentValues and call insertValues; if the resolver throws IllegalArgumentException,
 * insertValues logs it and hands the values to a JobIntentService that repeats the insert later.
 * The static getters query by name through queryWithRetry, read column 0, and fall back to the
 * caller's default when there is no row or any exception. The credential helpers build on
 * getString and setStrings to decide login state and to form an authorization header.
 */
package com.miritec.android.settings.data;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.miritec.android.shared.SharedIntents;
import com.miritec.android.shared.utils.FileLoggerApi;

public class SettingsProvider extends ContentProvider {
    public static final String AUTHORITY = ".settings";
    public static final String CONTENT_PROVIDER_SETTINGS_AUTHORITY = "content://";
    /**
     * The CRUD methods below pass the literal "settings" rather than TABLE_NAME_SETTINGS, so these
     * names must stay equal to it.
     */
    public static final String DATABASE_NAME = "settings";
    public static final String TABLE_NAME_SETTINGS = "settings";

    /**
     * Retry path for failed inserts: enqueueRetry packs the ContentValues (which are Parcelable)
     * into an intent, and onHandleWork unpacks them later and inserts them again.
     */
    public static class SettingProviderRetryJob extends JobIntentService {
        public static void enqueueRetry(Context context, ContentValues values) {
            FileLoggerApi.logMessage(context, "SettingProviderRetryJob", "enqueue send enqueueRetrySettingsProviderSet job");
            Intent intent = SharedIntents.getAppIntent(context, ".CustomIntent.ACTION_SETTINGS_PROVIDER_SET_RETRY");
            intent.putExtra("EXTRA_VALUES", values);
            // JobIntentService requires the same job id (16 here) on every enqueue for this class.
            enqueueWork(context, SettingProviderRetryJob.class, 16, intent);
        }

        @Override
        protected void onHandleWork(Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            FileLoggerApi.logMessage(this, "SettingProviderRetryJob", "onHandleWork:" + action);
            // The check uses endsWith, so it matches the suffix passed to getAppIntent in
            // enqueueRetry whatever precedes it.
            if (!action.endsWith(".CustomIntent.ACTION_SETTINGS_PROVIDER_SET_RETRY")) {
                return;
            }
            ContentValues values = (ContentValues) intent.getParcelableExtra("EXTRA_VALUES");
            if (values != null) {
                // If this insert fails again, insertValues enqueues another retry, so retries
                // continue until an insert no longer throws IllegalArgumentException.
                SettingsProvider.insertValues(this, values);
            }
        }
    }

    /**
     * Created in onCreate; each CRUD method opens the database through this helper on every call.
     */
    private SettingsDbHelper dbHelper;

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public boolean onCreate() {
        this.dbHelper = new SettingsDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The URI is ignored and the caller's projection, selection and sort order go straight to
        // the fixed table, with no grouping.
        return this.dbHelper.getReadableDatabase().query("settings", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // replace() is INSERT OR REPLACE, so with the unique name a second set of the same name
        // replaces the row. It returns -1 on failure, which gives a null Uri; row id 5 gives the
        // caller's uri with "/5" appended.
        long rowId = this.dbHelper.getWritableDatabase().replace("settings", null, values);
        if (rowId != -1) {
            return Uri.withAppendedPath(uri, Long.toString(rowId));
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows removed; deleteAll's "1=1" selection removes every row.
        return this.dbHelper.getWritableDatabase().delete("settings", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return this.dbHelper.getWritableDatabase().update("settings", values, selection, selectionArgs);
    }

    public static void setBoolean(Context context, String name, boolean val) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // getBoolean reads this back with getInt and treats any value above 0 as true.
        values.put("value", Boolean.valueOf(val));
        insertValues(context, values);
    }

    public static void setLong(Context context, String name, long val) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", Long.valueOf(val));
        insertValues(context, values);
    }

    public static void setInt(Context context, String name, int val) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", Integer.valueOf(val));
        insertValues(context, values);
    }

    // Arguments are name/value pairs.
    public static void setStrings(Context context, String... settings) {
        // Each pair is a separate insert, so earlier pairs stay written if a later one fails. An
        // odd argument count makes the last step read past the end and throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < settings.length; i += 2) {
            ContentValues values = new ContentValues();
            values.put("name", settings[i]);
            values.put("value", settings[i + 1]);
            insertValues(context, values);
        }
    }

    protected static Cursor queryByName(Context context, String name) {
        // Only the value column is projected, which is why every getter reads column 0.
        return queryWithRetry(context, new String[]{"value"}, "name = ?", new String[]{name});
    }

    // Repeats the query up to 10 times while the resolver returns no cursor.
    protected static Cursor queryWithRetry(Context context, String[] projection, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        int count = 0;
        // The loop retries immediately, with no delay, and returns null when all ten resolver
        // calls return null.
        while (cursor == null && count < 10) {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = getSettingsUri(context);
            cursor = resolver.query(uri, projection, selection, selectionArgs, null);
            count++;
        }
        return cursor;
    }

    public static void insertValues(Context context, ContentValues values) {
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = getSettingsUri(context);
            // Other exceptions propagate to the caller. A null result from the provider is not an
            // exception, so it triggers no retry.
            resolver.insert(uri, values);
        } catch (IllegalArgumentException ex) {
            FileLoggerApi.logMessage(context, "SettingsProvider", "failed to set values : " + ex.getMessage());
            SettingProviderRetryJob.enqueueRetry(context, values);
        }
    }

    public static boolean getBoolean(Context context, String name, boolean def) {
        Cursor cursor = null;
        try {
            cursor = queryByName(context, name);
            if (cursor != null && cursor.moveToFirst()) {
                // The value comes back from a TEXT column. A boolean stored as 1 reads as 1 and
                // gives true; 0 gives false.
                int val = cursor.getInt(0);
                return val > 0;
            }
            return def;
        } catch (Exception e) {
            return def;
        } finally {
            // The finally block closes the cursor on every path, including the early returns
            // inside try.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static long getLong(Context context, String name, long def) {
        Cursor cursor = null;
        try {
            cursor = queryByName(context, name);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
            return def;
        } catch (Exception e) {
            return def;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static int getInt(Context context, String name, int def) {
        Cursor cursor = null;
        try {
            cursor = queryByName(context, name);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return def;
        } catch (Exception e) {
            return def;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static String getString(Context context, String name, String def) {
        Cursor cursor = null;
        try {
            cursor = queryByName(context, name);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
            return def;
        } catch (Exception e) {
            return def;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Logged in when at least three of the credential settings are non-empty; errors count as logged in.
    public static boolean isLoggedIn(Context context) {
        Cursor cursor = null;
        try {
            String[] settingsProjection = {"value"};
            // Because name is unique, each of the four names adds at most one row, so the count is
            // 0 to 4. Example: a user id, a token and a type with an empty secret give 3 rows,
            // which counts as logged in.
            String settingsWhere = "(name = ? OR name = ? OR name = ? OR name = ?) AND length(value) > 0";
            String[] settingsArgs = {"active_user_id", "access_token", "token_type", "token_secret"};
            cursor = queryWithRetry(context, settingsProjection, settingsWhere, settingsArgs);
            boolean loggedIn = false;
            // If queryWithRetry returns null, getCount throws a NullPointerException, which the
            // catch turns into true.
            if (cursor.getCount() >= 3) {
                loggedIn = true;
            }
            return loggedIn;
        } catch (Exception ex) {
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // An api call needs a logged in user with an access token.
    public static boolean isApiAccessAllowed(Context context) {
        // This runs two separate queries: the login check, then a read of access_token.
        return isLoggedIn(context) && !TextUtils.isEmpty(getAccessToken(context));
    }

    // The device shares its location while a user is logged in.
    public static boolean isLocationSharingEnabled(Context context) {
        return isLoggedIn(context);
    }

    private static Uri getSettingsUri(Context context) {
        // The URI is rebuilt on each call from the current package name.
        StringBuilder b = new StringBuilder();
        b.append("content://");
        b.append(context.getPackageName());
        b.append(AUTHORITY);
        String providerURI = b.toString();
        return Uri.parse(providerURI);
    }

    public static int deleteByName(Context context, String name) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = getSettingsUri(context);
        // Returns 0 when no row has that name. Unlike insertValues, this catches nothing, so
        // resolver exceptions reach the caller.
        return resolver.delete(uri, "name = ?", new String[]{name});
    }

    public static void deleteAll(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = getSettingsUri(context);
        // The "1=1" selection matches every row; the deleted count is discarded.
        resolver.delete(uri, "1=1", null);
    }

    public static String getAccessToken(Context context) {
        // The null default means callers test the result with TextUtils.isEmpty. getActiveUserId
        // instead defaults to "".
        return getString(context, "access_token", null);
    }

    public static String getTokenType(Context context) {
        return getString(context, "token_type", null);
    }

    public static String getTokenSecret(Context context) {
        return getString(context, "token_secret", null);
    }

    public static String getActiveUserId(Context context) {
        return getString(context, "active_user_id", "");
    }

    public static void setCredentials(Context context, String userId, String accessToken, String tokenType) {
        // This writes three separate inserts and does not touch token_secret, so any earlier
        // secret stays stored.
        setStrings(context, "active_user_id", userId, "access_token", accessToken, "token_type", tokenType);
    }

    public static String getAuthorizationHeader(Context context) {
        String result = null;
        String access = getAccessToken(context);
        String type = getTokenType(context);
        String secret = getTokenSecret(context);
        // A token type takes priority over a secret. Access "abc" with type "Bearer" gives "Bearer
        // abc"; with no type and secret "s" it gives "abc:s"; an empty access token gives null.
        if (!TextUtils.isEmpty(access) && !TextUtils.isEmpty(type)) {
            result = type + " " + access;
        } else if (!TextUtils.isEmpty(access) && !TextUtils.isEmpty(secret)) {
            result = access + ":" + secret;
        }
        return result;
    }

    public static boolean hasSetting(Context context, String name) {
        String[] projection = {"value"};
        String selection = "name = ? ";
        Cursor cursor = null;
        try {
            cursor = queryWithRetry(context, projection, selection, new String[]{name});
            // This is true for a row even when its value is empty, unlike isLoggedIn. Query
            // exceptions are not caught here, unlike in the getters.
            return cursor != null && cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
