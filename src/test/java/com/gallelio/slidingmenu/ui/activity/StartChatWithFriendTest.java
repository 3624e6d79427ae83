package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.gallelio.slidingmenu.FriendsTestSupport;
import com.gallelio.slidingmenu.TestBackend;
import com.velrilin.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartChatWithFriendTest {

    @Before
    public void backend() throws Exception {
        FriendsTestSupport.reset();
        FriendsTestSupport.login("13800000001");
    }

    @Test
    public void choosingAFriendOpensTheChatWithThem() throws Exception {
        ChooseFriendActivity choose = Robolectric.buildActivity(ChooseFriendActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) choose.findViewById(R.id.lv_friendList);
        TestBackend.idleUntil(() -> list.getExpandableListAdapter() != null);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());

        // C, 陈静, L, 李经理
        list.performItemClick(null, 3, 0);
        Intent chat = TestBackend.nextStarted(choose, ChatActivity.class);
        assertEquals("10002", chat.getStringExtra("userId"));
        assertEquals("李经理", chat.getStringExtra("userName"));
        assertTrue(choose.isFinishing());
    }
}
