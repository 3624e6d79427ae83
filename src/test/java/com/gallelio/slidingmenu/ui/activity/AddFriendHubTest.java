package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.gallelio.slidingmenu.FriendsTestSupport;
import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.common.BonConstants;
import com.velrilin.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddFriendHubTest {

    @Before
    public void backend() throws Exception {
        FriendsTestSupport.reset();
        FriendsTestSupport.login("13800000001");
    }

    /** 张伟 never matched his contacts; he may know one person (刘洋, a friend of 王强). */
    @Test
    public void hubShowsTheCountsAndOpensThePeopleYouMayKnow() throws Exception {
        AddFriendNewActivity hub = Robolectric.buildActivity(AddFriendNewActivity.class).setup().get();
        TextView count = (TextView) hub.findViewById(R.id.tv_can_people_num);
        TestBackend.idleUntil(() -> count.getText().length() > 0);
        assertEquals("共有1人", count.getText().toString());
        assertEquals("您还没有匹配过通讯录", ((TextView) hub.findViewById(R.id.tv_up_find_day)).getText().toString());

        hub.findViewById(R.id.layout_can_people).performClick();
        Intent mayKnow = TestBackend.nextStarted(hub, FindFriendActivity.class);
        assertEquals(BonConstants.FindFriendType.MAY_KNOWN, mayKnow.getSerializableExtra("type"));
        assertEquals(1, mayKnow.getIntExtra("friendNum", 0));
    }
}
