/*
 * Checks the engine's production log in three ways. The first test resumes the engine, waits for a
 * non-empty log file and then asks the manager for the logs; the returned file must contain the
 * engine-start line. The second test fills the log directory with twelve dated files, the newest
 * at 960 KiB, then resumes the engine. It waits until the two oldest files are gone and eleven
 * remain. The third test calls ZipUtil.zipFolder directly on a trip folder whose two subfolders
 * each hold a file named data.csv.
 */
package com.selrator.coreEngine.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        // The wait ends once the directory holds files and the first one listed has content, so
        // the later request finds a written log.
        EngineTestSupport.await(() -> logDir.exists() && logDir.listFiles().length > 0 && logDir.listFiles()[0].length() > 0);

        String[] logs = new String[1];
        // The callback runs later, so the path goes into a one-element array that the lambda can
        // assign; the wait below polls that array until it is set.
        manager.requestDrivingEngineLogs(path -> logs[0] = path);
        EngineTestSupport.await(() -> logs[0] != null);

        assertNotNull(logs[0]);
        String text = new String(Files.readAllBytes(new File(logs[0]).toPath()), StandardCharsets.UTF_8);
        // The exact text the engine logs when startEngine runs.
        assertTrue(text.contains("startEngine : Driving Engine startEngine called!"));
    }

    @Test
    public void aFullLogDirectoryDropsItsOldestLogs() throws Exception {
        // twelve logs from earlier sessions, a minute apart; the newest is full
        File logDir = new File(DataPaths.getProductionLogDir());
        logDir.mkdirs();
        // The first file is stamped an hour ago and each later one a minute after the one before.
        // Names and modification times hold the same millisecond value, so ordering by either
        // gives the same oldest file.
        long first = System.currentTimeMillis() - 3_600_000L;
        File[] old = new File[12];
        for (int i = 0; i < 12; i++) {
            old[i] = new File(logDir, (first + i * 60_000L) + ".txt");
            // Files 0 to 10 hold 100 bytes each, and the last, old[11], holds 960 × 1024 = 983,040
            // bytes.
            Files.write(old[i].toPath(), new byte[i == 11 ? 960 * 1024 : 100]);
            old[i].setLastModified(first + i * 60_000L);
        }
        EngineTestSupport.resumeEngine(app, new EngineTestSupport.DeviceSensors(), new EngineTestSupport.HostListener());
        // Waits until the directory is down to eleven files and old[1] is gone; the checks below
        // pin down that old[0] and old[1] were deleted while old[2] and the full newest file
        // stayed.
        EngineTestSupport.await(() -> logDir.listFiles().length == 11 && !old[1].exists());

        assertFalse(old[0].exists());
        assertFalse(old[1].exists());
        assertTrue(old[2].exists());
        assertTrue(old[11].exists());
    }

    @Test
    public void aTripFolderZipsFilesOfTheSameNameInTwoSubfolders() throws Exception {
        // Each subfolder gets a data.csv whose content is the subfolder's own name, so the two
        // files share a name but not their bytes.
        File trip = new File(DataPaths.getRawDataPath("T1"));
        for (String sub : new String[]{"T1gps", "T1motion"}) {
            new File(trip, sub).mkdirs();
            Files.write(new File(trip, sub + File.separator + "data.csv").toPath(), sub.getBytes(StandardCharsets.UTF_8));
        }
        // zipFolder reports success through its return value, and the archive is written beside
        // the folder with a .zip suffix.
        assertTrue(ZipUtil.zipFolder(trip.getPath(), trip.getPath() + ".zip"));
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(trip.getPath() + ".zip")) {
            // Exactly two entries are expected, one for each data.csv, with no separate entries
            // for the folders and neither file replacing the other.
            assertEquals(2, zip.size());
        }
    }
}
