package com.gallelio.slidingmenu.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.service.MallService;
import com.gallelio.slidingmenu.ui.activity.AccountTestSupport;
import com.gallelio.slidingmenu.ui.activity.FeedBackActivity;
import com.gallelio.slidingmenu.ui.activity.MyForwardActivity;
import com.gallelio.slidingmenu.ui.activity.PCUserResourceActivity;
import com.gallelio.slidingmenu.ui.activity.SettingActivity;
import com.gallelio.slidingmenu.ui.activity.TabActivity;
import com.gallelio.slidingmenu.ui.activity.UserApproveActivity;
import com.gallelio.slidingmenu.ui.activity.UserInfoEditActivity;
import com.gallelio.slidingmenu.ui.activity.UserMessagesActivity;
import com.velrilin.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    private View mine;

    @Before
    public void mineTab() throws Exception {
        AccountTestSupport.reset();
        // The splash loads the config (the verification switch among it) before the tabs open.
        new MallService(RuntimeEnvironment.getApplication()).loadConfig();
        TestBackend.login("13800000006");
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        tabs.findViewById(R.id.layout_tab_mine).performClick();
        TestBackend.idleUntil(() -> tabs.getSupportFragmentManager().findFragmentByTag("mine") != null);
        mine = tabs.getSupportFragmentManager().findFragmentByTag("mine").getView();
        TestBackend.idleUntil(() -> text(R.id.tv_user_name).length() > 0);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private String text(int id) {
        return ((TextView) mine.findViewById(id)).getText().toString();
    }

    private String open(int id) {
        mine.findViewById(id).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsTheUsersNameCompanyAndLabels() {
        assertEquals("杨磊", text(R.id.tv_user_name));
        assertEquals("杨家庄合作社", text(R.id.tv_user_company));
        assertEquals("社长", text(R.id.tv_user_position));
        assertEquals("养殖户", text(R.id.tv_user_label1));
        assertEquals("贸易", text(R.id.tv_user_label2));
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.tv_user_label3).getVisibility());
    }

    @Test
    public void entriesOpenTheirScreens() {
        assertEquals(UserInfoEditActivity.class.getName(), open(R.id.layout_user_info));
        assertEquals(MyForwardActivity.class.getName(), open(R.id.layout_my_stream));
        assertEquals(PCUserResourceActivity.class.getName(), open(R.id.layout_favorite));
        assertEquals(UserMessagesActivity.class.getName(), open(R.id.layout_about_me));
        assertEquals(FeedBackActivity.class.getName(), open(R.id.layout_feed_back));
        assertEquals(SettingActivity.class.getName(), open(R.id.layout_setting));
        assertEquals(UserApproveActivity.class.getName(), open(R.id.layout_match_approve));
    }
}
