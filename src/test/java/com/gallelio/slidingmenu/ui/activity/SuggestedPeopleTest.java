package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gallelio.slidingmenu.FriendsTestSupport;
import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.common.BonConstants.FindFriendType;
import com.gallelio.slidingmenu.common.BonConstants.FriendSourceType;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The suggestion lists of FindFriendActivity, as 张伟 sees them. */
@RunWith(RobolectricTestRunner.class)
public class SuggestedPeopleTest {

    @Before
    public void backend() throws Exception {
        FriendsTestSupport.reset();
        FriendsTestSupport.login("13800000001");
    }

    /** 刘洋 is a friend of his friend 王强. */
    @Test
    public void mayKnowListsFriendsOfFriendsAndOpensTheirProfile() throws Exception {
        FindFriendActivity screen = start(intent(FindFriendType.MAY_KNOWN).putExtra("friendNum", 1));
        ListView list = listOf(screen);
        assertEquals("刘洋", user(list, 0).getNickName());
        assertEquals("1个共同好友", text(list, 0, R.id.tv_other_desc));

        list.performItemClick(null, 0, 0);
        Intent profile = TestBackend.nextStarted(screen, ProfileFriendActivity.class);
        assertEquals("10004", profile.getStringExtra("uid"));
        assertEquals(FriendSourceType.FRIEND_RECOMMEND.getTypeCode(), profile.getIntExtra("sourceType", -1));
        assertEquals(1, profile.getIntExtra("recommendRelation", -1));
    }

    /** The host has no position fix, so the screen gives up after its 30 seconds. */
    @Test
    public void nearbyWithoutAPositionSaysLocatingFailed() throws Exception {
        FindFriendActivity screen = start(intent(FindFriendType.NEARBY));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("定位失败，请检查网络和GPS后重试",
                ((TextView) screen.findViewById(R.id.tv_description)).getText().toString());
    }

    /** Certified and company accounts first: 八戒资讯; his friends are not suggested. */
    @Test
    public void systemRecommendationsListStrangers() throws Exception {
        ListView list = listOf(start(intent(FindFriendType.SYSRECOMMEND)));
        assertEquals("八戒资讯", user(list, 0).getNickName());
        assertTrue(!names(list).contains("王强"));
    }

    /** He picks the label 屠宰 and finds 赵敏. */
    @Test
    public void pickingALabelFindsPeopleWithIt() throws Exception {
        FindFriendByLabelActivity labels = Robolectric.buildActivity(FindFriendByLabelActivity.class).setup().get();
        ViewGroup flow = (ViewGroup) labels.findViewById(R.id.layout_label_flow);
        TestBackend.idleUntil(() -> flow.getChildCount() > 0);
        for (int i = 0; i < flow.getChildCount(); i++) {
            if ("屠宰".equals(((TextView) flow.getChildAt(i)).getText().toString())) {
                flow.getChildAt(i).performClick();
            }
        }
        labels.findViewById(R.id.btn_right).performClick();
        Intent byLabel = TestBackend.nextStarted(labels, FindFriendActivity.class);
        assertEquals(FindFriendType.LABEL, byLabel.getSerializableExtra("type"));

        ListView list = listOf(start(byLabel));
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("赵敏", user(list, 0).getNickName());
    }

    /** 张伟 and 王强 have 李娜 (his remark for her: 李经理) as a common friend. */
    @Test
    public void commonFriendsOfAPerson() throws Exception {
        ListView list = listOf(start(intent(FindFriendType.COMMONFRIEND).putExtra("targetUid", "10003")));
        assertEquals(Arrays.asList("李经理"), names(list));
    }

    private static Intent intent(FindFriendType type) {
        return new Intent(RuntimeEnvironment.getApplication(), FindFriendActivity.class).putExtra("type", type);
    }

    private static FindFriendActivity start(Intent intent) {
        return Robolectric.buildActivity(FindFriendActivity.class, intent).setup().get();
    }

    private static ListView listOf(FindFriendActivity screen) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.list);
        assertTrue(TestBackend.idleUntil(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getFooterViewsCount()));
        return list;
    }

    private static UserVO user(ListView list, int position) {
        return (UserVO) list.getAdapter().getItem(position);
    }

    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            names.add(user(list, i).getNickName());
        }
        return names;
    }
}
