/*
 * Checks that a member's day of location history loads through HistoryLoader from a local test
 * backend, and that a day whose fetch failed is fetched again when asked. loadBobsDay builds the
 * shared setup, in which Ann owns a Family circle and Bob is a member with one recorded fix, and
 * returns the list the loader's listener received. assertBobsDay then expects exactly that one
 * point back. A third test checks the whole-day arithmetic of HistoryDates.
 */
package com.miritec.android.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.provider.Settings;

import com.miritec.android.history.map.HistoryDates;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.android.shared.utils.TimeFormatter;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** A member's location history for a day, as the history screen loads it from the backend. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Test
    public void todaysHistoryOfAMemberIsLoadedFromTheBackend() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            assertBobsDay(loadBobsDay(server, false));
        }
    }

    /** A day whose fetch failed (the phone was offline) is fetched again when the screen asks for it again. */
    @Test
    public void aDayThatFailedToLoadIsFetchedWhenAskedAgain() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            assertBobsDay(loadBobsDay(server, true));
        }
    }

    /** The history map counts whole calendar days: the last moment of yesterday is one day back, not today. */
    @Test
    public void theLastMomentOfYesterdayIsOneDayBack() {
        // One millisecond before the start of day 0, which the test's description takes as the
        // last moment of yesterday, must count as -1 days.
        assertEquals(-1, HistoryDates.daysUntil(TimeFormatter.startOfDayMillis(0) - 1));
    }

    /** Ann asks for Bob's day, first with the backend out of reach if offlineFirst, as the history screen does. */
    private static List<HistoryRecord> loadBobsDay(BackendStandIn server, boolean offlineFirst) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.flagOne = true;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        BackendState.Account ann = server.state().createAccount("Ann", "Lee", "ann@mail.example", "4155550100", "1", "secret1");
        BackendState.Account bob = server.state().createAccount("Bob", "Lee", "bob@mail.example", "4155550101", "1", "secret2");
        BackendState.Circle circle = server.state().createCircle(ann.id, "Family");
        // Bob joins without admin rights, so Ann, who created the circle, is asking for another
        // member's history.
        circle.addMember(bob.id, false);
        // A single fix at 37.5, -122.25 with accuracy 20 and battery 80; the assertions expect
        // exactly this point back.
        server.state().recordLocation(bob, 37.5, -122.25, 20f).battery = 80;
        SettingsProvider.setCredentials(app, ann.id, server.state().issueToken(ann.id), "Bearer");
        // Atomics let the polling loops read what the listener stored.
        AtomicReference<List<HistoryRecord>> loaded = new AtomicReference<>();
        AtomicInteger finished = new AtomicInteger();
        HistoryLoader loader = new HistoryLoader(app, new HistoryLoader.HistoryListener() {
            @Override public void onHistoryLoaded(List<HistoryRecord> list) { loaded.set(list); }
            @Override public void onLoadFinished() { finished.incrementAndGet(); }
        });

        if (offlineFirst) {
            // Starting a server and closing it at once gives a base URL where nothing listens, as
            // when the phone is offline.
            BackendStandIn gone = BackendStandIn.start();
            gone.close();
            SettingsProvider.setStrings(app, "pref_key_debug_api_url", gone.baseUrl());
            loader.loadDay(circle.id, bob.id, 0);
            // Polls for up to 250 rounds of 20 ms (about 5 s), idling the main looper so the
            // loader's callbacks run, until onLoadFinished has fired.
            for (int i = 0; i < 250 && finished.get() == 0; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            // The failed fetch must end the loading exactly once.
            assertEquals("the failed fetch ends the loading", 1, finished.get());
        }
        SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
        // Asks for the same circle, member and day 0 again, now with the live server; this request
        // must go out again rather than stop at the earlier failure.
        loader.loadDay(circle.id, bob.id, 0);
        // A null or empty list means the day has not arrived yet. If it never arrives, that null
        // or empty list is returned and assertBobsDay fails.
        for (int i = 0; i < 250 && (loaded.get() == null || loaded.get().isEmpty()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return loaded.get();
    }

    private static void assertBobsDay(List<HistoryRecord> loaded) {
        assertNotNull(loaded);
        assertEquals(1, loaded.size());
        // Latitude and longitude must match the recorded fix within 1e-6.
        assertEquals(37.5, loaded.get(0).getPoint().latitude, 1e-6);
        assertEquals(-122.25, loaded.get(0).getPoint().longitude, 1e-6);
    }
}
