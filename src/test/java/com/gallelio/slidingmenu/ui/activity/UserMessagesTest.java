package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.common.BonConstants.MessageType;
import com.velrilin.main.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserMessagesTest {

    private UserMessagesActivity screen;

    @Before
    public void backend() throws Exception {
        TestBackend.start();
        TestBackend.login("13800000001");
        Intent intent = new Intent().putExtra("type", MessageType.COMMENT);
        screen = Robolectric.buildActivity(UserMessagesActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private ListView page(int position) {
        Fragment page = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_message + ":" + position);
        return (ListView) page.getView().findViewById(R.id.lv_content);
    }

    /** The list position of the notice whose text is text (the list has a pull header first). */
    private static int position(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView comment = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.user_messages_main_comment);
            if (comment != null && text.equals(comment.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void tabsListCommentsRepliesAndForwardsAndOpenWhatTheyAreAbout() throws Exception {
        final ListView comments = page(0);
        assertTrue(TestBackend.idleUntil(() -> position(comments, "什么价格？") > 0));
        int at = position(comments, "什么价格？");
        comments.performItemClick(null, at, at);
        Intent post = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewHallDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("40001", post.getStringExtra("fid"));

        screen.findViewById(R.id.btn_user_messages_tab_reply).performClick();
        final ListView replies = page(1);
        assertTrue(TestBackend.idleUntil(() -> position(replies, "谢谢张场长") > 0));
        at = position(replies, "谢谢张场长");
        replies.performItemClick(null, at, at);
        Intent question = shadowOf(screen).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), question.getComponent().getClassName());
        assertEquals("41003", question.getStringExtra("fid"));

        screen.findViewById(R.id.btn_user_messages_tab_forward).performClick();
        final ListView forwards = page(2);
        assertTrue(TestBackend.idleUntil(() -> position(forwards, "好猪！") > 0));
        TextView who = (TextView) forwards.getAdapter().getView(position(forwards, "好猪！"), null, forwards)
                .findViewById(R.id.user_messages_user_name);
        assertEquals("王强", who.getText().toString());
    }
}
