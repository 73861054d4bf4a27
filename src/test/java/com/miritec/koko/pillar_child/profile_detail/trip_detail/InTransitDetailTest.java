package com.miritec.koko.pillar_child.profile_detail.trip_detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.miritec.android.history.adapter.cards.DriveCard;
import com.miritec.android.history.adapter.cards.TripCard;
import com.miritec.android.shared.utils.TimeFormatter;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.R;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.map_options.MapOptionsView;
import com.miritec.koko.pillar_child.profile.ProfileView;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bob moved from School to Home; his timeline shows the move as in transit, and tapping it opens the in-transit detail. */
@RunWith(RobolectricTestRunner.class)
public class InTransitDetailTest {

    @Test
    public void tappingAMoveInTheTimelineOpensTheInTransitDetail() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            BackendState.Account bob = KokoSession.addMember(server, "Bob");
            BackendState.Circle circle = server.state().circles().get(0);
            server.state().createPlace(circle, ann.id, "School", 37.7849, -122.4094, 100);
            server.state().createPlace(circle, ann.id, "Home", 37.7549, -122.4494, 100);
            long now = System.currentTimeMillis() / 1000;
            // Bob stayed at School, then was on the move (two in-transit points, no trip) and has been at Home since,
            // each point sent on 15% battery with drive detection on.
            double[][] points = {{37.7849, -122.4094}, {37.7849, -122.4094}, {37.7790, -122.4170}, {37.7680, -122.4310},
                    {37.7549, -122.4494}, {37.7549, -122.4494}};
            long[] ages = {7200, 3600, 3000, 2400, 1800, 0};
            for (int i = 0; i < points.length; i++) {
                BackendState.Location point = server.state().recordLocation(bob, points[i][0], points[i][1], 10, now - ages[i]);
                point.inTransit = i == 2 || i == 3;
                point.battery = 15;
                point.driveSdkStatus = "ON";
            }
            server.state().recordLocation(ann, 37.7749, -122.4194, 10);
            KokoSession.flags(server, "koko");
            RootActivity root = KokoSession.launch();

            // The People pillar under the map: Ann taps Bob to open his profile.
            KokoSession.openProfile(root, "Bob");

            // His timeline shows the move as an in-transit card; Ann taps it.
            SafetyTestSupport.await(() -> KokoSession.find(root.getWindow().getDecorView(), TripCard.TripCardView.class) != null, 30000);
            View card = KokoSession.find(root.getWindow().getDecorView(), TripCard.TripCardView.class);
            assertNotNull(KokoSession.texts(root.getWindow().getDecorView()).toString(), card);
            String cardTime = ((TextView) card.findViewById(R.id.event_time_tv)).getText().toString();
            // The card's distance and time range lie apart, so both can be read.
            assertFalse(KokoSession.overlap(card.findViewById(R.id.distance_tv), card.findViewById(R.id.event_time_tv)));

            // On low battery with drive detection on, the card's notice explains the move: a finger opens it, OK closes it.
            View notice = ((TripCard.TripCardView) card).lowBattMessage;
            SafetyTestSupport.await(notice::isShown);
            KokoSession.touch(KokoSession.find(root.getWindow().getDecorView(), ProfileView.class), notice);
            View dialog = KokoSession.first(root.getWindow().getDecorView(),
                    v -> v instanceof KokoDialog && KokoSession.labelled(v, root.getString(R.string.low_batt_drive_title)) != null);
            assertNotNull("the low battery notice opened no dialog", dialog);
            KokoSession.tap(KokoSession.labelled(dialog, root.getString(R.string.ok_caps)));
            KokoSession.tap(card);

            SafetyTestSupport.await(() -> KokoSession.top(root).getView() instanceof InTransitDetailView
                    && KokoSession.labelled(KokoSession.top(root).getView(), "BOB's trip details") != null);
            assertTrue(KokoSession.texts(root.getWindow().getDecorView()).toString(),
                    KokoSession.top(root) instanceof TripDetailController);
            InTransitDetailView detail = (InTransitDetailView) KokoSession.top(root).getView();
            assertNotNull(KokoSession.texts(detail).toString(), KokoSession.labelled(detail, "BOB's trip details"));
            // The move from School to Home, with its start and end times.
            assertEquals("School", detail.startPlace.getText().toString());
            assertEquals("Home", detail.endPlace.getText().toString());
            // It ran from leaving School (the first in-transit point) to arriving at Home.
            assertEquals(cardTime, clock(detail, now - 3000), detail.startTime.getText().toString());
            assertEquals(cardTime, clock(detail, now - 1800), detail.endTime.getText().toString());
            // The detail's five texts lie apart, so each can be read.
            TextView[] texts = {detail.usersTripDetails, detail.startPlace, detail.startTime, detail.endPlace, detail.endTime};
            for (int i = 0; i < texts.length; i++) {
                for (int j = i + 1; j < texts.length; j++) {
                    assertFalse(texts[i].getText() + " / " + texts[j].getText(), KokoSession.overlap(texts[i], texts[j]));
                }
            }
            // The toolbar titles the detail with the distance covered.
            Toolbar toolbar = KokoSession.find(detail, Toolbar.class);
            assertNotNull(toolbar);
            assertFalse(String.valueOf(toolbar.getTitle()), String.valueOf(toolbar.getTitle()).isEmpty());
            // Its map options button opens the map options sheet.
            KokoSession.tap(detail.findViewById(R.id.map_options_button));
            KokoSession.idle(500);
            assertNotNull(KokoSession.find(detail, MapOptionsView.class));
        }
    }

    /** A drive in Bob's timeline: his profile's list makes the drive card for it. */
    @Test
    public void bobsTimelineMakesADriveCard() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            BackendState.Account bob = KokoSession.addMember(server, "Bob");
            server.state().recordLocation(bob, 37.7549, -122.4494, 10);
            server.state().recordLocation(ann, 37.7749, -122.4194, 10);
            KokoSession.flags(server, "koko");
            RootActivity root = KokoSession.launch();
            KokoSession.openProfile(root, "Bob");

            SafetyTestSupport.await(() -> {
                RecyclerView list = root.getWindow().getDecorView().findViewById(R.id.profile_recycler_view);
                return list != null && list.getAdapter() != null;
            }, 30000);
            RecyclerView timeline = root.getWindow().getDecorView().findViewById(R.id.profile_recycler_view);
            assertNotNull(KokoSession.texts(root.getWindow().getDecorView()).toString(), timeline);
            // The card his timeline makes for a drive: 5 is HistoryAdapter.getItemViewType's type for a drive record
            // (the stand-in's history carries no trip ids, so no drive record arrives by itself).
            RecyclerView.ViewHolder holder = timeline.getAdapter().createViewHolder(timeline, 5);
            DriveCard.DriveCardView card = (DriveCard.DriveCardView) holder.itemView;
            assertNotNull(card.crashDetectionStatusTv);
            assertNotNull(card.driveInfo);
        }
    }

    private static String clock(View view, long seconds) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(seconds * 1000);
        return TimeFormatter.formatClockTime(view.getContext(), calendar).toString();
    }
}
