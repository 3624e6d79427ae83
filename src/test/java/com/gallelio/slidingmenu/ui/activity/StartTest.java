package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.dao.ConfigInfoPrefs;
import com.gallelio.slidingmenu.dao.ContentDatabaseHelper;
import com.gallelio.slidingmenu.ui.GallelioApplication;
import com.velrilin.main.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void backend() throws Exception {
        // Drops the log-in, flags and database an earlier test left in the app's singletons.
        AccountTestSupport.reset();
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
        // The config from common/getBaseInfo is saved (the stand-in's maxLabels is 4).
        TestBackend.idleUntil(() -> ConfigInfoPrefs.getInstance(splash).getMaxLabels() == 4);
        assertEquals(4, ConfigInfoPrefs.getInstance(splash).getMaxLabels());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartPictureActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void introsNextOnTheThirdPageOpensTheTabsAndTheSplashGoesThereAfter() {
        StartPictureActivity intro = Robolectric.buildActivity(StartPictureActivity.class).setup().get();
        ViewPager pages = (ViewPager) intro.findViewById(R.id.vp_start_picture);
        View next = intro.findViewById(R.id.tv_next);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(View.GONE, next.getVisibility());
        pages.setCurrentItem(2);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals(TabActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());

        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(TabActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void coachMarkShowsOnceThenNever() throws Exception {
        TestBackend.login("13800000003");
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        Intent guideIntent = startedGuide(tabs);
        assertEquals(GuideActivity.GuidePosition.STREAM.ordinal(), guideIntent.getIntExtra("guidePosition", -1));
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        assertFalse(guide.isFinishing());
        guide.findViewById(R.id.iv_guide).performClick();
        assertTrue(guide.isFinishing());

        // Shown once: the next visit to the tabs opens no stream guide, and the guide itself closes.
        assertEquals(null, startedGuide(Robolectric.buildActivity(TabActivity.class).setup().get()));
        assertTrue(Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get().isFinishing());
    }

    @Test
    public void anUpdateFromVersion34ResetsTheDatabaseAndOpensIt() {
        SQLiteDatabase db = openAfterUpdateFrom(34, "CREATE TABLE user (_id INTEGER PRIMARY KEY, uid TEXT)",
                "INSERT INTO user (uid) VALUES ('10001')");
        assertEquals(41, db.getVersion());
        assertEquals(0, count(db, "user"));
        assertEquals(0, count(db, "draft_box"));
    }

    @Test
    public void anUpdateFromVersion13BuildsTheMissingTables() {
        SQLiteDatabase db = openAfterUpdateFrom(13,
                "CREATE TABLE systemMsg (msg_id INTEGER PRIMARY KEY autoincrement, message TEXT, createTime LONG)");
        assertEquals(0, count(db, "user"));
        assertEquals(0, count(db, "draft_box"));
    }

    /** content.db as an older version of the app left it, then opened by this version. */
    private static SQLiteDatabase openAfterUpdateFrom(int version, String... statements) {
        Context app = RuntimeEnvironment.getApplication();
        if (ContentDatabaseHelper.instance != null) {
            ContentDatabaseHelper.instance.close();
            ContentDatabaseHelper.instance = null;
        }
        app.deleteDatabase("content.db");
        SQLiteDatabase old = app.openOrCreateDatabase("content.db", Context.MODE_PRIVATE, null);
        for (String statement : statements) {
            old.execSQL(statement);
        }
        old.setVersion(version);
        old.close();
        return ContentDatabaseHelper.getInstance(app).getWritableDatabase();
    }

    private static int count(SQLiteDatabase db, String table) {
        Cursor cursor = db.rawQuery("select * from " + table, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static Intent startedGuide(TabActivity tabs) {
        for (Intent started; (started = shadowOf(tabs).getNextStartedActivity()) != null; ) {
            if (GuideActivity.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }
}
