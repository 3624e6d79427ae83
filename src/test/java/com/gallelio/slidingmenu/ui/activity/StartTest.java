package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.ui.GallelioApplication;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void backend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void applicationLoadsEmojisAndBadges() {
        GallelioApplication app = GallelioApplication.getInstance();
        assertEquals(8, app.getEmojiMap().size());
        assertNotNull(app.vipIcon);
    }

    @Test
    public void splashOpensTheIntroOnFirstRun() throws Exception {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBackend.idleUntil(() -> MainActivity.executor != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartPictureActivity.class.getName(), next.getComponent().getClassName());
    }
}
