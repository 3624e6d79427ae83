package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.service.UserService;
import com.velrilin.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.reset();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void editingFromTheMineTabRaisesCompletenessAndAwardsPointsOnce() throws Exception {
        UserService service = AccountTestSupport.registerAndLogin("13700110005", "郑凯");
        service.loadConfig();
        TabActivity tab = AccountTestSupport.openMineTab();
        tab.findViewById(R.id.layout_user_info).performClick();
        Intent open = TestBackend.nextStarted(tab, UserInfoEditActivity.class);
        UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class, open).setup().get();
        // Name, company and one label besides the base point: 4 of 11.
        assertEquals("完整度36%", text(edit, R.id.tv_user_full));
        assertEquals("郑凯的猪场", text(edit, R.id.tv_user_com));

        edit.findViewById(R.id.qq_layout).performClick();
        AccountTestSupport.input(edit, "123456789");
        assertTrue(TestBackend.idleUntil(() -> text(edit, R.id.tv_user_qq).equals("123456789")));
        edit.findViewById(R.id.email_layout).performClick();
        AccountTestSupport.input(edit, "zk@example.com");
        assertTrue(TestBackend.idleUntil(() -> service.hasLoggedIn()));

        assertEquals("完整度54%", text(edit, R.id.tv_user_full));
        TextView award = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_content);
        assertEquals("积分+2", award.getText().toString());
        service.syncUserInfo();
        assertEquals(2, service.getCurrentUser().getPoint());
        assertEquals("123456789", service.getProfile().getQq());
        assertEquals("zk@example.com", service.getProfile().getEmail());

        edit.findViewById(R.id.position_layout).performClick();
        AccountTestSupport.input(edit, "技术员");
        assertTrue(TestBackend.idleUntil(() -> text(edit, R.id.tv_user_position).equals("技术员")));
        assertEquals("完整度63%", text(edit, R.id.tv_user_full));
        service.syncUserInfo();
        assertEquals(2, service.getCurrentUser().getPoint());
    }
}
