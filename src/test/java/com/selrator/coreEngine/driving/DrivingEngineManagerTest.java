/*
 * Runs the host-facing lifecycle of DrivingEngineManager as one ordered sequence, because each
 * step depends on the state the one before it left. A configuration with a speed limit of 70 is
 * accepted and becomes the active one. A second one with a limit of 10 is refused and leaves 70 in
 * place. Resuming the engine then moves the mode from 3 to 0 and records a user start in
 * DataStore. Finally shutdownEngine returns the mode to 3 and swaps the two stored user flags.
 */
package com.selrator.coreEngine.driving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.selrator.EngineTestSupport;
import com.selrator.coreEngine.config.ConfigValidator;
import com.selrator.coreEngine.config.TripConfig;
import com.selrator.coreEngine.storage.DataStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 60: the host app configures the engine, starts it and shuts it down through
 * DrivingEngineManager.
 */
@RunWith(RobolectricTestRunner.class)
public class DrivingEngineManagerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = EngineTestSupport.freshEngine();
    }

    @Test
    public void configuresStartsAndShutsDownTheEngine() {
        DrivingEngineManager manager = DrivingEngineManager.getInstance();
        TripConfig config = new TripConfig();
        config.setSpeedLimit(70);
        // setConfiguration reports acceptance through its return value, and an accepted config is
        // what ConfigValidator.getActiveConfiguration hands back afterwards.
        assertTrue(manager.setConfiguration(config));
        assertEquals(70f, ConfigValidator.getActiveConfiguration().getSpeedLimit(), 0f);
        TripConfig contradictory = new TripConfig();
        contradictory.setSpeedLimit(10);
        // The limit of 10 is refused, and the next assertion shows that a refused config does not
        // replace the active one, which still reads 70.
        assertFalse(manager.setConfiguration(contradictory));
        assertEquals(70f, ConfigValidator.getActiveConfiguration().getSpeedLimit(), 0f);

        // 3: shut down; 0: started and idle, waiting for a drive
        assertEquals(3, manager.getEngineMode());
        // The sensors and listener passed here are never read again; this test checks only the
        // mode and the stored flags.
        EngineTestSupport.resumeEngine(app, new EngineTestSupport.DeviceSensors(), new EngineTestSupport.HostListener());
        assertEquals(0, manager.getEngineMode());
        assertTrue(DataStore.hasEngineStartedByUser(app));

        // After shutdown, DataStore must show a user shutdown and no longer a user start; both
        // flags are checked.
        manager.shutdownEngine();
        assertEquals(3, manager.getEngineMode());
        assertTrue(DataStore.isEngineShutdownByUser(app));
        assertFalse(DataStore.hasEngineStartedByUser(app));
    }
}
