package com.miritec.koko.settings.drive_detection.drive_detection_list;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import com.amplitude.api.Amplitude;
import com.belroria.android.friendlocator.R;
import com.miritec.android.driver_behavior.DriverBehaviorService;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.safety.SafetyTestSupport;
import com.miritec.koko.utilities.DriveAnalysisManager;
import com.miritec.kokocore.utils.AnalyticsTracker;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Drive detection setting: the switch on the settings list turns drive analysis off on the device and at the backend. */
@RunWith(RobolectricTestRunner.class)
public class DriveDetectionListTest {

    @Test
    public void turningTheSwitchOffReportsAnalysisOffToTheBackend() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            SafetyTestSupport.drivingDevice();
            Application app = RuntimeEnvironment.getApplication();
            DriveDetectionListModule module = new DriveDetectionListModule();
            // With both schedulers set to trampoline, the presenter's subscriptions run
            // synchronously on the test thread, so its items can be read right after onStart.
            module.provideController(app, Schedulers.trampoline(), Schedulers.trampoline(),
                    new AnalyticsTracker(app, Amplitude.getInstance()), new DriveAnalysisManager(app));
            DriveDetectionListPresenter presenter = module.getPresenter();
            presenter.onStart();
            // The first presenter item is taken to wrap the drive detection cell; the cast fails
            // for any other item.
            DriveDetectionListCell cell = (DriveDetectionListCell) presenter.getItems().get(0).getItem();
            // Inflating with a null parent gives a detached row, which is enough for the holder to
            // find its views.
            View row = LayoutInflater.from(app).inflate(R.layout.drive_detection_view_holder, null);
            FlexibleAdapter adapter = new FlexibleAdapter<>(new ArrayList<>());
            DriveDetectionListCell.DriveDetectionListViewHolder holder = cell.createViewHolder(row, adapter);
            // An empty payload list asks the cell for a full bind, not a partial update.
            cell.bindViewHolder(adapter, holder, 0, new ArrayList<>());

            // Changes the switch without a touch; the cell's own handling is expected to turn
            // analysis off from this.
            holder.driveDetectionCell.setSwitchChecked(false);
            // Each poll calls run on the started DriverBehaviorService instances before reading
            // the account, so the status is checked only after they have run.
            SafetyTestSupport.StartedServices<DriverBehaviorService> service =
                    new SafetyTestSupport.StartedServices<>(DriverBehaviorService.class);
            SafetyTestSupport.await(() -> {
                service.run();
                return "OFF".equals(ann.driveAnalysisStatus);
            });

            assertEquals("OFF", ann.driveAnalysisStatus);
            assertEquals(false, DriverBehaviorService.isDriveAnalysisActive(app));
        }
    }

    @Test
    public void aSwitchTurnedOffStaysOffWhenItsRowIsBoundAgain() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);
            SafetyTestSupport.drivingDevice();
            Application app = RuntimeEnvironment.getApplication();
            DriveDetectionListModule module = new DriveDetectionListModule();
            module.provideController(app, Schedulers.trampoline(), Schedulers.trampoline(),
                    new AnalyticsTracker(app, Amplitude.getInstance()), new DriveAnalysisManager(app));
            DriveDetectionListPresenter presenter = module.getPresenter();
            // Items are read from the presenter after onStart, as in the first test.
            presenter.onStart();
            DriveDetectionListCell cell = (DriveDetectionListCell) presenter.getItems().get(0).getItem();
            View row = LayoutInflater.from(app).inflate(R.layout.drive_detection_view_holder, null);
            FlexibleAdapter adapter = new FlexibleAdapter<>(new ArrayList<>());
            DriveDetectionListCell.DriveDetectionListViewHolder holder = cell.createViewHolder(row, adapter);
            // The first bind sets up the holder with the cell's initial state.
            cell.bindViewHolder(adapter, holder, 0, new ArrayList<>());

            holder.driveDetectionCell.setSwitchChecked(false);
            // Rebinding the same holder after the change is the case under test: the bind must not
            // reset the switch to checked.
            cell.bindViewHolder(adapter, holder, 0, new ArrayList<>());

            assertEquals(false, holder.driveDetectionCell.getSwitchChecked());
        }
    }
}
