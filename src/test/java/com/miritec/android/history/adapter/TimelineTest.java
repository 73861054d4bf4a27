/*
 * Drives HistoryAdapter, the list behind a member's timeline, against a local test backend and
 * checks which kinds of card it ends up holding. Most tests set up a Family circle with Bob as a
 * member, call refreshHistory and then poll, because loading runs off the main thread and posts
 * its results back. The item view type at a position tells which card is shown there. One test
 * runs the whole app instead, opening Bob's profile and tapping the upsell card's free trial
 * button.
 */
package com.miritec.android.history.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;
import android.view.View;

import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.history.adapter.cards.UpsellCard;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.R;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;
import com.miritec.koko.settings.premium_benefits.premium_pre_purchase.PremiumPrePurchaseController;

import io.reactivex.subjects.PublishSubject;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A member's timeline: the profile's history list fills with the member's earlier stays from the backend. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

    @Test
    public void anEarlierStayAtACirclePlaceShowsAsAPlaceCard() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            Application app = RuntimeEnvironment.getApplication();
            AppConfig.flagOne = true;
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
            SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
            BackendState.Account ann = server.state().createAccount("Ann", "Lee", "ann@mail.example", "4155550100", "1", "secret1");
            BackendState.Account bob = server.state().createAccount("Bob", "Lee", "bob@mail.example", "4155550101", "1", "secret2");
            BackendState.Circle circle = server.state().createCircle(ann.id, "Family");
            circle.addMember(bob.id, false);
            // Home's centre matches Bob's earlier fix at 37.5, -122.25 and its radius is 150, so
            // that stay falls inside the place.
            server.state().createPlace(circle, ann.id, "Home", 37.5, -122.25, 150f);
            // Dividing by 1000 gives epoch seconds, the unit the recorded times are passed in
            // here.
            long now = System.currentTimeMillis() / 1000;
            // Two hours ago Bob was at Home; his latest fix, at 37.6, -122.3, is elsewhere, so the
            // Home stay is an earlier one.
            server.state().recordLocation(bob, 37.5, -122.25, 20f, now - 2 * 3600).battery = 80;
            server.state().recordLocation(bob, 37.6, -122.3, 20f, now).battery = 75;
            SettingsProvider.setCredentials(app, ann.id, server.state().issueToken(ann.id), "Bearer");
            // Built directly with the app context, Ann's id and the circle name; the other
            // collaborators are passed as null.
            HistoryAdapter timeline = new HistoryAdapter(app, ann.id, null, PublishSubject.create(), "Family", null, null,
                    null, new EventBus());

            timeline.refreshHistory(bob.id, circle.id, "Bob");
            boolean placeCard = false;
            // Up to 250 rounds of 20 ms (about 5 s). Each round idles the main looper and then
            // scans every position for view type 3, which the test takes as the place card. The
            // flag is OR-ed, so one match ends the loop.
            for (int i = 0; i < 250 && !placeCard; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                for (int position = 0; position < timeline.getItemCount(); position++) {
                    placeCard |= timeline.getItemViewType(position) == 3;
                }
            }

            assertTrue(placeCard);
        }
    }

    /** With a month of history, a member with nothing in the last days is looked up day by day back to the month's start. */
    @Test
    public void aMonthOfHistoryPagesPastEmptyDays() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            // The signed-in user and first circle come from the shared helper, and Bob is then
            // added to that circle.
            SafetyTestSupport.signIn(server);
            Application app = RuntimeEnvironment.getApplication();
            BackendState.Circle circle = server.state().circles().get(0);
            BackendState.Account bob = server.state().createAccount("Bob", "Lee", "bob@mail.example", "4155550101", "1", "secret2");
            circle.addMember(bob.id, false);
            // Enables a month of history for this circle on the backend, refreshes the app's
            // features, and waits until the flag reads as enabled locally, so the adapter sees it.
            server.state().setFeatureFlag("skuOneMonthHistory", circle.id, 1);
            Features.update(app, true);
            SafetyTestSupport.await(() -> Features.isEnabled(app, "skuOneMonthHistory", circle.id));
            // Bob has no recorded location in this test, so every day that is looked up comes back
            // empty.
            HistoryAdapter timeline = new HistoryAdapter(app, bob.id, null, PublishSubject.create(), "Family", null, null,
                    null, new EventBus());

            timeline.refreshHistory(bob.id, circle.id, "Bob");
            // 11: the empty history card, shown once the whole month was looked up
            SafetyTestSupport.await(() -> timeline.getItemViewType(timeline.getItemCount() - 1) == 11, 20000);
            // The 20 s wait allows for one lookup per day of the month.
            assertEquals(11, timeline.getItemViewType(timeline.getItemCount() - 1));
        }
    }

    @Test
    public void startFreeTrialAtTheEndOfAMembersTimelineOpensThePremiumBenefits() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            // Runs the whole app with Bob in the circle and turns on the premium upsells flag
            // before the profile opens.
            RootActivity root = KokoSession.launchWithBob(server);
            KokoSession.flags(server, "kokoPremiumUpsells");
            KokoSession.openProfile(root, "Bob");
            // Allows up to 40 s for the upsell card to appear anywhere in the view tree.
            SafetyTestSupport.await(() -> KokoSession.find(root.getWindow().getDecorView(), UpsellCard.UpsellCardView.class) != null, 40000);
            View card = KokoSession.find(root.getWindow().getDecorView(), UpsellCard.UpsellCardView.class);
            View trial = card.findViewById(R.id.start_free_trial_btn);
            // The trial button must not overlap the card's end text, so it stays clear to tap.
            assertFalse(KokoSession.overlap(trial, card.findViewById(R.id.end_text)));

            KokoSession.tap(trial);
            // Success means the top screen of the root is the premium pre-purchase controller; the
            // message on the final assert prints whatever is on top instead.
            SafetyTestSupport.await(() -> KokoSession.top(root) instanceof PremiumPrePurchaseController);
            assertTrue(String.valueOf(KokoSession.top(root)), KokoSession.top(root) instanceof PremiumPrePurchaseController);
        }
    }

    /** Restarting the history after an upgrade tells the list that its upsell card became a loading card. */
    @Test
    public void restartingTheHistoryRedrawsTheUpsellCardAsLoading() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);
            Application app = RuntimeEnvironment.getApplication();
            BackendState.Circle circle = server.state().circles().get(0);
            BackendState.Account bob = server.state().createAccount("Bob", "Lee", "bob@mail.example", "4155550101", "1", "secret2");
            circle.addMember(bob.id, false);
            // One fix from an hour ago gives Bob some history, and no month of history is enabled
            // in this test.
            server.state().recordLocation(bob, 37.5, -122.25, 20f, System.currentTimeMillis() / 1000 - 3600);
            HistoryAdapter timeline = new HistoryAdapter(app, bob.id, null, PublishSubject.create(), "Family", null, null,
                    null, new EventBus());
            timeline.refreshHistory(bob.id, circle.id, "Bob");
            // 7: the upsell card that ends a timeline without a month of history
            SafetyTestSupport.await(() -> timeline.getItemViewType(timeline.getItemCount() - 1) == 7, 20000);
            // A one-slot array the observer can set. The observer is registered only after the
            // upsell card is shown, so changes from the earlier loading are not counted.
            boolean[] told = new boolean[1];
            timeline.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    told[0] = true;
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    told[0] = true;
                }
            });

            // The assertions follow at once with no looper idling, so the card change and the
            // notification must both happen within this call.
            timeline.restartLoading();

            // 8 is what the test, by its description, takes as the loading card.
            assertEquals(8, timeline.getItemViewType(timeline.getItemCount() - 1));
            assertTrue(told[0]);
        }
    }
}
