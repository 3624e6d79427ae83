package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.service.FriendService;
import com.gallelio.slidingmenu.service.GroupService;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnswerPendingRequestsTest {

    @Before
    public void backend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void theOwnerAcceptsAJoinRequestAndTheApplicantIsIn() throws Exception {
        TestBackend.login("13800000001");
        WillPendingActivity pending = Robolectric.buildActivity(WillPendingActivity.class).setup().get();
        View row = row(pending, "杨磊");
        assertEquals("申请加群:山东养猪交流群", text(row, R.id.tv_my_group_name));
        row.findViewById(R.id.tv_join_apply).performClick();
        TestBackend.idleUntil(() -> row(pending, "杨磊") == null);

        assertTrue(memberIds("30001").contains("10006"));
        assertEquals("已通过", text(finished(pending, R.id.tv_apply_phone_and_position, "杨磊"), R.id.tv_join_refuse));
    }

    @Test
    public void theOwnerRefusesAJoinRequestAndTheApplicantStaysOut() throws Exception {
        TestBackend.login("13800000005");
        WillPendingActivity pending = Robolectric.buildActivity(WillPendingActivity.class).setup().get();
        row(pending, "刘洋").findViewById(R.id.tv_join_refuse).performClick();
        TestBackend.idleUntil(() -> row(pending, "刘洋") == null);

        assertFalse(memberIds("30002").contains("10004"));
        assertEquals("已拒绝", text(finished(pending, R.id.tv_apply_phone_and_position, "刘洋"), R.id.tv_join_refuse));
    }

    @Test
    public void aFriendRequestIsAcceptedOrRefusedWithAReason() throws Exception {
        TestBackend.login("13800000004");
        new FriendService(RuntimeEnvironment.getApplication()).replyFriendRequest("10005", "刘洋加好友", 0, 0);
        TestBackend.login("13800000006");
        new FriendService(RuntimeEnvironment.getApplication()).replyFriendRequest("10005", "杨磊加好友", 0, 0);

        TestBackend.login("13800000005");
        WillPendingActivity pending = Robolectric.buildActivity(WillPendingActivity.class).setup().get();
        row(pending, R.id.tv_my_group_name, "刘洋").findViewById(R.id.tv_join_apply).performClick();
        TestBackend.idleUntil(() -> row(pending, R.id.tv_my_group_name, "刘洋") == null);
        row(pending, R.id.tv_my_group_name, "杨磊").findViewById(R.id.tv_join_refuse).performClick();
        Intent ask = shadowOf(pending).getNextStartedActivity();
        InputToolActivity reason = Robolectric.buildActivity(InputToolActivity.class, ask).setup().get();
        ((EditText) reason.findViewById(R.id.edt_content)).setText("暂不添加");
        reason.findViewById(R.id.btn_right).performClick();
        shadowOf(pending).receiveResult(ask, shadowOf(reason).getResultCode(), shadowOf(reason).getResultIntent());
        TestBackend.idleUntil(() -> row(pending, R.id.tv_my_group_name, "杨磊") == null);

        assertEquals("已通过", text(finished(pending, R.id.tv_my_group_name, "刘洋"), R.id.tv_join_refuse));
        assertEquals("已拒绝", text(finished(pending, R.id.tv_my_group_name, "杨磊"), R.id.tv_join_refuse));
    }

    /** The row of a join request by name in the open list, or null; waits for the list first. */
    private static View row(Activity screen, String name) throws Exception {
        return row(screen, R.id.tv_apply_phone_and_position, name);
    }

    /** The row whose view id starts with text, or null. */
    private static View row(Activity screen, int id, String text) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.list);
        TestBackend.idleUntil(() -> list.getAdapter() != null || list.getVisibility() != View.VISIBLE);
        for (int i = 0; list.getAdapter() != null && list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, id).startsWith(text)) {
                return row;
            }
        }
        return null;
    }

    /** The row about name on the 已处理 screen that the pending screen opens. */
    private static View finished(WillPendingActivity pending, int id, String name) throws Exception {
        pending.findViewById(R.id.btn_right).performClick();
        FinishPendingActivity done = Robolectric.buildActivity(FinishPendingActivity.class,
                shadowOf(pending).getNextStartedActivity()).setup().get();
        return row(done, id, name);
    }

    private static String memberIds(String groupId) throws Exception {
        StringBuilder ids = new StringBuilder();
        for (UserVO user : new GroupService(RuntimeEnvironment.getApplication()).getGroupDetail(groupId).getUserList()) {
            ids.append(user.getUserId()).append(';');
        }
        return ids.toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
