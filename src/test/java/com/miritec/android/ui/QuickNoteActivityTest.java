/*
 * Robolectric test that signs Ann in against a BackendStandIn server with a circle of Ann and Bob,
 * taps a preset note and follows the started service intent into MessagingService by hand. signIn
 * starts a fresh server before each test and stop closes it after, so the server field stays live
 * for the test and for sentBy. The test then waits until the note appears in one of the circle's
 * server threads and the quick-note screen is finishing.
 */
package com.miritec.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;

import com.belroria.android.friendlocator.R;
import com.miritec.android.messaging.MessagingService;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Quick notes: a preset note tapped on the quick-note screen reaches the whole circle through MessagingService. */
@RunWith(RobolectricTestRunner.class)
public class QuickNoteActivityTest {

    /**
     * Owned by this test: started in signIn and closed in stop.
     */
    private BackendStandIn server;
    private Application app;
    private BackendState.Account ann;
    private BackendState.Account bob;
    private BackendState.Circle circle;

    @Before
    public void signIn() throws Exception {
        server = BackendStandIn.start();
        app = RuntimeEnvironment.getApplication();
        // Gives Settings.Secure a fixed ANDROID_ID before any app code reads it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        AppConfig.flagOne = true;
        SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
        ann = server.state().createAccount("Ann", "Lee", "ann@mail.example", "4155550100", "1", "secret1");
        bob = server.state().createAccount("Bob", "Lee", "bob@mail.example", "4155550101", "1", "secret2");
        circle = server.state().createCircle(ann.id, "Family");
        circle.addMember(bob.id, false);
        // A token issued for Ann, stored with type Bearer, makes Ann the signed-in sender.
        SettingsProvider.setCredentials(app, ann.id, server.state().issueToken(ann.id), "Bearer");
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void aPresetNoteReachesTheCircleAndTheScreenCloses() throws Exception {
        // Opens the quick-note screen for the circle, with null as the third argument.
        QuickNoteActivity screen = Robolectric.buildActivity(QuickNoteActivity.class,
                QuickNoteActivity.createIntent(app, circle.id, null)).setup().get();
        Button onMyWay = (Button) screen.findViewById(R.id.btn_quicknote2);
        // The second preset button must read On my way before it is tapped.
        assertEquals("On my way", onMyWay.getText().toString());
        KokoSession.tap(onMyWay);

        // Picks the first started service whose action ends with
        // .CustomIntent.ACTION_SEND_MESSAGE; orElseThrow fails the test if the tap started none.
        Intent send = shadowOf(app).getAllStartedServices().stream()
                .filter(started -> started.getAction() != null && started.getAction().endsWith(".CustomIntent.ACTION_SEND_MESSAGE"))
                .findFirst().orElseThrow();
        // Confirms the manifest routes that intent to MessagingService before the service is run
        // with it.
        ResolveInfo handler = app.getPackageManager().resolveService(send, 0);
        assertEquals(MessagingService.class.getName(), handler.serviceInfo.name);
        // Robolectric only records started services, so the service is created and given the
        // intent here.
        Robolectric.buildService(MessagingService.class, send).create().startCommand(0, 1);

        // Waits up to 200 times 25 ms, about 5 s, idling the main looper each round, until the
        // message is on the server and the screen is finishing.
        for (int i = 0; i < 200 && (sentBy(ann.id, "On my way") == null || !screen.isFinishing()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        BackendState.MessageThread thread = sentBy(ann.id, "On my way");
        // The thread holding Ann's note must include Bob, so the note reached the circle and not
        // only its sender.
        assertTrue(thread != null && thread.participants.contains(bob.id));
        // the service's completion broadcast closes the screen
        assertTrue(screen.isFinishing());
    }

    /** The backend thread holding a message with this sender and text, or null. */
    private BackendState.MessageThread sentBy(String senderId, String text) {
        // Walks the threads while holding the server state's monitor, so the walk does not overlap
        // changes made under that same monitor.
        synchronized (server.state()) {
            // Only this circle's threads are searched, and the first thread holding a matching
            // message is returned.
            for (BackendState.MessageThread thread : circle.threads) {
                for (BackendState.Message message : thread.messages) {
                    if (message.senderId.equals(senderId) && message.text.equals(text)) {
                        return thread;
                    }
                }
            }
            return null;
        }
    }
}
