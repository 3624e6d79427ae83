package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.service.GroupService;
import com.gallelio.slidingmenu.ui.vo.LabelSetVO;
import com.velrilin.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditGroupInfoTest {

    @Before
    public void backend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void theOwnerRenamesHisGroupAndTheProfileShowsIt() throws Exception {
        TestBackend.login("13800000004");
        LabelSetVO category = new LabelSetVO();
        category.setPrimary("4");
        String groupId = new GroupService(RuntimeEnvironment.getApplication())
                .createGroup("刘洋的设备群", null, "设备交流", null, category).getId();
        ActivityController<GroupProfileAvtivity> screen = Robolectric.buildActivity(GroupProfileAvtivity.class,
                new Intent().putExtra("groupId", groupId)).setup();
        GroupProfileAvtivity profile = screen.get();
        TestBackend.idleUntil(() -> profile.findViewById(R.id.layout_group_info) != null);
        profile.findViewById(R.id.layout_group_info).performClick();

        AddGroupActivity form = Robolectric.buildActivity(AddGroupActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        assertEquals("编辑群信息", ((TextView) form.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("刘洋的设备群", ((EditText) form.findViewById(R.id.edit_update_group_name)).getText().toString());
        ((EditText) form.findViewById(R.id.edit_update_group_name)).setText("刘洋的环控设备群");
        form.findViewById(R.id.btn_right).performClick();
        TestBackend.idleUntil(form::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        screen.pause().stop().restart().start().resume();
        TestBackend.idleUntil(() -> "刘洋的环控设备群".equals(((TextView) profile.findViewById(R.id.tv_group_name)).getText().toString()));
        assertEquals("刘洋的环控设备群", ((TextView) profile.findViewById(R.id.tv_group_name)).getText().toString());
        assertEquals("设备技术", ((TextView) profile.findViewById(R.id.tv_group_category)).getText().toString());
    }

    @Test
    public void aMemberGetsNoOwnerControls() throws Exception {
        TestBackend.login("13800000001");
        // 张伟 is a member of 王强's 猪病防治互助.
        GroupProfileAvtivity profile = Robolectric.buildActivity(GroupProfileAvtivity.class,
                new Intent().putExtra("groupId", "30003")).setup().get();
        TestBackend.idleUntil(() -> profile.findViewById(R.id.layout_group_info) != null);
        profile.findViewById(R.id.layout_group_info).performClick();
        assertNull(shadowOf(profile).getNextStartedActivity());
        assertEquals("退群", ((Button) profile.findViewById(R.id.btn_right)).getText().toString());
        assertEquals(View.GONE, profile.findViewById(R.id.layout_need_audit).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.tv_delete_user).getVisibility());
    }
}
