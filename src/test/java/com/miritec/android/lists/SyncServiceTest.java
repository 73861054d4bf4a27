/*
 * Tests the lists content provider and SyncService on Robolectric. The first test signs a user in
 * against a backend, creates a list on the server and pulls it down with a sync. It then deletes
 * the local row, syncs again, and checks that both the server copy and the flagged local row are
 * gone. runUntil plays the system's part by handing each started SyncService intent to
 * onStartCommand. The second test needs no backend and checks how lists join their settings rows.
 */
package com.miritec.android.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.lists.ToDosContract.AccountsContract;
import com.miritec.android.lists.ToDosContract.ToDoListsContract;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.backend.ListsRoutes;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The two-step delete the list sync rests on: a local delete only flags the row, the sync deletes it on the server. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SyncService syncService;
    /**
     * Start ids handed to onStartCommand, rising by one with each delivered start, as the system's
     * ids would.
     */
    private int startId;

    /**
     * Runs up to 400 rounds with a 25 ms sleep, about 10 seconds, returning early once done holds
     * and otherwise giving up silently. Robolectric only records startService calls, so each round
     * drains the recorded intents and delivers those for SyncService to the single service the
     * test built.
     */
    private void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (SyncService.class.getName().equals(started.getComponent().getClassName())) {
                    syncService.onStartCommand(started, 0, ++startId);
                }
            }
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
    }

    private Cursor lists(Uri uri) {
        // The projection is fixed, so callers read _id, deleted and dirty at indexes 0, 1 and 2.
        return app.getContentResolver().query(uri, new String[] { "_id", "deleted", "dirty" }, null, null, null);
    }

    private int count(Uri uri) {
        Cursor c = lists(uri);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void aListDeletedOnTheDeviceIsHiddenAtOnceAndDeletedOnTheServerByTheNextSync() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            // Sets the four AppConfig flags, then points the app at this test's server through the
            // debug API URL preference and signs Ann in with a Bearer token the server issued.
            AppConfig.flagOne = AppConfig.debug = AppConfig.isDebug = AppConfig.debugBuild = true;
            SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
            BackendState.Account ann = server.state().createAccount("Ann", "Lee", "ann@example.com", null, null, "secret12");
            BackendState.Circle family = server.state().createCircle(ann.id, "Family");
            SettingsProvider.setCredentials(app, ann.id, server.state().issueToken(ann.id), "Bearer");
            UserManager.getInstance(app).setUser(User.fromJson(new JSONObject().put("id", ann.id).put("firstName", "Ann")));
            ListsRoutes.Lists lists = ListsRoutes.of(server.state());
            lists.create(ann.id, "Chores", family.id);
            syncService = Robolectric.buildService(SyncService.class).create().get();

            ContentValues account = new ContentValues();
            account.put("userId", ann.id);
            app.getContentResolver().insert(AccountsContract.CONTENT_URI, account);
            ListSyncScheduler.requestSync(app, new Bundle());
            runUntil(() -> count(ToDoListsContract.CONTENT_URI) == 1);
            Cursor c = lists(ToDoListsContract.CONTENT_URI);
            c.moveToFirst();
            Uri row = ContentUris.withAppendedId(ToDoListsContract.CONTENT_URI, c.getLong(0));
            c.close();

            // Deleting through the normal URI reports one row, but the asserts below show the row
            // stays in the table. The plain query no longer returns it, the sync-adapter URI still
            // does with deleted = 1 and dirty = 1, and the server still has the list.
            assertEquals(1, app.getContentResolver().delete(row, null, null));
            assertEquals(0, count(ToDoListsContract.CONTENT_URI));
            Cursor flagged = lists(ToDosContract.asSyncAdapter(row));
            flagged.moveToFirst();
            assertEquals(1, flagged.getInt(1));
            assertEquals(1, flagged.getInt(2));
            flagged.close();
            assertNotNull(lists.byTitle("Chores"));

            ListSyncScheduler.requestSync(app, new Bundle());
            // The second sync has to remove the list on the server and then drop the flagged row
            // locally, so both conditions are polled together.
            runUntil(() -> lists.byTitle("Chores") == null && count(ToDosContract.asSyncAdapter(row)) == 0);
            assertNull(lists.byTitle("Chores"));
            assertEquals(0, count(ToDosContract.asSyncAdapter(row)));
        }
    }

    @Test
    public void aListReadBackWithItsSettingsGivesItsOwnIdAsListId() {
        // Inserts two lists, then a settings row for each in reverse order (ids[1] first), so the
        // settings rows' order differs from the lists'. Every row read back must still give listId
        // equal to its own _id.
        Uri settings = Uri.withAppendedPath(ToDosContract.AUTHORITY_URI, "settings");
        long[] ids = new long[2];
        for (int i = 0; i < 2; i++) {
            ContentValues list = new ContentValues();
            list.put("title", "List " + i);
            ids[i] = ContentUris.parseId(app.getContentResolver().insert(ToDoListsContract.CONTENT_URI, list));
        }
        for (int i = 1; i >= 0; i--) {
            ContentValues setting = new ContentValues();
            setting.put("listId", ids[i]);
            app.getContentResolver().insert(settings, setting);
        }

        Cursor c = app.getContentResolver().query(ToDoListsContract.CONTENT_URI, new String[] { "_id", "listId" }, null, null, null);
        assertEquals(2, c.getCount());
        while (c.moveToNext()) {
            assertEquals(c.getLong(0), c.getLong(1));
        }
        c.close();
    }
}
