package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallelio.slidingmenu.FriendsTestSupport;
import com.gallelio.slidingmenu.NetworkTestSupport;
import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.common.BonConstants.DealResult;
import com.gallelio.slidingmenu.service.FriendService;
import com.gallelio.slidingmenu.ui.vo.RequestVO;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** 孔明 asks 黄忠 to be friends; 黄忠 answers. */
@RunWith(RobolectricTestRunner.class)
public class AnswerFriendRequestsTest {

    private String asker;
    private String answerer;

    @Before
    public void request() throws Exception {
        FriendsTestSupport.reset();
        asker = FriendsTestSupport.newAccount("孔明", "孔家猪场");
        answerer = FriendsTestSupport.newAccount("黄忠", "黄家猪场");
        String answererId = FriendsTestSupport.login(answerer);
        FriendsTestSupport.login(asker);
        new FriendService(RuntimeEnvironment.getApplication()).replyFriendRequest(answererId, "久仰大名", 0, 0);
        FriendsTestSupport.login(answerer);
    }

    @Test
    public void acceptingInTheListMakesThemFriends() throws Exception {
        FriendRequestActivity requests = Robolectric.buildActivity(FriendRequestActivity.class).setup().get();
        ListView list = (ListView) requests.findViewById(R.id.list);
        TestBackend.idleUntil(() -> list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("孔明", ((TextView) row.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("留言：久仰大名", ((TextView) row.findViewById(R.id.tv_request_content)).getText().toString());

        row.findViewById(R.id.btn_pass).performClick();
        TestBackend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已接受好友请求", ShadowToast.getTextOfLatestToast());
        TextView dealt = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.btn_dealed);
        assertEquals("已通过", dealt.getText().toString());
        List<String> friends = new ArrayList<String>();
        for (UserVO friend : new FriendService(requests).loadAllFriends()) {
            friends.add(friend.getNickName());
        }
        assertTrue(friends.contains("孔明"));
    }

    /** From the request's page: "拒绝", a reason typed in the input screen, sent with the refusal. */
    @Test
    public void refusingFromTheRequestPageSendsTheReason() throws Exception {
        FriendRequestActivity requests = Robolectric.buildActivity(FriendRequestActivity.class).setup().get();
        ListView list = (ListView) requests.findViewById(R.id.list);
        TestBackend.idleUntil(() -> list.getAdapter() != null);
        list.performItemClick(null, 0, 0);
        Intent page = TestBackend.nextStarted(requests, RequestUserProfileActivity.class);
        RequestUserProfileActivity profile = Robolectric.buildActivity(RequestUserProfileActivity.class, page).setup().get();
        assertEquals("验证信息：久仰大名", ((TextView) profile.findViewById(R.id.tv_request_content)).getText().toString());

        profile.findViewById(R.id.tv_refuse).performClick();
        Intent reasonIntent = TestBackend.nextStarted(profile, InputToolActivity.class);
        InputToolActivity reason = Robolectric.buildActivity(InputToolActivity.class, reasonIntent).setup().get();
        ((EditText) reason.findViewById(R.id.edt_content)).setText("暂不添加");
        reason.findViewById(R.id.btn_right).performClick();
        shadowOf(profile).receiveResult(reasonIntent, Activity.RESULT_OK, shadowOf(reason).getResultIntent());
        TestBackend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(profile.isFinishing());
        RequestVO refused = new FriendService(profile).loadFriendRequests(20, 0).get(0);
        assertEquals(DealResult.REFUSED, refused.getDealResult());
    }

    /** A request already answered (here, on another screen) cannot be answered again. */
    @Test
    public void answeringTwiceIsRefusedByTheServer() throws Exception {
        FriendService friends = new FriendService(RuntimeEnvironment.getApplication());
        RequestVO request = friends.loadFriendRequests(20, 0).get(0);
        friends.acceptRequest(request.getRequestId());
        RequestUserProfileActivity profile = Robolectric.buildActivity(RequestUserProfileActivity.class,
                new Intent().putExtra("user", request)).setup().get();

        profile.findViewById(R.id.tv_pass).performClick();
        TestBackend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("操作失败，请稍后重试(10007)", ShadowToast.getTextOfLatestToast());
    }

    /** The list failed to load while offline; back online, "刷新" loads it. */
    @Test
    public void refreshAfterANetworkErrorLoadsTheRequests() throws Exception {
        NetworkTestSupport.cut();
        FriendRequestActivity requests = Robolectric.buildActivity(FriendRequestActivity.class).setup().get();
        assertTrue(TestBackend.idleUntil(() -> requests.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE));

        ConnectivityManager cm = (ConnectivityManager) requests.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        requests.findViewById(R.id.btn_refresh).performClick();
        ListView list = (ListView) requests.findViewById(R.id.list);
        assertTrue(TestBackend.idleUntil(() -> list.getAdapter() != null));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("孔明", ((TextView) row.findViewById(R.id.tv_user_name)).getText().toString());
    }
}
