package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.service.MessageService;
import com.gallelio.slidingmenu.ui.ScreenText;
import com.gallelio.slidingmenu.ui.StreamPosts;
import com.velrilin.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LikePostTest {

    @Before
    public void backend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void likeThenUnlikeTogglesTheLike() throws Exception {
        TestBackend.login("13800000007");
        String text = "点赞用的动态 " + System.nanoTime();
        String fid = StreamPosts.publish(RuntimeEnvironment.getApplication(), text);
        TestBackend.login("13800000006");
        NewHallDetailActivity detail = StreamPosts.openDetail(fid, text);
        ListView list = (ListView) detail.findViewById(R.id.lv_common_item);
        ScreenText.find(list, R.id.layout_zan_num).performClick();
        assertTrue(TestBackend.idleUntil(() -> "赞了一下".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(ScreenText.of(list).contains("赞(1)"));
        assertTrue(ScreenText.of(list).contains("杨磊"));
        ScreenText.find(list, R.id.layout_zan_num).performClick();
        assertTrue(TestBackend.idleUntil(() -> "您取消了赞".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ScreenText.of(list).contains("赞(1)"));
        assertFalse(ScreenText.of(list).contains("杨磊"));
        assertTrue(new MessageService(RuntimeEnvironment.getApplication()).getNewsDetail(fid, false, null).getAdmins().isEmpty());
    }

    @Test
    public void likeThenUnlikeFromTheStreamRow() throws Exception {
        TestBackend.login("13800000007");
        String text = "列表点赞的动态 " + System.nanoTime();
        StreamPosts.publish(RuntimeEnvironment.getApplication(), text);
        TestBackend.login("13800000006");
        TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        ListView list = StreamPosts.refreshedStream(tab, text);
        list.getAdapter().getView(ScreenText.row(list, text), null, list).findViewById(R.id.layout_zan_num).performClick();
        assertTrue(TestBackend.idleUntil(() -> "赞了一下".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(ScreenText.of(list.getAdapter().getView(ScreenText.row(list, text), null, list)).contains("杨磊"));
        list.getAdapter().getView(ScreenText.row(list, text), null, list).findViewById(R.id.layout_zan_num).performClick();
        assertTrue(TestBackend.idleUntil(() -> "您取消了赞".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ScreenText.of(list.getAdapter().getView(ScreenText.row(list, text), null, list)).contains("杨磊"));
    }
}
