package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.service.GroupService;
import com.gallelio.slidingmenu.ui.vo.LabelSetVO;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddOrRemoveMembersTest {

    private GroupProfileAvtivity profile;
    private String groupId;

    @Before
    public void ownersNewGroup() throws Exception {
        TestBackend.start();
        TestBackend.login("13800000004");
        LabelSetVO category = new LabelSetVO();
        category.setPrimary("5");
        groupId = new GroupService(RuntimeEnvironment.getApplication())
                .createGroup("刘洋的成员群", null, "成员增减", null, category).getId();
        profile = Robolectric.buildActivity(GroupProfileAvtivity.class, new Intent().putExtra("groupId", groupId)).setup().get();
        TestBackend.idleUntil(() -> profile.findViewById(R.id.tv_add_user) != null);
    }

    @Test
    public void theOwnerAddsAFriendThenRemovesHim() throws Exception {
        profile.findViewById(R.id.tv_add_user).performClick();
        GroupContactOperationActivity add = open();
        pick(add, "杨磊");
        add.findViewById(R.id.btn_right).performClick();
        TestBackend.idleUntil(add::isFinishing);
        assertEquals("邀请成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(memberIds().contains("10006"));

        profile.findViewById(R.id.tv_delete_user).performClick();
        GroupContactOperationActivity remove = open();
        pick(remove, "杨磊");
        remove.findViewById(R.id.btn_right).performClick();
        TestBackend.idleUntil(remove::isFinishing);
        assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
        assertFalse(memberIds().contains("10006"));
    }

    @Test
    public void confirmingWithNobodyChosenIsRefused() throws Exception {
        profile.findViewById(R.id.tv_add_user).performClick();
        GroupContactOperationActivity add = open();
        add.findViewById(R.id.btn_right).performClick();
        TestBackend.idleUntil(() -> "请选择群成员".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("请选择群成员", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    private GroupContactOperationActivity open() throws Exception {
        GroupContactOperationActivity screen = Robolectric.buildActivity(GroupContactOperationActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list);
        TestBackend.idleUntil(() -> list.getAdapter() != null);
        return screen;
    }

    private static void pick(GroupContactOperationActivity screen, String name) {
        ListView list = (ListView) screen.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.tv_user_name)).getText().toString())) {
                row.findViewById(R.id.iv_invite_tip).performClick();
            }
        }
    }

    private String memberIds() throws Exception {
        StringBuilder ids = new StringBuilder();
        for (UserVO user : new GroupService(RuntimeEnvironment.getApplication()).getGroupDetail(groupId).getUserList()) {
            ids.append(user.getUserId()).append(';');
        }
        return ids.toString();
    }
}
