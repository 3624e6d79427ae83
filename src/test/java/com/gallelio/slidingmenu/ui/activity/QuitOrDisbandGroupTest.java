package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.service.GroupService;
import com.gallelio.slidingmenu.ui.vo.GroupVO;
import com.gallelio.slidingmenu.ui.vo.LabelSetVO;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuitOrDisbandGroupTest {

    private String groupId;
    private long gid;

    /** 刘洋 makes a group with his friend 杨磊 in it. */
    @Before
    public void newGroup() throws Exception {
        TestBackend.start();
        TestBackend.login("13800000004");
        LabelSetVO category = new LabelSetVO();
        category.setPrimary("5");
        UserVO friend = new UserVO();
        friend.setUserId("10006");
        List<UserVO> members = new ArrayList<UserVO>();
        members.add(friend);
        GroupVO group = new GroupService(RuntimeEnvironment.getApplication())
                .createGroup("刘洋和杨磊的群", null, "退群解散", members, category);
        groupId = group.getId();
        gid = group.getGid();
    }

    @Test
    public void aMemberQuits() throws Exception {
        TestBackend.login("13800000006");
        // Opened by the IM id alone, as from a group chat reached through the conversation list.
        GroupProfileAvtivity profile = confirm("退群", new Intent().putExtra("gid", gid));
        assertEquals("退出成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        assertFalse(new GroupService(RuntimeEnvironment.getApplication()).isMember(
                new GroupService(RuntimeEnvironment.getApplication()).getGroupDetail(groupId)));
    }

    @Test
    public void theOwnerDisbands() throws Exception {
        GroupProfileAvtivity profile = confirm("解散群", new Intent().putExtra("groupId", groupId));
        assertEquals("解散成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        assertTrue(new GroupService(RuntimeEnvironment.getApplication()).getGroupDetail(groupId).isDelete());
    }

    /** Opens the group's profile, taps the title bar's button (labelled label) and confirms. */
    private GroupProfileAvtivity confirm(String label, Intent open) throws Exception {
        GroupProfileAvtivity profile = Robolectric.buildActivity(GroupProfileAvtivity.class, open).setup().get();
        Button right = (Button) profile.findViewById(R.id.btn_right);
        TestBackend.idleUntil(() -> right.isShown());
        assertEquals(label, right.getText().toString());
        right.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.idleUntil(profile::isFinishing);
        return profile;
    }
}
