package com.selrator.coreEngine.support;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.selrator.EngineTestSupport;
import com.selrator.coreEngine.driving.DrivingEngineManager;
import com.selrator.coreEngine.storage.DataPaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Job 66: the engine keeps a production log of what it does, and hands it to the host app on
 * request as one file.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineLogsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = EngineTestSupport.freshEngine();
    }

    @Test
    public void requestedLogsHoldTheEngineStart() throws Exception {
        DrivingEngineManager manager = EngineTestSupport.resumeEngine(app, new EngineTestSupport.DeviceSensors(),
                new EngineTestSupport.HostListener());
        File logDir = new File(DataPaths.getProductionLogDir());
        EngineTestSupport.await(() -> logDir.exists() && logDir.listFiles().length > 0 && logDir.listFiles()[0].length() > 0);

        String[] logs = new String[1];
        manager.requestDrivingEngineLogs(path -> logs[0] = path);
        EngineTestSupport.await(() -> logs[0] != null);

        assertNotNull(logs[0]);
        String text = new String(Files.readAllBytes(new File(logs[0]).toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("startEngine : Driving Engine startEngine called!"));
    }
}
