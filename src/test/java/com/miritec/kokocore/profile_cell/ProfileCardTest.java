/*
 * Renders a member's profile card from backend data and checks its reaction button. The first test
 * seeds Ann, Bob, a circle and a place, then fetches the circle through the REST client and maps
 * Bob's member entity onto a card. The other tests wire the card's reaction events through
 * ReactionUtil to a network API built from a lambda that records the member each like is sent for.
 * Together they check that a member with no location, or a like that failed before, still lets the
 * next tap send.
 */
package com.miritec.kokocore.profile_cell;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.network.KokoV4NetworkApi;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.kokocore.utils.ReactionUtil;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.remotestore.RemoteApiClient;
import com.miritec.model_store.places.CompoundCircleId;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A member's card: name, the place they are at and a low battery, as the backend reports them. */
@RunWith(RobolectricTestRunner.class)
public class ProfileCardTest {

    @Test
    public void cardShowsTheMembersPlaceAndLowBattery() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            Application app = RuntimeEnvironment.getApplication();
            // The chained assignment sets all four debug flags to true in one statement.
            AppConfig.flagOne = AppConfig.isDebug = AppConfig.debug = AppConfig.debugBuild = true;
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
            // Points the debug API URL at the local backend, so the REST client below talks to it.
            SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
            BackendState.Account ann = server.state().createAccount("Ann", "Lee", "ann@mail.example", "4155550100", "1", "secret1");
            BackendState.Account bob = server.state().createAccount("Bob", "Lee", "bob@mail.example", "4155550101", "1", "secret2");
            BackendState.Circle circle = server.state().createCircle(ann.id, "Family");
            circle.addMember(bob.id, false);
            // The place sits at exactly Bob's recorded coordinates with a 150 m radius against his
            // 20 m accuracy, so Bob reads as being at Home.
            server.state().createPlace(circle, ann.id, "Home", 37.5, -122.25, 150f);
            // A battery of 15 is what the card later shows as "<15%".
            server.state().recordLocation(bob, 37.5, -122.25, 20f).battery = 15;
            SettingsProvider.setCredentials(app, ann.id, server.state().issueToken(ann.id), "Bearer");
            // blockingGet waits on the call, so the circle is loaded before the card is built.
            CircleEntity loaded = new RemoteApiClient(app, true).getApi().getCircle(circle.id).blockingGet();
            MemberEntity member = null;
            // Keeps the entry whose id value equals Bob's; member stays null if none matches, and
            // with duplicates the last one wins.
            for (MemberEntity each : loaded.getMembers()) {
                member = bob.id.equals(each.getId().getValue()) ? each : member;
            }
            Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
            ProfileCell card = new ProfileCell(screen);

            card.updateMember(MapperToMemberViewModel.mapMember(member, screen, ann.id, true, false));

            assertEquals("Bob", ((TextView) card.findViewById(R.id.name_textView)).getText().toString());
            assertEquals("At Home", ((TextView) card.findViewById(R.id.place_textView)).getText().toString());
            assertEquals("<15%", ((TextView) card.findViewById(R.id.battery_percentages_textView)).getText().toString());
        }
    }

    @Test
    public void aReactionTapOnACardOnScreenSendsALike() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ProfileCell card = new ProfileCell(screen);
        screen.setContentView(card);
        // Subscribing before the click catches the event the button emits.
        TestObserver<ReactionEventModel> likes = card.getReactionEventModelObservable().test();

        card.findViewById(R.id.reaction_imageButton).performClick();

        likes.assertValueCount(1);
    }

    /** A tap for a member whose location is not known yet still sends the like (it failed and ended the taps). */
    @Test
    public void aTapForAMemberWithNoLocationYetSendsTheLike() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ProfileCell card = new ProfileCell(screen);
        screen.setContentView(card);
        List<String> sent = new CopyOnWriteArrayList<>();
        // The lambda takes the API's eight arguments and records only the user id, so `sent` lists
        // whom each like was for.
        KokoV4NetworkApi api = new KokoV4NetworkApi((user, circle, type, place, activity, name, lat, lng) -> Completable.fromAction(() -> sent.add(user)));
        // Every location and battery field is null or zero, so Bob has no known location.
        MemberEntity bob = new MemberEntity(new CompoundCircleId("bob", "c1"), "Bob", "Lee", null, null, null, false, null, null, null, null, 0, 0L);
        ReactionUtil.subscribeReaction(screen, card.getReactionEventModelObservable(), Observable.just(bob), "c1", api, null);

        card.findViewById(R.id.reaction_imageButton).performClick();

        // The send runs off the test thread here, so the test polls for up to 200 × 10 ms = 2 s
        // before asserting.
        for (int i = 0; i < 200 && sent.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals(List.of("bob"), sent);
    }

    /** A like that fails (no network) leaves the taps working: the next tap still sends its like. */
    @Test
    public void aTapAfterAFailedLikeStillSendsItsLike() {
        // Network calls on the IO scheduler run immediately on the calling thread, so each click's
        // send finishes before the next line and no polling is needed.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
            ProfileCell card = new ProfileCell(screen);
            screen.setContentView(card);
            List<String> sent = new CopyOnWriteArrayList<>();
            AtomicInteger calls = new AtomicInteger();
            KokoV4NetworkApi api = new KokoV4NetworkApi((user, circle, type, place, activity, name, lat, lng) -> Completable.fromAction(() -> {
                // Only the first call throws; getAndIncrement returns 0 once and then counts up.
                if (calls.getAndIncrement() == 0) throw new IOException("offline");
                sent.add(user);
            }));
            MemberEntity bob = new MemberEntity(new CompoundCircleId("bob", "c1"), "Bob", "Lee", null, null, null, false, null, null, null, null, 0, 0L);
            ReactionUtil.subscribeReaction(screen, card.getReactionEventModelObservable(), Observable.just(bob), "c1", api, null);

            card.findViewById(R.id.reaction_imageButton).performClick();
            // Lets any work the failed like posted to the main thread run before the second tap.
            shadowOf(Looper.getMainLooper()).idle();
            card.findViewById(R.id.reaction_imageButton).performClick();

            // A single "bob" shows that the first like failed and the second one went through.
            assertEquals(List.of("bob"), sent);
        } finally {
            // Restores the default schedulers even if an assertion fails, so other tests do not
            // inherit the trampoline.
            RxJavaPlugins.reset();
        }
    }
}
