/*
 * Covers the map options sheet in two ways. The first two tests build its module by hand on a new
 * event bus and drive the presenter and interactor directly, reading results from test observers
 * and the default shared preferences. The other three start a local backend, sign in and open the
 * sheet through the map screen with openSheet, then act on its views.
 */
package com.miritec.koko.map_options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.miritec.android.core360.bus.EventBus;

import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;

import com.miritec.backend.BackendStandIn;
import com.miritec.koko.KokoSession;
import com.miritec.koko.R;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The map options sheet: a chosen map type is saved and handed to the map, and the sheet closes. */
@RunWith(RobolectricTestRunner.class)
public class MapOptionsTest {

    @Test
    public void choosingSatelliteSavesTheModeAndSendsItToTheMap() {
        Application app = RuntimeEnvironment.getApplication();
        EventBus bus = new EventBus();
        MapOptionsModule module = new MapOptionsModule();
        MapOptionsPresenter presenter = module.providePresenter();
        // Trampoline schedulers run each task on the calling thread, so every emission below has
        // reached its subscribers and the preferences before the next statement runs.
        module.provideRouter(app, Schedulers.trampoline(), Schedulers.trampoline(), presenter, bus, app);
        // Both observers subscribe before onStart and before any emission, so they record every
        // bundle sent on channels 21 and 22.
        TestObserver<Bundle> options = bus.observe(21).test();
        TestObserver<Bundle> open = bus.observe(22).test();
        module.interactor.onStart();

        bus.emit(20, new Bundle());
        presenter.selectSatelliteView();

        // Reads the map options parcel from the first bundle on channel 21. get(0) throws if
        // nothing was sent there.
        assertEquals(2, ((MapOptions) options.values().get(0).getParcelable("KEY_MAP_OPTIONS")).getMode());
        // The default 0 comes back when nothing was saved under the key, so this fails unless the
        // selection wrote a mode.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("pref_map_mode", 0));
        // Only the last bundle on channel 22 counts, so earlier values on that channel do not
        // matter.
        assertEquals(false, open.values().get(open.valueCount() - 1).getBoolean("KEY_MAP_OPTIONS_OPEN"));
    }

    /** Once the sheet's screen stops, a close request on the bus no longer drives it. */
    @Test
    public void aStoppedSheetIgnoresACloseRequest() {
        Application app = RuntimeEnvironment.getApplication();
        EventBus bus = new EventBus();
        MapOptionsModule module = new MapOptionsModule();
        MapOptionsPresenter presenter = module.providePresenter();
        module.provideRouter(app, Schedulers.trampoline(), Schedulers.trampoline(), presenter, bus, app);
        module.interactor.onStart();
        bus.emit(20, new Bundle());
        // Subscribed after the emission on channel 20, so whatever that emission caused is not
        // recorded, and only bundles sent after the stop can fail the check.
        TestObserver<Bundle> open = bus.observe(22).test();

        module.interactor.onStop();
        bus.emit(23, new Bundle());

        open.assertNoValues();
    }

    @Test
    public void theSheetsCloseButtonClosesIt() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            MapOptionsView sheet = openSheet(server);

            KokoSession.tap(sheet.findViewById(R.id.close_btn));
            KokoSession.idle(500);

            // isShown is false when the view or any ancestor is not visible, so this holds
            // whichever of them the close hides.
            assertEquals(false, sheet.findViewById(R.id.selection_view).isShown());
        }
    }

    @Test
    public void tappingSatelliteInTheSheetSavesItAndTheClosedSheetHidesTheModes() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            MapOptionsView sheet = openSheet(server);

            KokoSession.tap(sheet.findViewById(R.id.btnSatellite));
            KokoSession.idle(500);

            assertEquals(2, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("pref_map_mode", 0));
            assertEquals(false, sheet.findViewById(R.id.btnSatellite).isShown());
        }
    }

    @Test
    public void theChosenModesLabelIsNotPaintedOverByItsHighlight() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            MapOptionsView sheet = openSheet(server);
            TextView label = sheet.findViewById(R.id.tvAutoLabel);

            // Walks up from the label and stops before the sheet, so the sheet's own background is
            // never compared. The label must lie inside the sheet for the walk to end there.
            for (View v = label; v != sheet; v = (View) v.getParent()) {
                if (v.getBackground() instanceof ColorDrawable) {
                    // Only plain color backgrounds are compared, and the whole ARGB int must
                    // match, so the same hue with another alpha passes.
                    assertNotEquals("the label lies on its own highlight", label.getCurrentTextColor(), ((ColorDrawable) v.getBackground()).getColor());
                }
            }
        }
    }

    /** Ann on the map screen taps its map options button: the sheet, once open. */
    private static MapOptionsView openSheet(BackendStandIn server) throws Exception {
        SafetyTestSupport.signIn(server);
        KokoSession.flags(server, "koko");
        RootActivity root = KokoSession.launch();
        KokoSession.idle(500);
        KokoSession.tap(root.getWindow().getDecorView().findViewById(R.id.map_options_button));
        // Searches the whole window until the sheet appears, then fetches it again for use.
        SafetyTestSupport.await(() -> KokoSession.find(root.getWindow().getDecorView(), MapOptionsView.class) != null);
        MapOptionsView sheet = KokoSession.find(root.getWindow().getDecorView(), MapOptionsView.class);
        KokoSession.idle(500);
        return sheet;
    }
}
