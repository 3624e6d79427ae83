package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.service.CommentService;
import com.gallelio.slidingmenu.ui.ScreenText;
import com.gallelio.slidingmenu.ui.StreamPosts;
import com.velrilin.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentOnPostTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private String text;
    private String fid;

    @Before
    public void post() throws Exception {
        TestBackend.start();
        TestBackend.login("13800000005");
        text = "评论用的动态 " + System.nanoTime();
        fid = StreamPosts.publish(app, text);
    }

    /** Opens the input screen from the detail, sends words and hands the result back. */
    private void send(NewHallDetailActivity detail, String words) throws Exception {
        CommentInputToolActivity input = Robolectric.buildActivity(CommentInputToolActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) input.findViewById(R.id.edit_comment)).setText(words);
        input.findViewById(R.id.btn_send).performClick();
        assertTrue(TestBackend.idleUntil(input::isFinishing));
        shadowOf(detail).receiveResult(new Intent(detail, CommentInputToolActivity.class),
                shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
    }

    @Test
    public void commentShowsUnderThePost() throws Exception {
        NewHallDetailActivity detail = StreamPosts.openDetail(fid, text);
        ListView list = (ListView) detail.findViewById(R.id.lv_common_item);
        ScreenText.find(list, R.id.layout_comment_num).performClick();
        send(detail, "我来说两句");
        assertTrue(TestBackend.idleUntil(() -> ScreenText.of(list).contains("我来说两句")));
        assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void replyToAnotherUsersComment() throws Exception {
        TestBackend.login("13800000006");
        new CommentService(app).fetchComment(fid, null, "请问在哪里");
        TestBackend.login("13800000005");
        NewHallDetailActivity detail = StreamPosts.openDetail(fid, "请问在哪里");
        ListView list = (ListView) detail.findViewById(R.id.lv_common_item);
        list.getAdapter().getView(ScreenText.row(list, "请问在哪里"), null, list).performClick();
        send(detail, "济南历城");
        assertTrue(TestBackend.idleUntil(() -> ScreenText.of(list).contains("济南历城")));
    }

    @Test
    public void ownCommentCanBeDeletedOthersOnlyCopied() throws Exception {
        new CommentService(app).fetchComment(fid, null, "写错了要删");
        TestBackend.login("13800000006");
        new CommentService(app).fetchComment(fid, null, "别人的评论");
        TestBackend.login("13800000005");
        NewHallDetailActivity detail = StreamPosts.openDetail(fid, "写错了要删");
        ListView list = (ListView) detail.findViewById(R.id.lv_common_item);
        ScreenText.longPress(list, "别人的评论");
        assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        ScreenText.longPress(list, "写错了要删");
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu).clickOnItem(1);
        assertTrue(TestBackend.idleUntil(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ScreenText.of(list).contains("写错了要删"));
        NewHallDetailActivity again = StreamPosts.openDetail(fid, "别人的评论");
        assertFalse(ScreenText.of(again.findViewById(R.id.lv_common_item)).contains("写错了要删"));
    }

    @Test
    public void commentStartingWithATimeIsListed() throws Exception {
        new CommentService(app).fetchComment(fid, null, "08:30 到场");
        NewHallDetailActivity detail = StreamPosts.openDetail(fid, "08:30 到场");
        assertTrue(ScreenText.of(detail.findViewById(R.id.lv_common_item)).contains("08:30 到场"));
    }

    @Test
    public void emptyCommentIsRefused() {
        CommentInputToolActivity input = Robolectric.buildActivity(CommentInputToolActivity.class,
                new Intent().putExtra("forwardId", fid)).setup().get();
        input.findViewById(R.id.btn_send).performClick();
        assertEquals(app.getString(R.string.commentary_comment_not_null), ShadowToast.getTextOfLatestToast());
        assertFalse(input.isFinishing());
    }
}
