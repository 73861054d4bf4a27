/*
 * Checks the Safety dashboard's crime cell against a BackendStandIn server. The test signs in,
 * records one location for the member and turns on the crime report flag. It waits until Features
 * reports that flag, then launches the root activity. It builds the dashboard directly through
 * SafetyDashboardBuilder, attaches it to the root's window and polls until the crime cell reads 5.
 */
package com.miritec.koko.safety_dashboard;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.miritec.android.core.models.gson.Features;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;
import com.miritec.safety.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Crimes near members: the dashboard's crime cell counts the backend's crimes of the last 30 days around the member. */
@RunWith(RobolectricTestRunner.class)
public class CrimeCountTest {

    @Test
    public void crimeCellCountsRecentCrimesWithinHalfAMileOfTheMember() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            // The stand-in's crimes around here: five within half a mile in the last 30 days, one farther, one older.
            server.state().recordLocation(ann, 37.7749, -122.4194, 10);
            // The flag is set with a null second argument and a value of 1. Features.update then
            // refetches flags, and the await blocks until isEnabledForAnyCircle sees the flag, so
            // the dashboard is only built once the refreshed flags are in place.
            server.state().setFeatureFlag("kokoCrimeOffenderReports", null, 1);
            Features.update(RuntimeEnvironment.getApplication(), true);
            SafetyTestSupport.await(() -> Features.isEnabledForAnyCircle(RuntimeEnvironment.getApplication(), "kokoCrimeOffenderReports"));
            RootActivity root = SafetyTestSupport.launch();

            View dashboard = new SafetyDashboardBuilder((AppComponent) RuntimeEnvironment.getApplication()).createView(root).getView();
            // Adding the view to the window attaches it, so it can be laid out and its cells
            // filled while the poll below looks the count up by id.
            root.getWindowManager().addView(dashboard, new WindowManager.LayoutParams());
            SafetyTestSupport.await(() -> {
                TextView count = dashboard.findViewById(R.id.crimeWidgetIncidents);
                return count != null && "5".contentEquals(count.getText());
            });

            // Reading the cell again after the await makes a failed assertion print the actual
            // text, or null when no view has that id.
            TextView count = dashboard.findViewById(R.id.crimeWidgetIncidents);
            assertEquals("5", count == null ? null : count.getText().toString());
        }
    }
}
