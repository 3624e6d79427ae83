package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.common.BonConstants.FriendSourceType;
import com.gallelio.slidingmenu.dao.ConfigInfoPrefs;
import com.gallelio.slidingmenu.ui.vo.FriendEntry;
import com.velrilin.main.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemMessagesTest {

    @Before
    public void backend() throws Exception {
        TestBackend.start();
        JMessageClient.logout();
        TestBackend.login("13800000001");
    }

    @After
    public void close() {
        JMessageClient.logout();
    }

    private static ListView openList() throws Exception {
        SystemMessageActivity screen = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.list);
        assertTrue(TestBackend.idleUntil(() -> list.getAdapter() != null));
        return list;
    }

    private static int position(ListView list, String content) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (content.equals(((FriendEntry) list.getAdapter().getItem(i)).getAvatar())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void listsNoticesAndATapOpensThePostAndMarksItRead() throws Exception {
        ConfigInfoPrefs.getInstance(RuntimeEnvironment.getApplication()).setSystemMsgNum(3);
        ListView list = openList();
        assertEquals(0, ConfigInfoPrefs.getInstance(RuntimeEnvironment.getApplication()).getSystemMsgNum());
        int comment = position(list, "李娜评论了你的分享");
        assertEquals("收到一条新评论", ((TextView) list.getAdapter().getView(comment, null, list)
                .findViewById(R.id.tv_message_type)).getText().toString());
        assertFalse(((FriendEntry) list.getAdapter().getItem(comment)).isAdded());

        list.performItemClick(null, comment, comment);
        Intent post = shadowOf((SystemMessageActivity) list.getContext()).getNextStartedActivity();
        assertEquals(NewHallDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("40001", post.getStringExtra("fid"));

        ListView again = openList();
        assertTrue(((FriendEntry) again.getAdapter().getItem(position(again, "李娜评论了你的分享"))).isAdded());
    }

    @Test
    public void anInvitationOpensTheQuestion() throws Exception {
        ListView list = openList();
        int invitation = position(list, "赵敏邀请你回答问题");
        list.performItemClick(null, invitation, invitation);
        Intent question = shadowOf((SystemMessageActivity) list.getContext()).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), question.getComponent().getClassName());
        assertEquals("41003", question.getStringExtra("fid"));
    }

    @Test
    public void aRefusedFriendRequestOffersToAskAgain() throws Exception {
        TestBackend.login("13800000004");
        ListView list = openList();
        int refused = position(list, "拒绝了你的好友申请拒绝理由：暂不添加");
        assertEquals("再次申请", ((TextView) list.getAdapter().getView(refused, null, list)
                .findViewById(R.id.tv_look_more)).getText().toString());
        list.performItemClick(null, refused, refused);
        Intent ask = shadowOf((SystemMessageActivity) list.getContext()).getNextStartedActivity();
        assertEquals(InputRequestContentActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("10002", ask.getStringExtra("targetUid"));
        assertEquals(FriendSourceType.NEARBY.getTypeCode(), ask.getIntExtra("sourceType", -1));
    }
}
