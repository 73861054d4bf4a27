package com.miritec.android.map.profile_v2.detail_2_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** One drive in detail: the drive is loaded from the backend and the driver tags it as a ride as passenger. */
@RunWith(RobolectricTestRunner.class)
public class TripTagTest {

    @Test
    public void taggingADriveAsPassengerIsStoredByTheBackend() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            Application app = RuntimeEnvironment.getApplication();
            AppConfig.flagOne = true;
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
            SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
            BackendState.Account ann = server.state().createAccount("Ann", "Lee", "ann@mail.example", "4155550100", "1", "secret1");
            BackendState.Circle circle = server.state().createCircle(ann.id, "Family");
            BackendState.Trip drive = server.state().createTrip(ann, 1_700_000_000L, 1_700_000_900L, 37.5, -122.25, 37.6, -122.3);
            SettingsProvider.setCredentials(app, ann.id, server.state().issueToken(ann.id), "Bearer");
            FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            TransitDetailViewModel trip = new TransitDetailViewModel(ann.id, circle.id, drive.id, false);
            trip.fetchMapDetails(screen, Life360Platform.getInterface(app)).blockingFirst();

            TestObserver<TagUpdateResult> tagged = trip.updateUserTagMode(app, Life360Platform.getInterface(app), 1).test();
            for (int i = 0; i < 250 && tagged.valueCount() == 0 && tagged.errorCount() == 0; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }

            tagged.assertNoErrors();
            assertTrue(tagged.values().get(0).success);
            assertEquals(1, drive.userTag);
        }
    }
}
