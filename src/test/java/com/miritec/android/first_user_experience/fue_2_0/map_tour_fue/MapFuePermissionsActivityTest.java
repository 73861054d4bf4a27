package com.miritec.android.first_user_experience.fue_2_0.map_tour_fue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.appcompat.app.ActionBar;

import com.belroria.android.friendlocator.R;
import com.miritec.koko.KokoSession;
import com.miritec.android.first_user_experience.fue_2_0.FueStateManager;
import com.miritec.android.invite.circle_codes.CircleCodeValidateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The map tour's location-permission step: its title, asking, then moving on to the circle code step. */
@RunWith(RobolectricTestRunner.class)
public class MapFuePermissionsActivityTest {

    @Test
    public void grantedLocationPermissionMovesOnToTheCircleCodeStep() {
        Application app = RuntimeEnvironment.getApplication();
        FueStateManager.setCurrentState(app, FueStateManager.FueFlowStates.LOCATION_PERMISSION);
        MapFuePermissionsActivity activity = Robolectric.buildActivity(MapFuePermissionsActivity.class).setup().get();
        // A step of the tour: its title shows, with no up arrow.
        int shown = activity.getSupportActionBar().getDisplayOptions();
        assertEquals(ActionBar.DISPLAY_SHOW_TITLE, shown & (ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP));

        KokoSession.tap(activity.findViewById(R.id.access_button));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CircleCodeValidateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(FueStateManager.FueFlowStates.INVITE_CODE_ENTRY, FueStateManager.getCurrentState(app));
    }
}
