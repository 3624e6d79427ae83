package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallelio.slidingmenu.FriendsTestSupport;
import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.common.BonConstants.FindFriendType;
import com.gallelio.slidingmenu.common.BonConstants.FriendSourceType;
import com.gallelio.slidingmenu.service.FriendService;
import com.gallelio.slidingmenu.ui.vo.RequestVO;
import com.velrilin.main.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendFriendRequestTest {

    @Before
    public void backend() throws Exception {
        FriendsTestSupport.reset();
    }

    /** From a stranger's profile: "加好友", a greeting, "发送"; the stranger receives it. */
    @Test
    public void requestFromAProfileReachesThePerson() throws Exception {
        String other = FriendsTestSupport.newAccount("马超", "马家猪场");
        String otherId = FriendsTestSupport.login(other);
        FriendsTestSupport.login(FriendsTestSupport.newAccount("郑和", "郑家猪场"));
        ProfileFriendActivity profile = Robolectric.buildActivity(ProfileFriendActivity.class,
                new Intent().putExtra("uid", otherId)).setup().get();
        View add = profile.findViewById(R.id.tv_add_friend);
        TestBackend.idleUntil(() -> add.getVisibility() == View.VISIBLE);

        add.performClick();
        InputRequestContentActivity input = send(TestBackend.nextStarted(profile, InputRequestContentActivity.class),
                "我是郑家猪场的郑和");
        assertEquals("申请已发送", ShadowToast.getTextOfLatestToast());
        assertTrue(input.isFinishing());

        FriendsTestSupport.login(other);
        List<RequestVO> requests = new FriendService(RuntimeEnvironment.getApplication()).loadFriendRequests(20, 0);
        assertEquals("郑和", requests.get(0).getNickName());
        assertEquals("我是郑家猪场的郑和", requests.get(0).getRequestContent());
    }

    /** "加好友" on a search result asks with the search as the source. */
    @Test
    public void requestFromASearchResult() throws Exception {
        FriendsTestSupport.login("13800000001");
        SearchAndInviteFriendActiviy search = Robolectric.buildActivity(SearchAndInviteFriendActiviy.class).setup().get();
        ((EditText) search.findViewById(R.id.edit_keywords)).setText("13800000007");
        search.findViewById(R.id.tv_cancel).performClick();
        ListView list = (ListView) search.findViewById(R.id.list);
        TestBackend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);

        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_invite_tip).performClick();
        Intent ask = TestBackend.nextStarted(search, InputRequestContentActivity.class);
        assertEquals("10007", ask.getStringExtra("targetUid"));
        assertEquals(FriendSourceType.SYSTEM_SEARCH.getTypeCode(), ask.getIntExtra("sourceType", -1));
    }

    /**
     * From a suggestion (a friend of a friend): once sent, the row says "等待验证" and does not open
     * the request screen again.
     */
    @Test
    public void requestFromASuggestionIsNotSentTwice() throws Exception {
        String me = FriendsTestSupport.newAccount("吴刚", "吴家猪场");
        String common = FriendsTestSupport.newAccount("钱进", "钱家猪场");
        String other = FriendsTestSupport.newAccount("冯远", "冯家猪场");
        FriendsTestSupport.befriend(me, common);
        FriendsTestSupport.befriend(common, other);
        FriendsTestSupport.login(me);
        FindFriendActivity suggestions = Robolectric.buildActivity(FindFriendActivity.class,
                new Intent().putExtra("type", FindFriendType.MAY_KNOWN)).setup().get();
        ListView list = (ListView) suggestions.findViewById(R.id.list);
        TestBackend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_invite_tip).performClick();
        Intent ask = TestBackend.nextStarted(suggestions, InputRequestContentActivity.class);
        assertEquals(FriendSourceType.FRIEND_RECOMMEND.getTypeCode(), ask.getIntExtra("sourceType", -1));
        InputRequestContentActivity input = send(ask, "钱进介绍的");
        shadowOf(suggestions).receiveResult(ask, Activity.RESULT_OK, shadowOf(input).getResultIntent());

        View again = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_invite_tip);
        assertEquals("等待验证", ((TextView) again).getText().toString());
        again.performClick();
        assertNull(TestBackend.nextStarted(suggestions, InputRequestContentActivity.class));
    }

    /** The server refuses a request to someone who is already a friend; the screen stays. */
    @Test
    public void requestToAFriendIsRefused() throws Exception {
        FriendsTestSupport.login("13800000001");
        InputRequestContentActivity input = send(new Intent().putExtra("targetUid", "10002"), "你好");
        assertEquals("操作失败，请稍后重试(10003)", ShadowToast.getTextOfLatestToast());
        assertFalse(input.isFinishing());
    }

    /** Types the greeting and taps "发送"; returns once the screen has its answer. */
    private static InputRequestContentActivity send(Intent intent, String greeting) throws Exception {
        InputRequestContentActivity input = Robolectric.buildActivity(InputRequestContentActivity.class, intent)
                .setup().get();
        ((EditText) input.findViewById(R.id.edit_request_content)).setText(greeting);
        input.findViewById(R.id.btn_right).performClick();
        assertTrue(TestBackend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        return input;
    }
}
