package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.service.MessageService;
import com.gallelio.slidingmenu.ui.ScreenText;
import com.gallelio.slidingmenu.ui.StreamPosts;
import com.gallelio.slidingmenu.ui.vo.ResourceVO;
import com.velrilin.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForwardPostTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void backend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void forwardAsACommentFromTheDetail() throws Exception {
        TestBackend.login("13800000007");
        String text = "扩散用的动态 " + System.nanoTime();
        String fid = StreamPosts.publish(app, text);
        TestBackend.login("13800000005");
        NewHallDetailActivity detail = StreamPosts.openDetail(fid, text);
        ListView list = (ListView) detail.findViewById(R.id.lv_common_item);
        ScreenText.find(list, R.id.layout_kuosan_num).performClick();
        ShareTextActivity forward = Robolectric.buildActivity(ShareTextActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        assertTrue(ScreenText.of(forward.findViewById(R.id.tv_text_share)).contains(text));
        ((EditText) forward.findViewById(R.id.edit_share_text)).setText("转给大家看看");
        ((CheckBox) forward.findViewById(R.id.common_shared_favor)).setChecked(true);
        forward.findViewById(R.id.btn_right).performClick();
        assertTrue(TestBackend.idleUntil(forward::isFinishing));
        assertEquals("扩散成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(11, shadowOf(forward).getResultCode());
        ResourceVO shown = new MessageService(app).getNewsDetail(fid, false, null);
        assertEquals("陈静", shown.getFans().get(0).getNickName());
        NewHallDetailActivity again = StreamPosts.openDetail(fid, "转给大家看看");
        assertTrue(ScreenText.of(again.findViewById(R.id.lv_common_item)).contains("转给大家看看"));
    }

    @Test
    public void forwardOfADeletedPostShowsTheServerError() throws Exception {
        TestBackend.login("13800000007");
        String fid = StreamPosts.publish(app, "马上删除的动态 " + System.nanoTime());
        TestBackend.login("13800000005");
        ShareTextActivity forward = Robolectric.buildActivity(ShareTextActivity.class,
                new Intent().putExtra("fid", fid).putExtra("textContent", "马上删除的动态")).setup().get();
        TestBackend.login("13800000007");
        new MessageService(app).cancelShare(fid);
        TestBackend.login("13800000005");
        forward.findViewById(R.id.btn_right).performClick();
        assertTrue(TestBackend.idleUntil(() -> "操作失败，请稍后重试(10005)".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(forward.isFinishing());
    }

    @Test
    public void ownPostCannotBeForwarded() throws Exception {
        TestBackend.login("13800000005");
        String text = "自己的动态 " + System.nanoTime();
        NewHallDetailActivity detail = StreamPosts.openDetail(StreamPosts.publish(app, text), text);
        ScreenText.find((ListView) detail.findViewById(R.id.lv_common_item), R.id.layout_kuosan_num).performClick();
        assertEquals("不能扩散自己的动态!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
