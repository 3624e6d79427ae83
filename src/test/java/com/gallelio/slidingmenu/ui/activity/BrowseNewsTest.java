package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.ui.vo.NewsVO;
import com.velrilin.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
