package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.service.GroupService;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.vo.LabelSetVO;
import com.velrilin.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GroupSettingsTest {

    @Before
    public void backend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void theOwnerSwitchesJoinApprovalOff() throws Exception {
        TestBackend.login("13800000004");
        LabelSetVO category = new LabelSetVO();
        category.setPrimary("1");
        GroupService groups = new GroupService(RuntimeEnvironment.getApplication());
        String groupId = groups.createGroup("刘洋的开放群", null, "谁都能进", null, category).getId();
        assertTrue(groups.getGroupDetail(groupId).isNeedAudit());
        GroupProfileAvtivity profile = Robolectric.buildActivity(GroupProfileAvtivity.class,
                new Intent().putExtra("groupId", groupId)).setup().get();
        TestBackend.idleUntil(() -> profile.findViewById(R.id.tb_need_audit) != null);
        profile.findViewById(R.id.tb_need_audit).performClick();
        TestBackend.idleUntil(() -> !groups.getGroupDetail(groupId).isNeedAudit());
        assertFalse(groups.getGroupDetail(groupId).isNeedAudit());
    }

    @Test
    public void aMutedGroupGivesNoNotification() throws Exception {
        TestBackend.login("13800000001");
        JMessageClient.logout();
        new UserService(RuntimeEnvironment.getApplication()).loginIM();
        // 张伟 is a member of 猪病防治互助 (IM id 90003).
        GroupProfileAvtivity profile = Robolectric.buildActivity(GroupProfileAvtivity.class,
                new Intent().putExtra("groupId", "30003")).setup().get();
        TestBackend.idleUntil(() -> profile.findViewById(R.id.tb_new_message_setting) != null);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        profile.findViewById(R.id.tb_new_message_setting).performClick();
        JMessageClient.deliver(ConversationType.group, "90003", "10003", new TextContent("今晚讲猪瘟防控"));
        assertEquals(0, shadowOf(notifications).size());

        profile.findViewById(R.id.tb_new_message_setting).performClick();
        JMessageClient.deliver(ConversationType.group, "90003", "10003", new TextContent("明晚讲蓝耳病"));
        assertEquals(1, shadowOf(notifications).size());
    }
}
