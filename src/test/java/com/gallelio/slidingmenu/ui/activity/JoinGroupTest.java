package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.service.MessageService;
import com.gallelio.slidingmenu.ui.vo.GroupNoticeVO;
import com.velrilin.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JoinGroupTest {

    @Before
    public void backend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void theRequestWithTheUsersWordsReachesTheOwner() throws Exception {
        TestBackend.login("13800000007");
        GroupProfileAvtivity profile = Robolectric.buildActivity(GroupProfileAvtivity.class,
                new Intent().putExtra("groupId", "30003")).setup().get();
        TestBackend.idleUntil(() -> profile.findViewById(R.id.btn_request_into_group) != null);
        profile.findViewById(R.id.btn_request_into_group).performClick();
        InputRequestContentActivity input = Robolectric.buildActivity(InputRequestContentActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        ((EditText) input.findViewById(R.id.edit_request_content)).setText("赵敏想学猪病防治");
        input.findViewById(R.id.btn_right).performClick();
        TestBackend.idleUntil(input::isFinishing);
        assertEquals("申请已发送", ShadowToast.getTextOfLatestToast());

        TestBackend.login("13800000003");
        boolean found = false;
        for (GroupNoticeVO notice : new MessageService(RuntimeEnvironment.getApplication()).getJoinedGroups()) {
            found |= notice.getEvent() == BonConstants.GroupEvent.JOIN && "10007".equals(notice.getTarget().getUserId())
                    && "赵敏想学猪病防治".equals(notice.getReason()) && "30003".equals(notice.getGroup().getId());
        }
        assertTrue(found);
    }

    @Test
    public void aRequestTheServerRefusesKeepsTheScreenAndShowsWhy() throws Exception {
        TestBackend.login("13800000007");
        // 赵敏 is already in 猪场设备技术.
        InputRequestContentActivity input = Robolectric.buildActivity(InputRequestContentActivity.class,
                new Intent().putExtra("groupId", "30004")).setup().get();
        input.findViewById(R.id.btn_right).performClick();
        TestBackend.idleUntil(() -> input.findViewById(R.id.btn_right).isEnabled());
        assertEquals("操作失败，请稍后重试(10003)", ShadowToast.getTextOfLatestToast());
        assertFalse(input.isFinishing());
    }
}
