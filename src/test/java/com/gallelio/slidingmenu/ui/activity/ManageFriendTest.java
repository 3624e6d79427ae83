package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.gallelio.slidingmenu.FriendsTestSupport;
import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.service.FriendService;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 许攸 manages his friend 曹洪 from 曹洪's profile. */
@RunWith(RobolectricTestRunner.class)
public class ManageFriendTest {

    private String friendId;
    private ProfileFriendActivity profile;

    @Before
    public void friends() throws Exception {
        FriendsTestSupport.reset();
        String me = FriendsTestSupport.newAccount("许攸", "许家猪场");
        String friend = FriendsTestSupport.newAccount("曹洪", "曹家猪场");
        friendId = FriendsTestSupport.login(friend);
        FriendsTestSupport.befriend(me, friend);
        FriendsTestSupport.login(me);
        profile = open();
    }

    @Test
    public void remarkIsShownBesideTheName() throws Exception {
        profile.findViewById(R.id.btn_remark).performClick();
        Intent remarkIntent = TestBackend.nextStarted(profile, InputToolActivity.class);
        InputToolActivity remark = Robolectric.buildActivity(InputToolActivity.class, remarkIntent).setup().get();
        EditText text = (EditText) remark.findViewById(R.id.edt_content);
        assertEquals("曹洪", text.getText().toString());
        text.setText("老曹");
        remark.findViewById(R.id.btn_right).performClick();
        shadowOf(profile).receiveResult(remarkIntent, Activity.RESULT_OK, shadowOf(remark).getResultIntent());

        TestBackend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("备注成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("曹洪(老曹)", ((TextView) profile.findViewById(R.id.tv_user_name)).getText().toString());
    }

    /** Friends' posts are followed from the start; the menu entry stops and restarts it. */
    @Test
    public void followingTheirPostsIsToggled() throws Exception {
        TextView tip = (TextView) profile.findViewById(R.id.tv_attention_tip);
        assertEquals("不再看TA", tip.getText().toString());

        profile.findViewById(R.id.btn_attention).performClick();
        TestBackend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("您取消关注了他", ShadowToast.getTextOfLatestToast());
        assertEquals("我要看TA", tip.getText().toString());
        assertEquals("我要看TA", ((TextView) open().findViewById(R.id.tv_attention_tip)).getText().toString());
    }

    @Test
    public void deletingAfterConfirmationEndsTheFriendship() throws Exception {
        profile.findViewById(R.id.tv_delete_friend).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要与 曹洪 解除好友关系吗？", shadowOf(confirm).getMessage().toString());

        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已解除好友关系", ShadowToast.getTextOfLatestToast());
        assertEquals(8225, shadowOf(profile).getResultCode());
        assertTrue(profile.isFinishing());
        List<UserVO> friends = new FriendService(profile).loadAllFriends();
        assertTrue(friends == null || friends.isEmpty());
    }

    private ProfileFriendActivity open() throws Exception {
        ProfileFriendActivity screen = Robolectric.buildActivity(ProfileFriendActivity.class,
                new Intent().putExtra("uid", friendId)).setup().get();
        TestBackend.idleUntil(() -> ((TextView) screen.findViewById(R.id.tv_user_name)).getText().length() > 0);
        return screen;
    }
}
