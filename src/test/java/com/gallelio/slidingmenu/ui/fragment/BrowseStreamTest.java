package com.gallelio.slidingmenu.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ListView;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.service.MessageService;
import com.gallelio.slidingmenu.ui.ScreenText;
import com.gallelio.slidingmenu.ui.StreamPosts;
import com.gallelio.slidingmenu.ui.activity.ImageActivity;
import com.gallelio.slidingmenu.ui.activity.TabActivity;
import com.gallelio.slidingmenu.ui.component.DragListView;
import com.velrilin.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowseStreamTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void backend() throws Exception {
        TestBackend.start();
        TestBackend.login("13800000003");
    }

    private TabActivity openTab() {
        return Robolectric.buildActivity(TabActivity.class).setup().get();
    }

    @Test
    public void cachedPostsShowFirstAndPullToRefreshFetchesNewOnes() throws Exception {
        String before = "先发的动态 " + System.nanoTime();
        new MessageService(app).publishFeed(null, before);
        // questions are listed with the posts
        assertTrue(ScreenText.of(StreamPosts.refreshedStream(openTab(), before)).contains("仔猪腹泻用什么药效果好？"));
        String text = "刷新后可见的动态 " + System.nanoTime();
        new MessageService(app).publishFeed(null, text);
        ListView list = StreamPosts.stream(openTab());
        assertTrue(ScreenText.of(list).contains(before));
        assertFalse(ScreenText.of(list).contains(text));
        ((DragListView) list).startRefresh();
        assertTrue(TestBackend.idleUntil(() -> ScreenText.of(list).contains(text)));
    }

    @Test
    public void loadMoreAppendsOlderPosts() throws Exception {
        String tag = "翻页 " + System.nanoTime() + " 第";
        for (int i = 0; i <= 10; i++) {
            new MessageService(app).publishFeed(null, tag + i + "条");
        }
        ListView list = StreamPosts.refreshedStream(openTab(), tag + "10条");
        assertFalse(ScreenText.of(list).contains(tag + "0条"));
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
                .findViewById(R.id.tv_load_more).performClick();
        assertTrue(TestBackend.idleUntil(() -> ScreenText.of(list).contains(tag + "0条")));
    }

    @Test
    public void tappedPictureOpensTheGallery() throws Exception {
        TabActivity tab = openTab();
        ListView list = StreamPosts.refreshedStream(tab, "今天新到一批长白种猪");
        int row = ScreenText.row(list, "今天新到一批长白种猪");
        list.getAdapter().getView(row, null, list).findViewById(R.id.iv_forward_img).performClick();
        assertEquals(ImageActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
    }
}
