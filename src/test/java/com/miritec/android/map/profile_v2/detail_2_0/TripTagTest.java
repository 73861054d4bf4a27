package com.miritec.android.map.profile_v2.detail_2_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.lang.reflect.Proxy;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.zzbz;
import com.google.android.gms.maps.internal.zze;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.RemoteMessage;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.services.L360FirebaseMessagingService;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.map.profile_v2.DriveDetailedActivity;
import com.miritec.android.premium.ui.PremiumUpsellDialog;
import com.miritec.android.premium.ui.PremiumUpsellDrivingDialog;
import com.miritec.android.premium.ui.PremiumUpsellHookDialogV2;
import com.miritec.android.premium.ui.PremiumUpsellHookFullScreenDialog;
import com.miritec.android.shared.base.MainFragmentActivity;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.safety.SafetyTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * One drive in detail: with trip tagging on, the driver opens the drive and tags it in the toolbar as a ride as passenger;
 * with crash detection on, the crash detection row's info icon opens its limitations; without premium, its upsells close,
 * and the one its trip summary notification opens offers its plans.
 */
@RunWith(RobolectricTestRunner.class)
public class TripTagTest {

    @Test
    public void taggingADriveAsPassengerInTheToolbarIsStoredByTheBackend() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Trip[] drive = new BackendState.Trip[1];
            TransitDetailActivity screen = openDrive(server, drive, "dvb-trip-tag");
            Spinner tag = screen.findViewById(R.id.driver_type_spinner);

            tag.setSelection(1);
            SafetyTestSupport.await(() -> drive[0].userTag == 1);

            assertNotNull(tag.getAdapter());
            assertEquals(1, drive[0].userTag);
        } finally {
            ReflectionHelpers.setStaticField(zzbz.class, "zzcl", null);
        }
    }

    /** With crash detection on, a finger on the crash detection row's info icon opens the limitations screen. */
    @Test
    public void pressingTheCrashDetectionInfoIconOpensItsLimitations() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            TransitDetailActivity screen = openDrive(server, new BackendState.Trip[1], "skuCrashDetection");
            ImageView info = screen.findViewById(R.id.info_imageView);

            KokoSession.touch(screen.getWindow().getDecorView(), info);

            Intent opened = shadowOf(screen).getNextStartedActivity();
            assertNotNull("the info icon (" + info.getWidth() + "x" + info.getHeight() + ") opened nothing", opened);
            assertEquals(CrashDetectionLimitationActivity.class.getName(), opened.getComponent().getClassName());
            assertNotNull(info.getDrawable());
        } finally {
            ReflectionHelpers.setStaticField(zzbz.class, "zzcl", null);
        }
    }

    /**
     * In a circle without premium, the locked event icon, the crash detection row and a locked event on the map each open
     * an upsell, which a finger on its close icon closes.
     */
    @Test
    public void upsellsOfAFreeCircleCloseByTheirCloseIcon() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            TransitDetailActivity screen = openDrive(server, new BackendState.Trip[1]);

            KokoSession.tap(screen.findViewById(R.id.phone_event_iv));
            closeUpsell(screen, PremiumUpsellDialog.class);
            KokoSession.tap(screen.findViewById(R.id.crash_detection_layout));
            closeUpsell(screen, PremiumUpsellHookFullScreenDialog.class);
            // What a locked event's marker does when tapped (the stand-in map takes no taps).
            TransitDetailViewModel drive = ReflectionHelpers.getField(screen, "viewModel");
            drive.self.showDrivingUpsell(screen);
            closeUpsell(screen, PremiumUpsellDrivingDialog.class);
        } finally {
            ReflectionHelpers.setStaticField(zzbz.class, "zzcl", null);
        }
    }

    /**
     * A free circle's trip summary notification opens the drive in detail; a finger on its crash detection row opens the
     * upsell, whose Learn more and Start free trial lie on screen, and Learn more opens the plans.
     */
    @Test
    public void theTripSummaryNotificationsCrashDetectionUpsellOffersLearnMoreAndATrial() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            ReflectionHelpers.setStaticField(zzbz.class, "zzcl",
                    fragmentsGiveAView(KokoSession.mapDelegate(zze.class, CameraPosition.fromLatLngZoom(new LatLng(37.55, -122.27), 15f))));
            Application app = RuntimeEnvironment.getApplication();
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            String circleId = server.state().circles().get(0).id;
            long end = System.currentTimeMillis() / 1000 - 600;
            BackendState.Trip drive = server.state().createTrip(ann, end - 900, end, 37.5, -122.25, 37.6, -122.3);
            // Ann's history, as her phone recorded it: a stay, two points on the drive, the stay at its end.
            server.state().recordLocation(ann, 37.5, -122.25, 20f, end - 1800);
            BackendState.Location start = server.state().recordLocation(ann, 37.52, -122.26, 20f, end - 900);
            BackendState.Location way = server.state().recordLocation(ann, 37.58, -122.29, 20f, end - 300);
            start.inTransit = way.inTransit = true;
            start.tripId = way.tripId = drive.id;
            server.state().recordLocation(ann, 37.6, -122.3, 20f, end);
            KokoSession.flags(server, "driverProtect");
            Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);
            SafetyTestSupport.await(() -> CirclesManager.getInstance(app).getCircle(circleId) != null);
            CirclesManager.getInstance(app).setActiveCircleById(circleId);

            Robolectric.buildService(L360FirebaseMessagingService.class).create().get().onMessageReceived(
                    new RemoteMessage.Builder("sender@fcm.example").addData("t", "dbts").addData("m", "Ann drove 5 miles")
                            .addData("u", ann.id).addData("c", circleId).addData("e", drive.id).build());
            NotificationManager notifications = app.getSystemService(NotificationManager.class);
            SafetyTestSupport.await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
            Intent[] tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntents();
            DriveDetailedActivity screen = Robolectric.buildActivity(DriveDetailedActivity.class, tap[tap.length - 1]).setup().get();
            SafetyTestSupport.await(() -> screen.findViewById(R.id.crash_detection_enabled_tv) != null);

            KokoSession.touch(screen.getWindow().getDecorView(), (View) screen.findViewById(R.id.crash_detection_enabled_tv).getParent());
            shadowOf(Looper.getMainLooper()).idle();
            PremiumUpsellHookDialogV2 upsell = null;
            for (Fragment shown : screen.getSupportFragmentManager().getFragments()) {
                upsell = shown instanceof PremiumUpsellHookDialogV2 ? (PremiumUpsellHookDialogV2) shown : upsell;
            }
            assertNotNull("the crash detection row opened no upsell", upsell);
            TextView trial = upsell.getView().findViewById(R.id.right_button);
            assertEquals("Start free trial", trial.getText().toString());
            assertTrue("the trial button (" + trial.getWidth() + "x" + trial.getHeight() + ") is off screen", trial.isShown() && trial.getHeight() > 0);
            KokoSession.touch(upsell.getDialog().getWindow().getDecorView(), upsell.getView().findViewById(R.id.left_button));
            Intent plans = shadowOf(screen).getNextStartedActivity();
            assertNotNull("Learn more opened nothing", plans);
            assertEquals(MainFragmentActivity.class.getName(), plans.getComponent().getClassName());
        } finally {
            ReflectionHelpers.setStaticField(zzbz.class, "zzcl", null);
        }
    }

    private static void closeUpsell(TransitDetailActivity screen, Class<? extends DialogFragment> type) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment upsell = null;
        for (Fragment shown : screen.getSupportFragmentManager().getFragments()) {
            upsell = type.isInstance(shown) ? (DialogFragment) shown : upsell;
        }
        assertNotNull(type.getSimpleName() + " did not open", upsell);
        View close = upsell.getView().findViewById(R.id.back_icon);
        assertNotNull(type.getSimpleName() + "'s close icon shows nothing", close.getBackground());
        KokoSession.touch(upsell.getDialog().getWindow().getDecorView(), close);
        assertFalse(type.getSimpleName() + "'s close icon (" + close.getWidth() + "x" + close.getHeight() + ") left it open",
                upsell.isAdded());
    }

    /** Ann's drive opened in detail as the app opens it from a screen, with the given flags on, once its route has loaded. */
    private static TransitDetailActivity openDrive(BackendStandIn server, BackendState.Trip[] drive, String... flags) {
        // The map SDK needs Play services, which the host lacks: its creator is a stand-in (see HistoryBreadcrumbTest).
        // Its map fragments also hand out a view.
        ReflectionHelpers.setStaticField(zzbz.class, "zzcl",
                fragmentsGiveAView(KokoSession.mapDelegate(zze.class, CameraPosition.fromLatLngZoom(new LatLng(37.55, -122.27), 15f))));
        BackendState.Account ann = SafetyTestSupport.signIn(server);
        BackendState.Circle circle = server.state().circles().get(0);
        drive[0] = server.state().createTrip(ann, 1_700_000_000L, 1_700_000_900L, 37.5, -122.25, 37.6, -122.3);
        if (flags.length > 0) {
            KokoSession.flags(server, flags);
        }

        // The intent the app builds to open one drive in detail from a screen.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TransitDetailActivity.start(from, new TransitDetailViewModel(ann.id, circle.id, drive[0].id, false));
        Intent opened = shadowOf(from).getNextStartedActivity();
        TransitDetailActivity screen = Robolectric.buildActivity(TransitDetailActivity.class, opened).setup().get();
        SafetyTestSupport.await(() -> screen.getSupportActionBar().getTitle() != null
                && screen.getSupportActionBar().getTitle().length() > 0);
        return screen;
    }

    private static Object fragmentsGiveAView(Object sdk) {
        return Proxy.newProxyInstance(sdk.getClass().getClassLoader(), sdk.getClass().getInterfaces(), (proxy, method, args) -> {
            if (method.getName().equals("onCreateView")) {
                return ObjectWrapper.wrap(new FrameLayout(RuntimeEnvironment.getApplication()));
            }
            Object result = method.invoke(sdk, args);
            return method.getReturnType() == IMapFragmentDelegate.class ? fragmentsGiveAView(result) : result;
        });
    }
}
