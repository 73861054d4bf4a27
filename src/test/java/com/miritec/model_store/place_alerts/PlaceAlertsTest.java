/*
 * Signs a user into a local test backend and checks that place alert updates sent through the
 * remote store reach that backend's state, or fail when the place is unknown. Before each test the
 * backend starts, and the device id, debug flags, API URL and bearer credentials are written. A
 * two-member circle is created, and the store is built last, on an API client made after those
 * settings exist. Each test closes the server afterwards, so no backend state carries over.
 */
package com.miritec.model_store.place_alerts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.Settings;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.model_store.base.localstore.PlaceAlertEntity;
import com.miritec.model_store.base.localstore.PlaceType;
import com.miritec.model_store.base.remotestore.RemoteApiClient;
import com.miritec.model_store.base.results.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Arrival and departure alerts per place and member, sent through the remote store the logged-in scope builds. */
@RunWith(RobolectricTestRunner.class)
public class PlaceAlertsTest {

    /**
     * The server and the accounts, circle and store it backs are all rebuilt before every test, so
     * tests share nothing.
     */
    private BackendStandIn server;
    private BackendState.Account user;
    private BackendState.Account other;
    private BackendState.Circle circle;
    private PlaceAlertRemoteStore store;

    @Before
    public void signIn() throws Exception {
        server = BackendStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // Chained assignment: all four flags end up true.
        AppConfig.flagOne = AppConfig.isDebug = AppConfig.debug = AppConfig.debugBuild = true;
        SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
        user = server.state().createAccount("Ann", "Lee", "ann@mail.example", "4155550100", "1", "secret1");
        other = server.state().createAccount("Bob", "Lee", "bob@mail.example", "4155550101", "1", "secret2");
        circle = server.state().createCircle(user.id, "Family");
        circle.addMember(other.id, false);
        // The session belongs to the circle's creator, using a token the test server issued for
        // that account, sent with the Bearer scheme.
        SettingsProvider.setCredentials(app, user.id, server.state().issueToken(user.id), "Bearer");
        // Built after the API URL and credentials are written, so the client is made once those
        // settings are in place.
        store = new PlaceAlertRemoteStore(new RemoteApiClient(app, true).getApi(), EventBus.getInstance());
    }

    @After
    public void stop() {
        // Closing after each test frees the server that signIn started, so the next test starts
        // its own.
        server.close();
    }

    @Test
    public void anArrivalAlertForAMemberIsStoredByTheBackend() {
        BackendState.Place school = server.state().createPlace(circle, user.id, "School", 37.78, -122.40, 150f);
        PlaceAlertEntity alert = new PlaceAlertEntity(new PlaceAlertId(circle.id, school.id, other.id), "School",
                PlaceType.OTHER, true, false);

        // blockingFirst waits for the first Result the update emits, so the backend request has
        // finished by the next line.
        Result<PlaceAlertEntity> result = store.update(alert).blockingFirst();

        assertEquals(Result.State.SUCCESS, result.getState());
        // The backend keeps alerts on the signed-in member's record, keyed as place id, slash,
        // member id, with a pair in constructor order: here arrival on, departure off.
        assertArrayEquals(new boolean[]{true, false}, circle.members.get(user.id).placeAlerts.get(school.id + "/" + other.id));
    }

    @Test
    public void anAlertForAPlaceTheCircleLacksFails() {
        PlaceAlertEntity alert = new PlaceAlertEntity(new PlaceAlertId(circle.id, "no-such-place", other.id), "Gone",
                PlaceType.OTHER, true, true);

        // The place id was never created in the circle, so the backend rejects it and the store
        // emits an ERROR result rather than throwing.
        assertEquals(Result.State.ERROR, store.update(alert).blockingFirst().getState());
    }
}
