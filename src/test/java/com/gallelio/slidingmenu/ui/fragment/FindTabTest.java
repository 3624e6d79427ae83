package com.gallelio.slidingmenu.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.ui.activity.AccountTestSupport;
import com.gallelio.slidingmenu.ui.activity.ChooseMallActivity;
import com.gallelio.slidingmenu.ui.activity.ExhibitionActivity;
import com.gallelio.slidingmenu.ui.activity.NewsActivity;
import com.gallelio.slidingmenu.ui.activity.PriceMainActivity;
import com.gallelio.slidingmenu.ui.activity.QuestionActivity;
import com.gallelio.slidingmenu.ui.activity.ShowUrlActivity;
import com.gallelio.slidingmenu.ui.activity.TabActivity;
import com.velrilin.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FindTabTest {

    @Before
    public void backend() throws Exception {
        // Drops the log-in, flags and database an earlier test left in the app's singletons.
        AccountTestSupport.reset();
    }

    private static String opened() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsTheBannersAndOpensTheTiles() throws Exception {
        TestBackend.login("13800000002");
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        tabs.findViewById(R.id.layout_tab_find).performClick();
        TestBackend.idleUntil(() -> tabs.getSupportFragmentManager().findFragmentByTag("find") != null);
        View find = tabs.getSupportFragmentManager().findFragmentByTag("find").getView();
        ViewPager banners = (ViewPager) find.findViewById(R.id.vp_list);
        TestBackend.idleUntil(() -> banners.getAdapter() != null);
        // The stand-in serves three main banners from logo/getMainAdUrl.
        assertTrue(banners.getAdapter().getCount() >= 3);
        assertEquals(View.VISIBLE, banners.getVisibility());
        assertEquals(View.GONE, find.findViewById(R.id.iv_default_main_ad).getVisibility());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        long now = SystemClock.uptimeMillis();
        banners.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        banners.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent banner = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShowUrlActivity.class.getName(), banner.getComponent().getClassName());
        assertTrue(banner.getStringExtra("url").contains("/page/"));

        find.findViewById(R.id.layout_exhibition).performClick();
        assertEquals(ExhibitionActivity.class.getName(), opened());
        find.findViewById(R.id.layout_mall).performClick();
        assertEquals(ChooseMallActivity.class.getName(), opened());
        find.findViewById(R.id.layout_news).performClick();
        assertEquals(NewsActivity.class.getName(), opened());
        find.findViewById(R.id.layout_price).performClick();
        assertEquals(PriceMainActivity.class.getName(), opened());
        find.findViewById(R.id.layout_question).performClick();
        assertEquals(QuestionActivity.class.getName(), opened());
    }
}
