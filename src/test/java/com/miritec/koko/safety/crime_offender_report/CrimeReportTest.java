package com.miritec.koko.safety.crime_offender_report;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;
import com.miritec.koko.safety.crime_offender_report.crime_offender_details.SafetyDetailView;
import com.miritec.safety.safety_pillar.SafetyPillar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    /** Ann, located in the city, opens the crime report as the safety dashboard does; it once lists a theft near her. */
    private static RootActivity openReport(BackendStandIn server) {
        BackendState.Account ann = SafetyTestSupport.signIn(server);
        server.state().recordLocation(ann, 37.7749, -122.4194, 10);
        KokoSession.flags(server, "koko", "kokoCrimeOffenderReports");
        RootActivity root = KokoSession.launch();
        KokoSession.push(root, new CrimeOffenderReportBuilder((AppComponent) RuntimeEnvironment.getApplication()).createController());
        SafetyTestSupport.await(() -> KokoSession.top(root).getView() != null
                && KokoSession.labelled(KokoSession.top(root).getView(), "Theft") != null);
        return root;
    }
}
