/*
 * Checks that clicking a bound directions card starts a chooser whose wrapped intent carries a
 * maps directions URL built from the member's coordinates. The test registers a maps activity that
 * handles geo: views, binds a view model holding a location to a card holder inside a set-up
 * Activity, clicks the holder's item view, and reads the next started activity from Robolectric's
 * shadow.
 */
package com.miritec.android.history.adapter.cards;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.miritec.koko.pillar_child.profile.DirectionsCellViewModel;
import com.miritec.model_store.base.localstore.MemberLocation;
import com.miritec.model_store.base.localstore.ReverseGeocodeEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Directions to a member: the card offers the installed maps app, pointed at the member's location. */
@RunWith(RobolectricTestRunner.class)
public class DirectionsTest {

    @Test
    public void tappingTheCardOpensDirectionsToTheMemberInTheMapsApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        // The activity and a VIEW filter with the geo scheme are both registered, so ACTION_VIEW
        // geo: intents resolve to this activity in the shadow package manager.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, geo);
        // Latitude 37.5 and longitude -122.25 are the values that reappear as daddr=37.5,-122.25
        // in the asserted URL.
        MemberLocation location = new MemberLocation(37.5, -122.25, 10f, null, null, null, false, 80f, null, 0L, false,
                false, 0L, 0L, MemberLocation.Source.HTTP, ReverseGeocodeEntity.RGCState.IN_PROGRESS);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        GetDirectionsCard.GetDirectionsHolder holder =
                new GetDirectionsCard.GetDirectionsHolder(screen, new GetDirectionsCard.GetDirectionsCardView(screen));
        holder.bindData(new DirectionsCellViewModel("Ann", "5 min", true, location));

        holder.itemView.performClick();

        // The chooser is the outer intent, and the directions intent sits in its EXTRA_INTENT
        // extra, so the data string is read from there.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent directions = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://maps.google.com/maps?f=d&daddr=37.5,-122.25", directions.getDataString());
    }
}
