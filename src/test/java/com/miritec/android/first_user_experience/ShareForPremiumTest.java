package com.miritec.android.first_user_experience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.provider.ContactsContract;

import androidx.fragment.app.FragmentActivity;

import com.miritec.android.core.models.gson.ShareAppData;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.android.shared.ui.ProgressDialogTask;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Free premium by sharing: the share step of the offer (ShareInvitesTask) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareForPremiumTest {

    /** The device's address book for the test: one person, Bob Ray, with one mobile number. */
    public static class OneContact extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.toString().startsWith(ContactsContract.Contacts.CONTENT_LOOKUP_URI.toString())) {
                cursor.addRow(new Object[]{"Bob Ray"});
            } else if (selectionArgs != null
                    && ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(selectionArgs[0])) {
                cursor.addRow(new Object[]{"+1 650-253-0000"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void sharingSendsTheInviteAndCountsItWithoutGrantingPremium() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            Application app = RuntimeEnvironment.getApplication();
            AppConfig.flagOne = true;
            SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
            BackendState.Account me = server.state().createAccount("Ann", "Lee", "ann@mail.example", "4155550100", "1", "secret1");
            BackendState.Circle circle = server.state().createCircle(me.id, "Family");
            SettingsProvider.setCredentials(app, me.id, server.state().issueToken(me.id), "Bearer");
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
            Robolectric.setupContentProvider(OneContact.class, ContactsContract.AUTHORITY);
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            List<ShareAppData> results = new ArrayList<>();

            // As ShareRecommenderActivity builds it: its "circleId" field holds the user id and its "userId" field the
            // active circle's id, which the task hands on to Invite.sendShareInvites(userId, circleId) in that order.
            new ShareInvitesTask(activity, me.id, circle.id, Set.of("bob-lookup-key"), new ProgressDialogTask.TaskListener<ShareAppData>() {
                @Override
                public void onBackgroundTaskResult(ShareAppData result) {
                    results.add(result);
                }

                @Override
                public void onBackgroundTaskCancelled() {
                }

                @Override
                public void onBackgroundTaskError(Exception exception) {
                    throw new AssertionError(exception);
                }
            }).execute(new Void[0]);
            for (int i = 0; i < 200 && results.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }

            ShareAppData data = results.get(0);
            assertEquals(1, data.aShares.size());
            assertEquals(1, data.aTotalSent);
            assertFalse(data.aIsPremium);
            assertEquals("Bob Ray", server.state().appShares.get(me.id).get(0).get("name").getAsString());
            assertTrue(server.state().outbox().contains(new BackendState.Outgoing("sms", "+16502530000",
                    "Ann invites you to share locations with the app.")));
        }
    }
}
