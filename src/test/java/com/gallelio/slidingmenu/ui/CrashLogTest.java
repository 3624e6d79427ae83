package com.gallelio.slidingmenu.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.ui.activity.AccountTestSupport;
import com.gallelio.slidingmenu.ui.activity.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * An uncaught exception is written to the error log with the device info (the app's handler then
 * ends the process, which a test cannot do), and the next start uploads it.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {

    private GallelioApplication app;
    private Thread.UncaughtExceptionHandler installed;

    @Before
    public void setUp() throws Exception {
        installed = Thread.getDefaultUncaughtExceptionHandler();
        AccountTestSupport.reset();
        TestBackend.login("13800000004");
        app = (GallelioApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void crashIsLoggedWithTheDeviceAndUploadedAtTheNextStart() throws Exception {
        assertSame(app, installed);
        String crash = "crash-" + System.nanoTime();
        // What uncaughtException does before it ends the process.
        app.collectDeviceInfo(app);
        app.saveCrashLog(new IllegalStateException("outer", new RuntimeException(crash)));
        String log = new String(Files.readAllBytes(new File(BonConstants.BASE_DIR, "error.log").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(log.contains("versionCode=1\n"));
        assertTrue(log.contains("MODEL="));
        assertTrue(log.contains("java.lang.IllegalStateException: outer"));
        assertTrue(log.contains("Caused by: java.lang.RuntimeException: " + crash));

        // The logs wait for a faster network than the emulated phone's default 2G one: Wi-Fi.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        int logsBefore = TestBackend.server().uploadedLogs("log").size();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(TestBackend.idleUntil(() -> TestBackend.server().uploadedLogs("error").stream()
                .anyMatch(text -> text.contains(crash) && text.contains("MODEL="))));
        assertFalse(new File(BonConstants.BASE_DIR, "error.log").exists());
        // The start also uploads its usage log (errorLogs/addLog), naming the logged-in user.
        assertTrue(TestBackend.idleUntil(() -> TestBackend.server().uploadedLogs("log").size() > logsBefore));
        List<String> logs = TestBackend.server().uploadedLogs("log");
        assertTrue(logs.get(logs.size() - 1).contains("\"userName\":\"13800000004\""));
    }
}
