package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.ui.fragment.NewsPagerItemFragment;
import com.gallelio.slidingmenu.ui.vo.NewsVO;
import com.velrilin.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowseNewsTest {

    @Before
    public void backend() throws Exception {
        TestBackend.start();
        TestBackend.login("13800000001");
    }

    @Test
    public void firstChannelShowsItsHeadlineAndNewsAndOpensAnItem() throws Exception {
        final NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        assertTrue(TestBackend.idleUntil(() -> activity.findViewById(R.id.lv_drag) != null
                && ((ListView) activity.findViewById(R.id.lv_drag)).getCount() > 2));
        ListView list = (ListView) activity.findViewById(R.id.lv_drag);
        View banner = list.getAdapter().getView(1, null, list);
        assertEquals(1, ((ViewPager) banner.findViewById(R.id.viewPager)).getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("规模猪场比例持续提升", ((TextView) row.findViewById(R.id.onlinetitle)).getText().toString());
        list.performItemClick(row, 2, 2);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("81002", ((NewsVO) detail.getSerializableExtra("newsModel")).getId());
    }

    /** The ad headline of 行情 (玉米价格 shown as 饲料团购) opens the advertised page. */
    @Test
    public void adHeadlineOpensItsPage() throws Exception {
        final NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        final ViewPager channels = (ViewPager) activity.findViewById(R.id.vp_news_list);
        assertTrue(TestBackend.idleUntil(() -> channels.getAdapter() != null));
        channels.setCurrentItem(1);
        final List<NewsPagerItemFragment> fragments = ReflectionHelpers.getField(activity, "fragments");
        assertTrue(TestBackend.idleUntil(() -> fragments.get(1).getView() != null
                && ((ListView) fragments.get(1).getView().findViewById(R.id.lv_drag)).getCount() > 2));
        ListView list = (ListView) fragments.get(1).getView().findViewById(R.id.lv_drag);
        ViewPager headlines = (ViewPager) list.getAdapter().getView(1, null, list).findViewById(R.id.viewPager);
        assertEquals(2, headlines.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            headlines.setCurrentItem(i);
            headlines.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            headlines.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        Intent ad = TestBackend.nextStarted(activity, ShowUrlActivity.class);
        assertEquals("饲料团购", ad.getStringExtra("title"));
        assertTrue(ad.getStringExtra("url").endsWith("page/supplier?id=1401"));
    }
}
