package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.service.NewsService;
import com.gallelio.slidingmenu.ui.vo.CategoryVO;
import com.velrilin.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsChannelsTest {

    @Before
    public void backend() throws Exception {
        TestBackend.start();
        TestBackend.login("13800000002");
    }

    @Test
    public void removedChannelMovesToTheOtherGridAndStaysRemoved() throws Exception {
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_news_list);
        assertTrue(TestBackend.idleUntil(() -> pager.getAdapter() != null));
        int channels = pager.getAdapter().getCount();

        activity.findViewById(R.id.tv_handle_news_type_open).performClick();
        GridView mine = (GridView) activity.findViewById(R.id.gv_my_channel);
        GridView more = (GridView) activity.findViewById(R.id.gv_more_channel);
        int position = indexOf(mine, "技术");
        mine.performItemClick(null, position, position);
        assertEquals(1, more.getAdapter().getCount());
        activity.findViewById(R.id.tv_handle_news_type_close).performClick();

        assertEquals(channels - 1, pager.getAdapter().getCount());
        final NewsService service = new NewsService(activity);
        assertTrue(TestBackend.idleUntil(() -> service.getCachedCategories().size() == channels - 1));
        for (CategoryVO channel : service.getCachedCategories()) {
            assertTrue(!"技术".equals(channel.getName()));
        }

        activity.findViewById(R.id.tv_handle_news_type_open).performClick();
        position = indexOf(more, "技术");
        more.performItemClick(null, position, position);
        activity.findViewById(R.id.tv_handle_news_type_close).performClick();
        assertTrue(TestBackend.idleUntil(() -> service.getCachedCategories().size() == channels
                && "技术".equals(service.getCachedCategories().get(channels - 1).getName())));
    }

    private static int indexOf(GridView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((CategoryVO) grid.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError(name + " not in the grid");
    }
}
