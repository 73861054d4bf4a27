/*
 * Runs an upload against a local HTTPS server. Before each test, startServer creates a self-signed
 * key pair with keytool and makes the JVM trust that same PKCS12 file. It then serves every path,
 * recording the method, path, Authorization header and body of each request and answering 202.
 * setUp resumes the engine, sets credentials and points the internal configuration's base URL at
 * the server's port. The first test records a drive, checks that job 2222 is pending for
 * TripUploadJobIntentService, runs its work directly and checks the POST and the removal of the
 * trip's encrypted file. tearDown stops the server and clears the trust-store properties so they
 * do not carry into later tests in the same JVM.
 */
package com.selrator.coreEngine.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.selrator.EngineTestSupport;
import com.selrator.coreEngine.InternalConfiguration.ConfigurationData;
import com.selrator.coreEngine.InternalConfiguration.InternalConfigurationManager;
import com.selrator.coreEngine.driving.DrivingEngineManager;
import com.selrator.coreEngine.storage.DataPaths;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Job 64: a finished trip is queued for upload and the upload job posts it to the telematics
 * server, here a local HTTPS server that the engine's internal configuration points at. The JDK's
 * own TLS (not Robolectric's Conscrypt) runs the client side, so that the JVM trust store set
 * below applies.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TripUploadTest {
    /**
     * One password serves as the keystore and key password for keytool, for loading the store, for
     * the key manager and for the JVM trust store.
     */
    private static final char[] PASSWORD = "changeit".toCharArray();
    private Application app;
    private HttpsServer server;
    /**
     * Each entry holds three strings: method and path, the Authorization header, and the body.
     * They are added on the server's handler thread under a lock on the list.
     */
    private final List<String[]> received = new ArrayList<>();
    private final EngineTestSupport.DeviceSensors sensors = new EngineTestSupport.DeviceSensors();
    private final EngineTestSupport.HostListener host = new EngineTestSupport.HostListener();

    @Before
    public void setUp() throws Exception {
        app = EngineTestSupport.freshEngine();
        startServer();
        DrivingEngineManager manager = EngineTestSupport.resumeEngine(app, sensors, host);
        // setAcmeCredentials must accept the three values; the third, sensor-9, is what the upload
        // later sends as its bearer token.
        assertTrue(manager.setAcmeCredentials("device-secret", "group-7", "sensor-9"));
        ConfigurationData config = new ConfigurationData();
        // The server was bound to port 0, so its real port is read back from getAddress and put
        // into the URL.
        config.setArityBaseUrl("https://127.0.0.1:" + server.getAddress().getPort() + "/drivingBehavior/v2/data");
        InternalConfigurationManager.setInternalConfiguration(app, config);
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.stop(0);
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
    }

    @Test
    public void finishedTripIsQueuedAndPostedToTheServer() throws Exception {
        // Starting 400 s ago, the 240 one-second fixes end 160 s before now.
        long start = System.currentTimeMillis() - 400_000L;
        EngineTestSupport.startDrive(app, sensors, EngineTestSupport.fix(start, 37.0, -122.0, 13.4f));
        double lat = 37.0;
        for (int i = 1; i <= 240; i++) {
            // Each step is 13.4 m north, so 240 fixes cover 3,216 m, about 2.0 miles, which is the
            // distance checked in the uploaded JSON.
            lat += 13.4 / 111_320.0;
            sensors.push(EngineTestSupport.fix(start + i * 1000L, lat, -122.0, 13.4f));
        }
        DrivingEngineManager.getInstance().stopTripRecording();

        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The upload job is expected under job id 2222 right after stopTripRecording, and the
        // service it names is checked next.
        JobInfo upload = scheduler.getPendingJob(2222);
        assertNotNull(upload);
        assertEquals(TripUploadJobIntentService.class.getName(), upload.getService().getClassName());

        // what the scheduler hands the service for this job
        String tripId = host.ended.get(0).getTripId();
        TripUploadJobIntentService service = Robolectric.setupService(TripUploadJobIntentService.class);
        // The extras mirror what the scheduled job carries: the trip id and no bulk upload. The
        // assertions that follow read received at once, so they expect the POST to have finished
        // when onHandleWork returns.
        service.onHandleWork(new Intent().putExtra("TripId", tripId).putExtra("TriggerBulkUpload", false));

        assertEquals(1, received.size());
        assertEquals("POST /drivingBehavior/v2/data", received.get(0)[0]);
        assertEquals("Bearer sensor-9", received.get(0)[1]);
        JSONObject trip = new JSONObject(received.get(0)[2]).getJSONObject("tripSummaryUpload");
        assertEquals(tripId, trip.getString("tripId"));
        // The trip JSON is taken from the tripSummaryUpload object in the body, and its distance
        // is checked within 0.2 miles.
        assertEquals(2.0, trip.getDouble("distance"), 0.2);
        // an uploaded trip leaves the pending trip files
        assertFalse(new File(DataPaths.getEncryptedJsonPath(tripId)).exists());
    }

    @Test
    public void uploadWorkWithoutSensorIdsLeavesNoUploadInProgress() {
        // the host switches to token sign-in, which drops the group and sensor ids
        DrivingEngineManager.getInstance().setReferenceData("device-token");
        TripUploadJobIntentService service = Robolectric.setupService(TripUploadJobIntentService.class);
        service.onHandleWork(new Intent().putExtra("TripId", "trip-1").putExtra("TriggerBulkUpload", false));

        // The static flag is read after onHandleWork returns and must be false, so work that
        // cannot upload must not leave it set.
        assertFalse(TripUploadJobIntentService.uploadInProgress);
    }

    /**
     * An HTTPS server on 127.0.0.1 with a self-signed certificate that this JVM is told to trust.
     */
    private void startServer() throws Exception {
        File keyStore = new File(Files.createTempDirectory("engine-tls").toFile(), "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", keyStore.getPath(), "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        // waitFor blocks until keytool exits, and a nonzero exit fails setup before any TLS setup
        // runs.
        assertEquals(0, keytool.waitFor());
        // The file that holds the server's key pair is also the JVM trust store, so the client
        // trusts the server's self-signed certificate.
        System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        // Passing null for trust managers and random source makes the context use the provider's
        // defaults.
        tls.init(keyManagers.getKeyManagers(), null, null);

        // Port 0 asks the system for a free port, and a backlog of 0 uses the system default.
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (received) {
                received.add(new String[]{exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(),
                        exchange.getRequestHeaders().getFirst("Authorization"), body});
            }
            // A length of -1 sends the 202 status with no response body.
            exchange.sendResponseHeaders(202, -1);
            exchange.close();
        });
        server.start();
    }
}
