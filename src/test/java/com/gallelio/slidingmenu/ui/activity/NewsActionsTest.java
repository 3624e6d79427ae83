package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.ui.vo.CommentaryVO;
import com.gallelio.slidingmenu.ui.vo.NewsVO;
import com.velrilin.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsActionsTest {

    private NewsDetailActivity detail;

    @Before
    public void openArticle() throws Exception {
        TestBackend.start();
        TestBackend.login("13800000005");
        Intent intent = new Intent().putExtra("newsModel", new NewsVO("81004", "2"));
        detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        assertTrue(TestBackend.idleUntil(() -> detail.findViewById(R.id.webview) != null));
    }

    @Test
    public void commentShowsOnTheCommentPage() throws Exception {
        detail.findViewById(R.id.btn_say).performClick();
        Intent toInput = shadowOf(detail).getNextStartedActivity();
        final CommentInputToolActivity input = Robolectric.buildActivity(CommentInputToolActivity.class, toInput)
                .setup().get();
        ((EditText) input.findViewById(R.id.edit_comment)).setText("资讯评论一则 81004");
        input.findViewById(R.id.btn_send).performClick();
        assertTrue(TestBackend.idleUntil(() -> input.isFinishing()));

        shadowOf(detail).receiveResult(toInput, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        final ExpandableListView comments = (ExpandableListView) detail.findViewById(R.id.lv_common_item);
        assertTrue(TestBackend.idleUntil(() -> comments.getExpandableListAdapter() != null));
        assertEquals("资讯评论一则 81004",
                ((CommentaryVO) comments.getExpandableListAdapter().getGroup(0)).getComment());
        assertEquals("原文", ((TextView) detail.findViewById(R.id.iv_write_comment)).getText().toString());
    }

    @Test
    public void forwardGoesBackToTheStream() throws Exception {
        detail.findViewById(R.id.btn_forward).performClick();
        Intent toForward = shadowOf(detail).getNextStartedActivity();
        final ShareTextActivity forward = Robolectric.buildActivity(ShareTextActivity.class, toForward).setup().get();
        forward.findViewById(R.id.btn_right).performClick();
        assertTrue(TestBackend.idleUntil(() -> forward.isFinishing()));
        assertEquals("扩散成功！", ShadowToast.getTextOfLatestToast());

        shadowOf(detail).receiveResult(toForward, shadowOf(forward).getResultCode(), null);
        assertEquals(TabActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void collect() throws Exception {
        detail.findViewById(R.id.btn_collection).performClick();
        assertTrue(TestBackend.idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void shareAwardsTheSharePoints() throws Exception {
        detail.findViewById(R.id.btn_share).performClick();
        assertTrue(TestBackend.idleUntil(() -> ShadowToast.getLatestToast() != null
                && ShadowToast.getLatestToast().getView() != null));
        TextView text = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_content);
        assertEquals("分享成功,积分+2", text.getText().toString());
    }
}
