package com.gallelio.slidingmenu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import backend.BackendServer;

import cn.jpush.im.android.api.JMessageClient;

import com.gallelio.slidingmenu.service.UserService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the backend stand-in once per test run on the host that the build points the app at
 * (the system property gallelio.server.host, set in the pom) and puts it and the app back to their
 * first state before each test, and lets a test run the main looper while the app's background
 * calls reach it.
 */
public final class TestBackend {

    private static BackendServer server;
    private static final List<Throwable> crashes = new ArrayList<Throwable>();

    private TestBackend() {
    }

    /**
     * Also takes over the app's crash handler (which logs and exits the process), so that a
     * crash on a background thread fails the test instead of ending the test run.
     */
    public static synchronized BackendServer start() throws Exception {
        crashes.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        if (server == null) {
            String host = System.getProperty("gallelio.server.host");
            try {
                server = BackendServer.start(Integer.parseInt(host.substring(host.indexOf(':') + 1)));
            } catch (BindException alreadyRunning) {
                return null;
            }
        } else {
            server.reset();
        }
        resetApp();
        return server;
    }

    /** The running stand-in, as start() left it. */
    public static BackendServer server() {
        return server;
    }

    /**
     * Drops what an earlier test left in the IM stand-in (the app's own singletons are dropped by
     * TestGallelioApplication); the SD card is mounted.
     */
    private static void resetApp() {
        JMessageClient.logout();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JMessageClient.class, "conversationsByUser")).clear();
        ((Set<?>) ReflectionHelpers.getStaticField(JMessageClient.class, "dissolvedGroups")).clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Logs a seed user of the stand-in in through the app's own UserService (mobiles
     * 13800000001 to 13800000007, password 123456), as the log-in screen does.
     */
    public static void login(String mobile) throws Exception {
        new UserService(RuntimeEnvironment.getApplication()).login(mobile, "123456");
    }

    /** The next activity that from started whose class is cls, passing over others; null if none. */
    public static Intent nextStarted(Activity from, Class<?> cls) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!crashes.isEmpty()) {
                throw new AssertionError("the app crashed", crashes.get(0));
            }
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
