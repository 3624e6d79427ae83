package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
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

@RunWith(RobolectricTestRunner.class)
public class ReadPostTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void backend() throws Exception {
        TestBackend.start();
        TestBackend.login("13800000004");
    }

    @Test
    public void postOpensFromTheStreamWithItsCommentsAndReplies() throws Exception {
        String text = "出售仔猪 " + System.nanoTime();
        String fid = StreamPosts.publish(app, text);
        TestBackend.login("13800000006");
        String question = new CommentService(app).fetchComment(fid, null, "多少钱一头").getCommentId();
        TestBackend.login("13800000004");
        new CommentService(app).fetchComment(fid, question, "电话联系");

        TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        ListView list = StreamPosts.refreshedStream(tab, text);
        int row = ScreenText.row(list, text);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent open = shadowOf(tab).getNextStartedActivity();
        assertEquals(fid, open.getStringExtra("fid"));
        NewHallDetailActivity detail = Robolectric.buildActivity(NewHallDetailActivity.class, open).setup().get();
        View content = detail.findViewById(android.R.id.content);
        assertTrue(TestBackend.idleUntil(() -> ScreenText.of(content).contains("电话联系")));
        assertTrue(ScreenText.of(content).contains(text));
        assertTrue(ScreenText.of(content).contains("多少钱一头"));
    }

    @Test
    public void longTextOpensInAPagerOfTextAndComments() throws Exception {
        Intent open = new Intent().putExtra("fid", "40004").putExtra("rootDelete", false);
        LongTextDetailActivity screen = Robolectric.buildActivity(LongTextDetailActivity.class, open).setup().get();
        assertTrue(TestBackend.idleUntil(() -> screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_long_text + ":1") != null));
        Fragment text = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_long_text + ":0");
        WebView page = (WebView) text.getView().findViewById(R.id.webview);
        assertTrue(TestBackend.idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null));
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("一、检查门窗密封"));
    }

    @Test
    public void tapOnALongTextThatFailedToLoadOpensNothing() throws Exception {
        Intent open = new Intent().putExtra("fid", "49999").putExtra("rootDelete", false);
        LongTextDetailActivity screen = Robolectric.buildActivity(LongTextDetailActivity.class, open).setup().get();
        assertTrue(TestBackend.idleUntil(() -> screen.findViewById(R.id.layout_error_news_detail).getVisibility() == View.VISIBLE));
        screen.findViewById(R.id.common_details_comment_btn).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
