/*
 * Drives the app's Safety tab under Robolectric against a BackendStandIn server. Each test signs
 * in, seeds circles, contacts, members, locations, tiers or flags in the server state, and
 * launches the root activity. It then taps, waits and asserts on the view tree through the
 * KokoSession and SafetyTestSupport helpers. The crash detection tests reach their screen through
 * the crashDetection helpers, which open the Safety tab, tap the crash detection cell and wait for
 * a laid-out view with a given id on the top controller. The help-alert test swaps RxJava's
 * computation scheduler for a TestScheduler, and the @After method resets RxJavaPlugins so later
 * tests get the default schedulers back.
 */
package com.miritec.koko.safety_dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.miritec.android.core.models.gson.Features;
import com.miritec.koko.KokoSession;
import com.miritec.koko.safety.CrashDetectionConditionsDialog;
import com.miritec.koko.safety.crash_detection.CrashDetectionListView;
import com.miritec.koko.safety.crash_detection.CrashDetectionPremiumCardsView;
import com.miritec.koko.settings.premium_benefits.premium_pre_purchase.PremiumPrePurchaseController;
import com.miritec.koko.webview.WebViewController;
import com.miritec.koko.safety_dashboard.ui.SafetyDashboardFeedViewBottom;
import com.miritec.koko.safety_dashboard.ui.SafetyDashboardFeedViewTop;
import com.miritec.koko.safety_dashboard.ui.SafetyDashboardTooltipView;
import com.miritec.koko.safety.crime_offender_report.CrimeOffenderReportController;
import com.miritec.safety.dashboard.ui.CrashDetectionWidget;
import com.miritec.safety.dashboard.ui.CrimeWidget;
import com.miritec.safety.dashboard.ui.HelpAlertWidget;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Safety tab dashboard: the screen built by the app's graph shows the circle and its accepted emergency contacts. */
@RunWith(RobolectricTestRunner.class)
public class SafetyDashboardTest {

    /**
     * Collects the text of every TextView under the view into the list, depth first in child
     * order. Leaf views that are not TextViews add nothing.
     */
    private static void texts(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    @Test
    public void dashboardShowsTheCircleAndItsAcceptedEmergencyContacts() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            BackendState.Circle family = server.state().circles().get(0);
            // Only the first contact is marked accepted and the second stays as created, so the
            // expected "1" among the dashboard's texts counts just the accepted contact.
            server.state().addEmergencyContact(family, ann.id, "Bob", "4155550199").accepted = 1;
            server.state().addEmergencyContact(family, ann.id, "Cy", "4155550198");
            server.state().setFeatureFlag("kokoEmergencyContacts", null, 1);
            Features.update(RuntimeEnvironment.getApplication(), true);
            SafetyTestSupport.await(() -> Features.isEnabledForAnyCircle(RuntimeEnvironment.getApplication(), "kokoEmergencyContacts"));
            RootActivity root = SafetyTestSupport.launch();

            View dashboard = new SafetyDashboardBuilder((AppComponent) RuntimeEnvironment.getApplication()).createView(root).getView();
            root.getWindowManager().addView(dashboard, new WindowManager.LayoutParams());
            List<String> shown = new ArrayList<>();
            // Each poll clears and refills the list, so it holds the current tree's texts rather
            // than an accumulation, and the assertion's message prints the last snapshot.
            SafetyTestSupport.await(() -> {
                shown.clear();
                texts(dashboard, shown);
                return shown.contains("Family") && shown.contains("1");
            });

            assertTrue(shown.toString(), shown.contains("Family") && shown.contains("1"));
        }
    }

    /** Taps the Safety tab's crash detection cell and returns the crash detection screen once its list is laid out. */
    private static View crashDetection(RootActivity root) {
        // Defaults to waiting for the Start free trial button, the view the tests for circles
        // without Driver Protect expect on this screen.
        return crashDetection(root, com.miritec.koko.R.id.btn_start_trial);
    }

    /** The crash detection screen, once the list's first view with the given id is laid out. */
    private static View crashDetection(RootActivity root, int shown) {
        ((View) KokoSession.labelled(root.getWindow().getDecorView(), "Safety").getParent()).performClick();
        View decor = root.getWindow().getDecorView();
        // Waits until the crash detection cell exists and is laid out, since the overlap check and
        // the tap below need its real bounds.
        SafetyTestSupport.await(() -> KokoSession.find(decor, CrashDetectionWidget.class) != null
                && KokoSession.find(decor, CrashDetectionWidget.class).isLaidOut());
        View cell = KokoSession.find(decor, CrashDetectionWidget.class);
        // A finger aiming at the cell does not land on the upper panel's cells.
        assertFalse(KokoSession.overlap(cell, KokoSession.find(decor, SafetyDashboardFeedViewTop.class)));

        // The screen is read from the root's top controller. The wait needs it attached and the
        // requested view to have a nonzero width, so callers get a screen whose children already
        // have bounds to tap or measure.
        KokoSession.tap(cell);
        SafetyTestSupport.await(() -> KokoSession.top(root).getView() instanceof CrashDetectionListView
                && KokoSession.top(root).getView().isAttachedToWindow()
                && KokoSession.top(root).getView().findViewById(shown) != null
                && KokoSession.top(root).getView().findViewById(shown).getWidth() > 0);
        return KokoSession.top(root).getView();
    }

    @Test
    public void crashDetectionCellOpensTheCrashDetectionScreen() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);
            RootActivity root = KokoSession.launch();
            View screen = crashDetection(root);

            assertTrue(KokoSession.texts(root.getWindow().getDecorView()).toString(),
                    KokoSession.labelled(screen, root.getString(com.miritec.koko.R.string.crash_detection_title)) != null);
            // The carousel's first card and the list lie below the toolbar, whose back arrow nothing covers.
            View toolbar = screen.findViewById(com.miritec.koko.R.id.view_toolbar);
            // isShown is true only when the label and all its ancestors are visible and attached,
            // so the first card's title must actually be on screen.
            assertTrue(KokoSession.labelled(screen, root.getString(com.miritec.koko.R.string.cd_card_title_1)).isShown());
            assertFalse(KokoSession.overlap(screen.findViewById(com.miritec.koko.R.id.crime_detection_carousel_view), toolbar));
            assertFalse(KokoSession.overlap(screen.findViewById(com.miritec.koko.R.id.recycler_view), toolbar));
        }
    }

    /**
     * Ann's Driver Protect circle: a live stat's count and words lie apart on the stat's coloured card, and Bob's row
     * shows his photo, name, status and its icon side by side; a finger on his status (off) opens its help page.
     */
    @Test
    public void crashDetectionStatsAndMemberStatusesCanBeRead() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);
            // addMember returns the new member's server record. Setting its drive analysis status
            // to OFF is what the row's status text shows and what the touch below opens help for.
            KokoSession.addMember(server, "Bob").driveAnalysisStatus = "OFF";
            // The tier is set in the server state before launch, so the app loads the circle with
            // it.
            server.state().circles().get(0).skuTier = "2"; // Driver Protect
            KokoSession.flags(server, "safetyCrashStats");
            RootActivity root = KokoSession.launch();
            // Waits for the stats text instead of the default trial button, since this circle has
            // the Driver Protect tier.
            View screen = crashDetection(root, com.miritec.koko.R.id.cd_stats_text);
            // The member list can fill after the stats, so the test waits separately until the
            // member's full name is shown.
            SafetyTestSupport.await(() -> KokoSession.labelled(screen, "Bob Lee") != null);

            View words = KokoSession.labelled(screen, root.getString(com.miritec.koko.R.string.crashes_detected_last));
            // The words' direct parent must be the card with id container; a label nested one
            // level deeper would fail this equality.
            View card = (View) words.getParent();
            assertEquals("the words lie on the stat's coloured card", com.miritec.koko.R.id.container, card.getId());
            assertFalse(KokoSession.overlap(words, card.findViewById(com.miritec.koko.R.id.cd_stats_title)));
            View row = KokoSession.labelled(screen, "Bob Lee");
            // Climbs from the name label to the RecyclerView's direct child, which is the whole
            // row. If no RecyclerView lies above the label, the climb passes the decor view and
            // the cast to View fails.
            while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
                row = (View) row.getParent();
            }
            View[] parts = {row.findViewById(com.miritec.koko.R.id.image), row.findViewById(com.miritec.koko.R.id.name),
                    row.findViewById(com.miritec.koko.R.id.status), row.findViewById(com.miritec.koko.R.id.status_icon)};
            // Each pair is checked once with i < j, so four parts give six checks, for example "0
            // over 1" for photo against name and "2 over 3" for status against its icon.
            for (int i = 0; i < parts.length; i++) {
                for (int j = i + 1; j < parts.length; j++) {
                    assertFalse(i + " over " + j, KokoSession.overlap(parts[i], parts[j]));
                }
            }
            // The rectangle covers the whole row, and immediate = true scrolls without animation,
            // so the row is fully in view before the touch.
            row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true); // below the carousel
            // parts[2] is the status text, the element whose touch should open the help page.
            KokoSession.touch(screen, parts[2]);
            SafetyTestSupport.await(() -> KokoSession.top(root) instanceof WebViewController);

            assertTrue(String.valueOf(KokoSession.top(root)), KokoSession.top(root) instanceof WebViewController);
        }
    }

    /** A card of the crash detection carousel, shown to a circle without Driver Protect, opens the premium benefits from its unlock text. */
    @Test
    public void crashDetectionCarouselUnlockOpensThePremiumBenefits() throws Exception {
        assertOpensThePremiumBenefits(com.miritec.koko.R.id.lock_text);
    }

    /** On the crash detection screen of a circle without Driver Protect, Start free trial opens the premium benefits. */
    @Test
    public void crashDetectionStartTrialOpensThePremiumBenefits() throws Exception {
        assertOpensThePremiumBenefits(com.miritec.koko.R.id.btn_start_trial);
    }

    /** Ann taps the crash detection screen's control; the premium benefits open. */
    private static void assertOpensThePremiumBenefits(int control) throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);
            RootActivity root = KokoSession.launch();
            // The screen comes from crashDetection's default wait for the trial button, and the
            // given control is then looked up on that same screen.
            KokoSession.tap(crashDetection(root).findViewById(control));
            SafetyTestSupport.await(() -> KokoSession.top(root) instanceof PremiumPrePurchaseController);

            assertTrue(String.valueOf(KokoSession.top(root)), KokoSession.top(root) instanceof PremiumPrePurchaseController);
        }
    }

    /** The user story's Read more opens its page on a web screen. */
    @Test
    public void crashDetectionUserStoryReadMoreOpensItsPage() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);
            RootActivity root = KokoSession.launch();
            // The Read more button may not be measured yet when the screen returns, so the test
            // waits for a nonzero width before tapping.
            View story = crashDetection(root).findViewById(com.miritec.koko.R.id.read_more_btn);
            SafetyTestSupport.await(() -> story.getWidth() > 0);
            KokoSession.tap(story);
            SafetyTestSupport.await(() -> KokoSession.top(root) instanceof WebViewController);

            assertTrue(String.valueOf(KokoSession.top(root)), KokoSession.top(root) instanceof WebViewController);
        }
    }

    /** The trial cell's conditions open crash detection's conditions over the screen, and their Close closes them. */
    @Test
    public void crashDetectionConditionsOpenAndClose() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);
            RootActivity root = KokoSession.launch();
            View decor = root.getWindow().getDecorView();
            KokoSession.tap(crashDetection(root).findViewById(com.miritec.koko.R.id.text_cd_conditions));
            // The conditions dialog is looked up in the activity's decor view, not in the screen.
            // The wait also needs its close button measured so the later tap has bounds to hit.
            SafetyTestSupport.await(() -> KokoSession.find(decor, CrashDetectionConditionsDialog.class) != null
                    && KokoSession.find(decor, CrashDetectionConditionsDialog.class).findViewById(com.miritec.koko.R.id.close_btn).getWidth() > 0);
            View conditions = KokoSession.find(decor, CrashDetectionConditionsDialog.class);
            assertTrue(KokoSession.texts(conditions).toString(),
                    KokoSession.labelled(conditions, root.getString(com.miritec.koko.R.string.cd_conditions_title_4)) != null);

            KokoSession.tap(conditions.findViewById(com.miritec.koko.R.id.close_btn));
            // The dialog counts as closed once it is no longer found anywhere in the decor view.
            SafetyTestSupport.await(() -> KokoSession.find(decor, CrashDetectionConditionsDialog.class) == null);

            assertNull(KokoSession.find(decor, CrashDetectionConditionsDialog.class));
        }
    }

    /** With the education tooltip up, the lower panel's last cell (crime, beside emergency contacts) is scrolled to whole and opens the crime report. */
    @Test
    public void theLowestCellIsScrolledToAndOpensTheCrimeReport() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            // The location is recorded for the account signIn returns, before launch, so the crime
            // cell has a place to report on.
            server.state().recordLocation(SafetyTestSupport.signIn(server), 37.7749, -122.4194, 10);
            // safetyEducation brings up the education tooltip alongside the emergency contacts and
            // crime cells, which is the layout whose lowest cell must still be reachable.
            KokoSession.flags(server, "safetyEducation", "kokoEmergencyContacts", "kokoCrimeOffenderReports");
            RootActivity root = KokoSession.launch();
            ((View) KokoSession.labelled(root.getWindow().getDecorView(), "Safety").getParent()).performClick();
            View decor = root.getWindow().getDecorView();
            SafetyTestSupport.await(() -> KokoSession.find(decor, CrimeWidget.class) != null && KokoSession.find(decor, CrimeWidget.class).isLaidOut());
            View cell = KokoSession.find(decor, CrimeWidget.class);

            // Asks the scrolling parents to bring the whole cell into view at once, without
            // animation.
            cell.requestRectangleOnScreen(new Rect(0, 0, cell.getWidth(), cell.getHeight()), true);
            // Gives the scroll and the next layout pass time before the cell's visible part is
            // measured.
            KokoSession.idle(300);
            Rect shown = new Rect();
            // getGlobalVisibleRect is false when nothing of the cell shows. Equal sizes mean
            // nothing is clipped: a 300×200 cell cut by 20 px at the bottom would show 300×180 and
            // fail.
            assertTrue(shown.toString(), cell.getGlobalVisibleRect(shown) && shown.width() == cell.getWidth() && shown.height() == cell.getHeight());
            KokoSession.tap(cell);
            SafetyTestSupport.await(() -> KokoSession.top(root) instanceof CrimeOffenderReportController);

            assertTrue(KokoSession.top(root) instanceof CrimeOffenderReportController);
        }
    }

    /** The education tooltip: a finger on Not now moves on to the help alert's tip, whose Got it closes the tooltip. */
    @Test
    public void tooltipNotNowShowsTheNextTipAndGotItClosesIt() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);
            KokoSession.flags(server, "safetyEducation");
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
            RootActivity root = KokoSession.launch();
            ((View) KokoSession.labelled(root.getWindow().getDecorView(), "Safety").getParent()).performClick();
            View decor = root.getWindow().getDecorView();
            SafetyTestSupport.await(() -> KokoSession.find(decor, SafetyDashboardTooltipView.class) != null
                    && KokoSession.find(decor, SafetyDashboardTooltipView.class).isShown());
            // The tooltip view is captured once and reused, so later checks read the same
            // instance's texts and visibility.
            View tip = KokoSession.find(decor, SafetyDashboardTooltipView.class);
            // The root's loading spinner, up while the stand-in map never gets ready, hides itself after 10 s.
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

            View notNow = tip.findViewById(com.miritec.koko.R.id.tv_maybe_later);
            // The touch is dispatched through the decor view rather than by clicking the view
            // directly, so anything lying over Not now would receive it instead.
            KokoSession.touch(decor, notNow);
            String next = root.getString(com.miritec.koko.R.string.tap_this_button_if_you_ever_feel_unsafe);
            // Waits with a 2000 limit for the help alert's tip text to appear inside the same
            // tooltip.
            SafetyTestSupport.await(() -> KokoSession.labelled(tip, next) != null, 2000);
            assertTrue(KokoSession.texts(decor).toString(), KokoSession.labelled(tip, next) != null);
            KokoSession.tap(tip.findViewById(com.miritec.koko.R.id.btn_got_it));
            SafetyTestSupport.await(() -> !tip.isShown());

            assertFalse(KokoSession.texts(tip).toString(), tip.isShown());
        }
    }

    @After
    public void resetRx() {
        // Runs after every test in the class and clears the computation scheduler handler that the
        // help-alert test installs.
        RxJavaPlugins.reset();
    }

    /** Ann presses the Safety tab's help-alert cell: when the caller's ten-second countdown runs out, the alert reaches her circle and the dashboard says so. */
    @Test
    public void helpAlertCellSendsTheAlertWhenTheCountdownEnds() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);
            RootActivity root = KokoSession.launch();
            ((View) KokoSession.labelled(root.getWindow().getDecorView(), "Safety").getParent()).performClick();
            SafetyTestSupport.await(() -> KokoSession.find(root.getWindow().getDecorView(), HelpAlertWidget.class) != null
                    && KokoSession.find(root.getWindow().getDecorView(), HelpAlertWidget.class).isLaidOut());
            // The TestScheduler is installed only after the widget is laid out, so loading up to
            // this point runs on the real schedulers. Work scheduled on the computation scheduler
            // from here on waits for the test to move the clock.
            TestScheduler clock = new TestScheduler();
            RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);

            View cell = KokoSession.find(root.getWindow().getDecorView(), HelpAlertWidget.class);
            // A finger aiming at the cell does not land on the lower panel's cells.
            assertFalse(KokoSession.overlap(cell, KokoSession.find(root.getWindow().getDecorView(), SafetyDashboardFeedViewBottom.class)));
            KokoSession.tap(cell);
            // Idling first lets work started by the tap schedule itself before the clock jumps.
            // TestScheduler runs only tasks due by its new time, and a delay scheduled after the
            // jump would fall ten seconds later still.
            KokoSession.idle(500);
            clock.advanceTimeBy(10, TimeUnit.SECONDS);
            SafetyTestSupport.await(() -> !server.state().alerts().isEmpty());

            // Exactly one alert must reach the server, of type "help", for the first circle.
            assertEquals(1, server.state().alerts().size());
            assertEquals("help", server.state().alerts().get(0).type());
            assertEquals(server.state().circles().get(0).id, server.state().alerts().get(0).circleId());
            String sent = root.getString(com.miritec.koko.R.string.help_alert_sent);
            SafetyTestSupport.await(() -> KokoSession.labelled(root.getWindow().getDecorView(), sent) != null);
            assertTrue(KokoSession.texts(root.getWindow().getDecorView()).toString(),
                    KokoSession.labelled(root.getWindow().getDecorView(), sent) != null);
        }
    }

    /** In a Driver Protect circle the crash detection carousel's first card shows its art, title and words in full. */
    @Test
    public void crashDetectionPremiumCarouselShowsItsCards() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);
            server.state().circles().get(0).skuTier = "2"; // Driver Protect
            RootActivity root = KokoSession.launch();
            // Waits for the view pager rather than the trial button, since this circle has the
            // Driver Protect tier.
            View screen = crashDetection(root, com.miritec.koko.R.id.ec_view_pager);
            String title = root.getString(com.miritec.koko.R.string.cd_card_title_1);
            // The carousel fills after the screen appears, so the test waits until the first
            // card's title is laid out.
            SafetyTestSupport.await(() -> KokoSession.find(screen, CrashDetectionPremiumCardsView.class) != null
                    && KokoSession.labelled(screen, title) != null && KokoSession.labelled(screen, title).isLaidOut());
            View carousel = KokoSession.find(screen, CrashDetectionPremiumCardsView.class);

            assertTrue(carousel + " " + KokoSession.texts(screen), carousel != null && KokoSession.labelled(carousel, title) != null);
            View card = (View) KokoSession.labelled(carousel, title).getParent();
            android.widget.ImageView art = card.findViewById(com.miritec.koko.R.id.card_image);
            assertTrue("no art", art.getDrawable() != null);
            assertEquals(root.getString(com.miritec.koko.R.string.cd_card_msg_1),
                    ((TextView) card.findViewById(com.miritec.koko.R.id.card_text)).getText().toString());
            // The art, the title and the words must each have a nonzero size and be fully visible,
            // using the same sizing rule as the crime cell check above.
            for (View part : new View[] {art, KokoSession.labelled(card, title), card.findViewById(com.miritec.koko.R.id.card_text)}) {
                Rect shown = new Rect();
                assertTrue(part + " " + part.getWidth() + "x" + part.getHeight() + " shows " + shown,
                        part.getGlobalVisibleRect(shown) && part.getWidth() > 0 && part.getHeight() > 0
                                && shown.width() == part.getWidth() && shown.height() == part.getHeight());
            }
        }
    }
}
