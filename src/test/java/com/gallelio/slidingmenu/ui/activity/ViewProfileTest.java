package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.gallelio.slidingmenu.FriendsTestSupport;
import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.common.BonConstants.FindFriendType;
import com.velrilin.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 张伟 looks at his friends' profiles. */
@RunWith(RobolectricTestRunner.class)
public class ViewProfileTest {

    @Before
    public void backend() throws Exception {
        FriendsTestSupport.reset();
        FriendsTestSupport.login("13800000001");
    }

    @Test
    public void friendsProfileLeadsToChatPostsAndCommonFriends() throws Exception {
        ProfileFriendActivity profile = open("10003");
        assertEquals("王强", text(profile, R.id.tv_user_name));
        assertEquals("济南畜牧兽医站", text(profile, R.id.tv_user_company));
        assertEquals("兽医师", text(profile, R.id.tv_user_position));
        assertEquals("1人", text(profile, R.id.tv_common_friend_num));
        assertEquals(View.GONE, profile.findViewById(R.id.tv_add_friend).getVisibility());

        profile.findViewById(R.id.layout_user_stream).performClick();
        Intent posts = TestBackend.nextStarted(profile, FriendStreamActivity.class);
        assertEquals("10003", posts.getStringExtra("uid"));
        profile.findViewById(R.id.layout_common_friend).performClick();
        Intent common = TestBackend.nextStarted(profile, FindFriendActivity.class);
        assertEquals(FindFriendType.COMMONFRIEND, common.getSerializableExtra("type"));
        assertEquals("10003", common.getStringExtra("targetUid"));
        profile.findViewById(R.id.tv_send_message).performClick();
        Intent chat = TestBackend.nextStarted(profile, ChatActivity.class);
        assertEquals("10003", chat.getStringExtra("userId"));
    }

    /** 陈静 works for a VIP feed supplier: her company name opens its page. */
    @Test
    public void companyNameOpensTheCompanyPage() throws Exception {
        ProfileFriendActivity profile = open("10005");
        assertEquals("金丰饲料集团", text(profile, R.id.tv_company_name));

        profile.findViewById(R.id.tv_user_company).performClick();
        Intent company = TestBackend.nextStarted(profile, FeedFactoryVIPDetailActivity.class);
        assertEquals(1401, company.getIntExtra("factoryId", 0));
    }

    private static ProfileFriendActivity open(String uid) throws Exception {
        ProfileFriendActivity profile = Robolectric.buildActivity(ProfileFriendActivity.class,
                new Intent().putExtra("uid", uid)).setup().get();
        TestBackend.idleUntil(() -> text(profile, R.id.tv_user_name).length() > 0);
        return profile;
    }

    private static String text(ProfileFriendActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }
}
