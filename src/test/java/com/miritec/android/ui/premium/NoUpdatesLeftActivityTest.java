/*
 * Checks that the no-updates-left screen quotes a monthly price and that its try-free button
 * starts the premium checkout. The test runs against a BackendStandIn started locally. It signs
 * in, then runs the all-circles fetch in UpdateService so that CirclesManager gets an active
 * circle. Only after that does it build the screen, so an active circle already exists when the
 * screen is set up.
 */
package com.miritec.android.ui.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.premium.ui.PremiumAppboyActivity;
import com.miritec.backend.BackendStandIn;
import com.miritec.koko.safety.SafetyTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older no-updates-left screen quotes the active circle's monthly price and its Try free opens the premium checkout. */
@RunWith(RobolectricTestRunner.class)
public class NoUpdatesLeftActivityTest {

    @Test
    public void theScreenQuotesTheMonthlyPriceAndTryFreeOpensTheCheckout() throws Exception {
        // Try-with-resources closes the server even when an assertion fails.
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);
            Application app = RuntimeEnvironment.getApplication();
            // The app has fetched the circles; Ann's Family is the active one.
            Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);
            // The service command returns before the fetch has filled in CirclesManager, so the
            // test waits until an active circle is reported.
            SafetyTestSupport.await(() -> CirclesManager.getInstance(app).getActiveCircle() != null);

            NoUpdatesLeftActivity screen = Robolectric.buildActivity(NoUpdatesLeftActivity.class).setup().get();
            String copy = ((TextView) screen.findViewById(R.id.copy3)).getText().toString();
            // The text itself is the assertion message, so a failure shows what the screen did
            // quote instead of 4.99.
            assertTrue(copy, copy.contains("4.99"));
            screen.findViewById(R.id.try_free).performClick();
            // Robolectric records started activities instead of launching them, and the next one
            // recorded must be the premium checkout class.
            assertEquals(PremiumAppboyActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
