package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.service.MessageService;
import com.gallelio.slidingmenu.service.NewsService;
import com.gallelio.slidingmenu.ui.ScreenText;
import com.gallelio.slidingmenu.ui.StreamPosts;
import com.velrilin.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharePostTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void backend() throws Exception {
        TestBackend.start();
        TestBackend.login("13800000001");
    }

    @Test
    public void newsPostInTheStreamIsSharedOut() throws Exception {
        String forwardId = new NewsService(app).getNewsDetail("81002", "1").getForwardId();
        new MessageService(app).updateFeedStatus(forwardId, "值得一读", false);
        TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        ListView list = StreamPosts.refreshedStream(tab, "规模猪场比例持续提升");
        int row = ScreenText.row(list, "规模猪场比例持续提升");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent open = shadowOf(tab).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        NewsDetailActivity news = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
        TestBackend.idleUntil(() -> ScreenText.of(news.findViewById(android.R.id.content)).contains("规模猪场比例持续提升"));
        news.findViewById(R.id.btn_share).performClick();
        assertTrue(TestBackend.idleUntil(() -> OnekeyShare.lastShown() != null
                && "规模猪场比例持续提升".equals(OnekeyShare.lastShown().getTitle())));
        assertTrue(OnekeyShare.lastShown().getText().contains("/s/"));
    }
}
