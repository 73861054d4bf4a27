/*
 * Checks that the live stats section reports a drive count and a crash count from the backend
 * started by BackendStandIn.start(). Ann gets two trips, only the second carrying a CRASH event,
 * and the safetyCrashStats flag is switched on and confirmed before the app launches. The
 * interactor is then built from the app's own graph and started. Each of its cells is bound into a
 * real view holder, and the title and message text of every cell are collected in order and
 * compared with the expected pair.
 */
package com.miritec.koko.safety.crash_detection.live_stats;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.LayoutInflater;

import com.belroria.android.friendlocator.R;
import com.google.gson.JsonObject;
import com.miritec.android.core.models.gson.Features;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.safety.SafetyTestSupport;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Crash detection status: the live stats section shows the drives protected and crashes detected from the backend. */
@RunWith(RobolectricTestRunner.class)
public class LiveStatsTest {

    @Test
    public void liveStatsShowTheGlobalDriveAndCrashCounts() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            Application app = RuntimeEnvironment.getApplication();
            // Epoch seconds, so the trips are placed relative to now: the first runs from 7200 to
            // 6000 seconds ago, the second from 3600 to 3000 seconds ago.
            long now = System.currentTimeMillis() / 1000;
            server.state().createTrip(ann, now - 7200, now - 6000, 37.77, -122.41, 37.80, -122.27);
            // The returned trip is kept so a crash event can be attached to it alone, which is why
            // the expected crash count is 1 against 2 trips.
            BackendState.Trip crashed = server.state().createTrip(ann, now - 3600, now - 3000, 37.77, -122.41, 37.78, -122.40);
            JsonObject crash = new JsonObject();
            crash.addProperty("eventType", "CRASH");
            crashed.events.add(crash);
            server.state().setFeatureFlag("safetyCrashStats", null, 1);
            Features.update(app, true);
            // Polls until the refreshed flags report the feature on, so launch and the interactor
            // never run against the old flag state.
            SafetyTestSupport.await(() -> Features.isEnabledForAnyCircle(app, "safetyCrashStats"));
            SafetyTestSupport.launch();

            LiveStatsInteractor interactor = new LiveStatsInjector((AppComponent) app).getPresenter().getInteractor2();
            interactor.onStart();
            // Loading is asynchronous, so onStart alone leaves the item list empty for a while.
            SafetyTestSupport.await(() -> !interactor.getItems().isEmpty());

            List<String> shown = new ArrayList<>();
            // The empty adapter exists only because newHolder and bindViewHolder take one.
            FlexibleAdapter adapter = new FlexibleAdapter<>(new ArrayList<>());
            for (ViewHolderModel<LiveStatsCell> model : interactor.getItems()) {
                LiveStatsCell cell = model.getItem();
                LiveStatsCell.LiveStatsCellHolder holder = cell.newHolder(
                        LayoutInflater.from(app).inflate(cell.getLayoutRes(), null), adapter);
                // Every cell is bound at position 0 with an empty payload list, since the holders
                // are never placed in a list.
                cell.bindViewHolder(adapter, holder, 0, new ArrayList<>());
                // Runs any work posted to the main looper so text set after binding is in the
                // views before it is read.
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                // Joins title and message with a space, e.g. "2" and the trips string become "2
                // <trips_protected_last>".
                shown.add(holder.title.getText() + " " + holder.msg.getText());
            }
            assertEquals("[2 " + app.getString(R.string.trips_protected_last) + ", 1 "
                    + app.getString(R.string.crashes_detected_last) + "]", shown.toString());
        }
    }
}
