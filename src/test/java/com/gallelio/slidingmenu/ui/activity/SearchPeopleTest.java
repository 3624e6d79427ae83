package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallelio.slidingmenu.FriendsTestSupport;
import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchPeopleTest {

    @Before
    public void backend() throws Exception {
        FriendsTestSupport.reset();
    }

    /**
     * "饲料" matches the companies of 李娜 (shown by his remark 李经理) and 陈静; a result opens the
     * person's profile.
     */
    @Test
    public void searchByCompanyFindsPeopleAndOpensTheirProfile() throws Exception {
        FriendsTestSupport.login("13800000001");
        SearchAndInviteFriendActiviy search = search("饲料");
        ListView list = results(search);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            names.add(((UserVO) list.getAdapter().getItem(i)).getNickName());
        }
        assertTrue(names.contains("李经理"));
        assertTrue(names.contains("陈静"));

        list.performItemClick(null, names.indexOf("陈静"), 0);
        assertEquals("10005", TestBackend.nextStarted(search, ProfileFriendActivity.class).getStringExtra("uid"));
    }

    @Test
    public void searchWithoutMatchSaysSo() throws Exception {
        FriendsTestSupport.login("13800000001");
        SearchAndInviteFriendActiviy search = search("无此人无此公司");
        TextView description = (TextView) search.findViewById(R.id.tv_description);
        TestBackend.idleUntil(() -> description.getText().length() > 0);
        assertEquals("很遗憾，没有找到结果，试试其他关键词吧！", description.getText().toString());
    }

    /** A new account without a position may not open others' profiles (checkUserInfoComplete). */
    @Test
    public void incompleteOwnProfileBlocksOpeningAProfile() throws Exception {
        FriendsTestSupport.login(FriendsTestSupport.newAccount("周敏", "周家猪场"));
        SearchAndInviteFriendActiviy search = search("13800000005");
        results(search).performItemClick(null, 0, 0);

        AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的基本信息尚未完善，不能查看TA的个人资料", shadowOf(gate).getMessage().toString());
        assertNull(TestBackend.nextStarted(search, ProfileFriendActivity.class));
        gate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestBackend.nextStarted(search, UserInfoEditActivity.class) != null);
    }

    private static SearchAndInviteFriendActiviy search(String keyword) {
        SearchAndInviteFriendActiviy search = Robolectric.buildActivity(SearchAndInviteFriendActiviy.class).setup().get();
        ((EditText) search.findViewById(R.id.edit_keywords)).setText(keyword);
        search.findViewById(R.id.tv_cancel).performClick();
        return search;
    }

    private static ListView results(SearchAndInviteFriendActiviy search) throws Exception {
        ListView list = (ListView) search.findViewById(R.id.list);
        assertTrue(TestBackend.idleUntil(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getFooterViewsCount()));
        return list;
    }
}
