/*
 * Runs the share-for-premium offer against a BackendStandIn. TwoContacts answers the app's contact
 * queries with fixed cursors: two name rows, one display name and one phone number. The test
 * writes Ann's account, circle and token straight into server state and app settings, then loads
 * her circles. It opens the offer, follows Select contacts into ShareRecommenderActivity, grants
 * the contacts permission, ticks Bob, and presses Invite (1). It then checks the local share
 * counts, the share the server recorded, and the SMS in the server's outbox.
 */
package com.miritec.android.first_user_experience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.provider.ContactsContract;
import android.view.View;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.ShareAppData;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.premium.ShareToPremiumActivity;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.safety.SafetyTestSupport;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Free premium by sharing: the offer's contact list and its Invite, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareForPremiumTest {

    /** The device's address book for the test: Bob Ray, with one mobile number, and Cy Lin. */
    public static class TwoContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // A query with a null projection is treated as the list's name query and gets both
            // contacts' lookup keys and their given and family names.
            if (projection == null) {
                // the contact list's name rows
                MatrixCursor names = new MatrixCursor(new String[]{ContactsContract.Data.LOOKUP_KEY,
                        ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME});
                names.addRow(new Object[]{"bob-lookup-key", "Bob", "Ray"});
                names.addRow(new Object[]{"cy-lookup-key", "Cy", "Lin"});
                return names;
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            // Any lookup-URI query whose first projected column is DISPLAY_NAME gets "Bob Ray",
            // whatever the lookup key is, Cy's included.
            if (uri.toString().startsWith(ContactsContract.Contacts.CONTENT_LOOKUP_URI.toString())
                    && ContactsContract.Contacts.DISPLAY_NAME.equals(projection[0])) {
                cursor.addRow(new Object[]{"Bob Ray"});
            } else if (selectionArgs != null
                    && ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(selectionArgs[0])) {
                // Every phone query gets this same number for any contact. Because addRow needs
                // one value per column, such a query must project exactly one column or
                // MatrixCursor throws an IllegalArgumentException.
                cursor.addRow(new Object[]{"+1 650-253-0000"});
            }
            // Any other query gets an empty cursor with the requested columns.
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts store nothing and return null.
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
    public void invitingATickedContactSendsTheInviteAndCountsItWithoutGrantingPremium() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            Application app = RuntimeEnvironment.getApplication();
            AppConfig.flagOne = true;
            // Points the app's API at the server's base URL through the debug URL setting.
            SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
            // Ann, her Family circle and her token are created directly in server state, and the
            // token is stored with type "Bearer" as the app's credentials, instead of going
            // through a sign-in.
            BackendState.Account me = server.state().createAccount("Ann", "Lee", "ann@mail.example", "4155550100", "1", "secret1");
            BackendState.Circle circle = server.state().createCircle(me.id, "Family");
            SettingsProvider.setCredentials(app, me.id, server.state().issueToken(me.id), "Bearer");
            // Gives the device a fixed ANDROID_ID in secure settings.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
            UserManager.getInstance(app).setUser(User.fromJson(new JSONObject().put("id", me.id).put("firstName", "Ann")
                    .put("lastName", "Lee").put("email", "ann@mail.example")));
            // Circles are fetched in the background, so the test polls before making the circle
            // active.
            Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);
            SafetyTestSupport.await(() -> CirclesManager.getInstance(app).getCircle(circle.id) != null);
            CirclesManager.getInstance(app).setActiveCircleById(circle.id);
            // The provider is registered before the offer opens, so every contact query the picker
            // makes reaches TwoContacts.
            Robolectric.setupContentProvider(TwoContacts.class, ContactsContract.AUTHORITY);

            // the offer's Select contacts opens the contact list, which asks for the contacts; once they are allowed, a
            // finger ticks Bob and presses Invite (1)
            ShareToPremiumActivity offer = Robolectric.buildActivity(ShareToPremiumActivity.class).setup().get();
            KokoSession.touch(offer.getWindow().getDecorView(), offer.findViewById(R.id.select_contacts));
            // The picker is built from the intent the offer started for a result, so it gets that
            // intent's extras.
            ActivityController<ShareRecommenderActivity> opened = Robolectric.buildActivity(ShareRecommenderActivity.class,
                    shadowOf(offer).getNextStartedActivityForResult().intent).setup();
            ShareRecommenderActivity picker = opened.get();
            // The picker asks for the permission during setup; the test grants it and then
            // delivers the answer by hand, using that request's own code and permission list.
            ShadowActivity.PermissionsRequest ask = shadowOf(picker).getLastRequestedPermission();
            shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
            picker.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            // After the grant, the picker is cycled through pause and resume.
            opened.pause().resume();
            View screen = picker.getWindow().getDecorView();
            // The test polls until Bob's row carries his name, because the rows fill in only after
            // the contacts load.
            SafetyTestSupport.await(() -> KokoSession.labelled(screen, "Bob Ray") != null);
            KokoSession.touch(screen, KokoSession.labelled(screen, "Bob Ray"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a list clicks its row once the press has shown
            // The label is the button_invite_x string with 1, so this view exists only once
            // exactly one contact is ticked.
            View invite = KokoSession.labelled(screen, picker.getString(R.string.button_invite_x, 1));
            assertNotNull("Bob is not ticked", invite);
            // A height above 0 means the button was laid out with room to be pressed, not just
            // present in the hierarchy.
            assertTrue("Invite (1) has no room on screen", invite.getHeight() > 0);
            KokoSession.touch(screen, invite);
            // The test waits for the picker to finish after Invite before it checks any results.
            SafetyTestSupport.await(picker::isFinishing);

            // Locally there is one share and one sent invite, and sending a single invite does not
            // set aIsPremium.
            ShareAppData data = UserManager.getInstance(app).getSharedWithData();
            assertEquals(1, data.aShares.size());
            assertEquals(1, data.aTotalSent);
            assertFalse(data.aIsPremium);
            // The server records the share under the name taken from the lookup query, "Bob Ray".
            assertEquals("Bob Ray", server.state().appShares.get(me.id).get(0).get("name").getAsString());
            // The invite goes out as an SMS to +16502530000, which is "+1 650-253-0000" with the
            // spaces and dash removed, and carries Ann's first name in its text.
            assertTrue(server.state().outbox().contains(new BackendState.Outgoing("sms", "+16502530000",
                    "Ann invites you to share locations with the app.")));
        }
    }
}
