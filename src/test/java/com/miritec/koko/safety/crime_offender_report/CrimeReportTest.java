package com.miritec.koko.safety.crime_offender_report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.R;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;
import com.miritec.koko.safety.crime_offender_report.crime_offender_details.SafetyDetailView;
import com.miritec.koko.safety_dashboard.SafetyDashboardBuilder;
import com.miritec.safety.safety_pillar.SafetyPillar;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IMapViewDelegate;
import com.google.android.gms.maps.internal.zzap;
import com.google.android.gms.maps.internal.zzar;
import com.google.android.gms.maps.internal.zzbz;
import com.google.android.gms.maps.internal.zze;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

/** The crime report, as the safety dashboard opens it, lists the backend's crimes around the member. */
@RunWith(RobolectricTestRunner.class)
public class CrimeReportTest {

    @Test
    public void reportListsTheCrimesAroundTheMember() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            RootActivity root = openReport(server);


            assertTrue(KokoSession.texts(root.getWindow().getDecorView()).toString(),
                    KokoSession.top(root) instanceof CrimeOffenderReportController
                            && KokoSession.labelled(KokoSession.top(root).getView(), "Theft") != null);
        }
    }

    @Test
    public void aPressInsideThePillarReachesTheReport() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            RootActivity root = openReport(server);

            // A press at the middle of the pillar, as the report (its coordinator) receives it.
            View report = KokoSession.top(root).getView();
            SafetyPillar pillar = KokoSession.find(report, SafetyPillar.class);
            SafetyTestSupport.await(() -> pillar.getHeight() > 0);
            long now = SystemClock.uptimeMillis();
            MotionEvent press = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                    pillar.getLeft() + pillar.getWidth() / 2f, pillar.getTop() + pillar.getHeight() / 2f, 0);
            report.dispatchTouchEvent(press);
            press.recycle();

            assertTrue(KokoSession.labelled(report, "Theft") != null);
        }
    }

    @Test
    public void tappingACrimeInTheListOpensItsDetails() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            RootActivity root = openReport(server);

            KokoSession.tap(KokoSession.labelled(KokoSession.top(root).getView(), "Theft"));
            SafetyTestSupport.await(() -> KokoSession.find(KokoSession.top(root).getView(), SafetyDetailView.class) != null);

            SafetyDetailView detail = KokoSession.find(KokoSession.top(root).getView(), SafetyDetailView.class);
            assertTrue(KokoSession.texts(root.getWindow().getDecorView()).toString(),
                    detail != null && detail.isAttachedToWindow() && KokoSession.labelled(detail, "THEFT") != null);
        }
    }

    @Test
    public void redoSearchShowsBelowTheToolbarOnceTheMapMovesAndATapRedoesIt() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            View report = KokoSession.top(openReport(server)).getView();
            Button redo = report.findViewById(R.id.crimes_offenders_redo_search_btn);
            assertFalse(redo.isShown());
            // As the interactor does when the member moves the map.
            ((CrimeOffenderReportPresenter) ReflectionHelpers.getField(report, "presenter")).centerMap();
            KokoSession.idle(100);
            View back = KokoSession.find(report.findViewById(R.id.crime_offender_toolbar), ImageButton.class);
            View here = report.findViewById(R.id.button_current_user_location);
            assertFalse(KokoSession.overlap(redo, back) || KokoSession.overlap(here, back) || KokoSession.overlap(redo, here));

            KokoSession.tap(redo);
            assertFalse(redo.isShown());
        }
    }

    @Test
    public void tappingACrimeMarkerOpensItsDetails() throws Exception {
        // The map SDK needs Play services, which the host lacks: its stand-in (see NotificationTapTest) here keeps
        // the markers the report places, with their tags, and the map's marker-tap listener, as the SDK does.
        List<zzt> markers = new ArrayList<>();
        zzar[] tapListener = new zzar[1];
        try (BackendStandIn server = BackendStandIn.start()) {
            ReflectionHelpers.setStaticField(zzbz.class, "zzcl", keepsMarkers(KokoSession.mapDelegate(zze.class, CAMERA), markers, tapListener));
            // Location on, so no permission prompt takes the Back press below.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            RootActivity root = openReport(server);
            SafetyTestSupport.await(() -> tapListener[0] != null && markers.stream().anyMatch(m -> tagOf(m) instanceof CrimeMarkerSource.CrimeMarker));
            zzt theft = markers.stream().filter(m -> tagOf(m) instanceof CrimeMarkerSource.CrimeMarker).findFirst().get();
            View report = KokoSession.top(root).getView();
            // The report passes marker taps once a detail has been shown and closed: the theft is opened from the
            // list, then Back. Frames then run only as the clock moves: the pillar, collapsed under a detail,
            // asks for a layout in every frame, and an idle main looper would never run out of frames.
            KokoSession.tap(KokoSession.labelled(report, "Theft"));
            SafetyTestSupport.await(() -> KokoSession.find(report, SafetyDetailView.class) != null);
            ShadowChoreographer.setPaused(true);
            root.onBackPressed();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(View.GONE, ((View) ReflectionHelpers.getField(report, "detailsContainer")).getVisibility());

            tapListener[0].zza(theft);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            SafetyDetailView detail = KokoSession.find(report, SafetyDetailView.class);
            assertTrue(KokoSession.texts(root.getWindow().getDecorView()).toString(),
                    detail != null && detail.isAttachedToWindow() && KokoSession.labelled(detail, "THEFT") != null);
        } finally {
            ReflectionHelpers.setStaticField(zzbz.class, "zzcl", null);
            ReflectionHelpers.setStaticField(MapsInitializer.class, "zzbm", false);
            ReflectionHelpers.setStaticField(BitmapDescriptorFactory.class, "zzcm", null);
            ReflectionHelpers.setStaticField(CameraUpdateFactory.class, "zzf", null);
        }
    }

    private static final CameraPosition CAMERA = CameraPosition.fromLatLngZoom(new LatLng(37.7749, -122.4194), 15f);

    private static Object tagOf(zzt marker) {
        return ObjectWrapper.unwrap(ReflectionHelpers.callInstanceMethod(marker, "zzk"));
    }

    /** The SDK stand-in, whose maps keep their marker-tap listener and hand out markers (listed) that keep their tag. */
    private static Object keepsMarkers(Object sdk, List<zzt> markers, zzar[] tapListener) {
        return Proxy.newProxyInstance(sdk.getClass().getClassLoader(), sdk.getClass().getInterfaces(), (proxy, method, args) -> {
            if (method.getName().equals("getMapAsync")) {
                ((zzap) args[0]).zza((IGoogleMapDelegate) keepsMarkers(KokoSession.mapDelegate(IGoogleMapDelegate.class, CAMERA), markers, tapListener));
                return null;
            } else if (method.getName().equals("setOnMarkerClickListener")) {
                tapListener[0] = (zzar) args[0];
                return null;
            } else if (method.getName().equals("addMarker")) {
                Object base = method.invoke(sdk, args);
                IObjectWrapper[] tag = new IObjectWrapper[1];
                zzt marker = (zzt) Proxy.newProxyInstance(zzt.class.getClassLoader(), new Class<?>[]{zzt.class}, (p, m, a) -> {
                    if (m.getName().equals("zze")) {          // setTag
                        tag[0] = (IObjectWrapper) a[0];
                        return null;
                    } else if (m.getName().equals("zzk")) {   // getTag
                        return tag[0];
                    } else if (m.getName().equals("zzj")) {   // equals / hashCode
                        return a != null ? (Object) (p == a[0]) : (Object) System.identityHashCode(p);
                    }
                    return m.invoke(base, a);
                });
                markers.add(marker);
                return marker;
            }
            Object result = method.invoke(sdk, args);
            return method.getReturnType() == IMapViewDelegate.class ? keepsMarkers(result, markers, tapListener) : result;
        });
    }

    /** Ann, located in the city, opens the crime report as the safety dashboard does; it once lists a theft near her. */
    private static RootActivity openReport(BackendStandIn server) {
        BackendState.Account ann = SafetyTestSupport.signIn(server);
        server.state().recordLocation(ann, 37.7749, -122.4194, 10);
        KokoSession.flags(server, "koko", "kokoCrimeOffenderReports");
        RootActivity root = KokoSession.launch();
        // The dashboard offers the report from its crime card, once the card counts the crimes around the active
        // member: only then does the report find her location (its interactor waits for it on the main thread).
        View dashboard = new SafetyDashboardBuilder((AppComponent) RuntimeEnvironment.getApplication()).createView(root).getView();
        root.getWindowManager().addView(dashboard, new WindowManager.LayoutParams());
        SafetyTestSupport.await(() -> crimeCount(dashboard).matches("\\d+\\+?"));
        assertTrue("the crime card shows " + crimeCount(dashboard), crimeCount(dashboard).matches("\\d+\\+?"));
        root.getWindowManager().removeView(dashboard);
        KokoSession.push(root, new CrimeOffenderReportBuilder((AppComponent) RuntimeEnvironment.getApplication()).createController());
        SafetyTestSupport.await(() -> KokoSession.top(root).getView() != null
                && KokoSession.labelled(KokoSession.top(root).getView(), "Theft") != null);
        return root;
    }

    private static String crimeCount(View dashboard) {
        TextView count = dashboard.findViewById(com.miritec.safety.R.id.crimeWidgetIncidents);
        return count == null ? "" : count.getText().toString();
    }
}
