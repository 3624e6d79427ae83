package com.gallelio.slidingmenu.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.gallelio.slidingmenu.FriendsTestSupport;
import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.ui.activity.ProfileFriendActivity;
import com.gallelio.slidingmenu.ui.activity.TabActivity;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeeFriendsTest {

    @Before
    public void backend() throws Exception {
        FriendsTestSupport.reset();
        FriendsTestSupport.login("13800000001");
    }

    /** 张伟's friends 陈静, 李娜 (remarked 李经理) and 王强, under C, L and W; 刘洋 is recommended. */
    @Test
    public void friendsTabGroupsFriendsByLetterAndOpensTheirProfile() throws Exception {
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        tabs.findViewById(R.id.layout_tab_friend).performClick();
        TestBackend.idleUntil(() -> tabs.findViewById(R.id.lv_friendList) != null
                && ((ExpandableListView) tabs.findViewById(R.id.lv_friendList)).getExpandableListAdapter() != null
                && ((GridView) tabs.findViewById(R.id.gv_recommend_friend)).getAdapter() != null);
        ExpandableListView list = (ExpandableListView) tabs.findViewById(R.id.lv_friendList);
        ExpandableListAdapter friends = list.getExpandableListAdapter();
        assertEquals(3, friends.getGroupCount());
        String[] letters = { "C", "L", "W" };
        String[] names = { "陈静", "李经理", "王强" };
        for (int i = 0; i < 3; i++) {
            assertEquals(letters[i], friends.getGroup(i));
            assertEquals(names[i], ((UserVO) friends.getChild(i, 0)).getNickName());
        }
        GridView recommended = (GridView) tabs.findViewById(R.id.gv_recommend_friend);
        assertEquals("刘洋", ((UserVO) recommended.getAdapter().getItem(0)).getNickName());

        // header, C, 陈静, L, 李经理, W, 王强
        list.performItemClick(null, 6, 0);
        Intent profile = TestBackend.nextStarted(tabs, ProfileFriendActivity.class);
        assertEquals("10003", profile.getStringExtra("uid"));
    }
}
