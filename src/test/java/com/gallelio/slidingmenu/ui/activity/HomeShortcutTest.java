package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.velrilin.main.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeShortcutTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private List<Intent> shortcutRequests() {
        List<Intent> requests = new ArrayList<Intent>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                requests.add(sent);
            }
        }
        return requests;
    }

    @Test
    public void firstStartAsksTheLauncherForOneShortcutToTheSplash() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(MainActivity.class).setup();
        List<Intent> requests = shortcutRequests();
        assertEquals(1, requests.size());
        assertEquals(app.getString(R.string.app_name), requests.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertFalse(requests.get(0).getBooleanExtra("duplicate", true));
        Intent opens = requests.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, opens.getAction());
    }
}
