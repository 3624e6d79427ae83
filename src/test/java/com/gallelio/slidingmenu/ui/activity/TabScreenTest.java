package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.service.UserService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.velrilin.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TabScreenTest {

    @Before
    public void backend() throws Exception {
        // Drops the log-in, flags and database an earlier test left in the app's singletons.
        AccountTestSupport.reset();
    }

    private static boolean shown(TabActivity tabs, String tag) {
        Fragment fragment = tabs.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isVisible();
    }

    @Test
    public void sendsNobodyLoggedInToLogIn() {
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        Intent next = shadowOf(tabs).getNextStartedActivity();
        assertEquals(LoginAndRegisterActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(shown(tabs, "stream"));
    }

    @Test
    public void showsTheStreamTabAndSwitchesBetweenTheFive() throws Exception {
        TestBackend.login("13800000002");
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        TestBackend.idleUntil(() -> shown(tabs, "stream"));
        assertTrue(shown(tabs, "stream"));
        int selected = tabs.getResources().getColor(R.color.tab_bottom_menu_selected);
        int[] tabIds = {R.id.layout_tab_conversation, R.id.layout_tab_find, R.id.layout_tab_friend,
                R.id.layout_tab_mine, R.id.layout_tab_stream};
        int[] labelIds = {R.id.tv_talk_record, R.id.tv_find, R.id.tv_friend, R.id.tv_mine, R.id.tv_stream};
        String[] tags = {"conversation", "find", "friend", "mine", "stream"};
        for (int i = 0; i < tabIds.length; i++) {
            tabs.findViewById(tabIds[i]).performClick();
            String tag = tags[i];
            TestBackend.idleUntil(() -> shown(tabs, tag));
            for (String other : tags) {
                assertEquals(other, other.equals(tag), shown(tabs, other));
            }
            assertEquals(selected, ((TextView) tabs.findViewById(labelIds[i])).getCurrentTextColor());
        }
    }

    @Test
    public void adPopupShowsTheCampaignPictureAndATapOpensItsPage() throws Exception {
        TestBackend.login("13800000002");
        new UserService(RuntimeEnvironment.getApplication()).fetchConfig(); // as the splash does
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.layout_ad_dialog).getVisibility());
        String base = "http://" + System.getProperty("gallelio.server.host") + "/";
        assertTrue(TestBackend.idleUntil(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(
                base + "img/splash-spring.png", ImageLoader.getInstance().getMemoryCache()).isEmpty()));
        tabs.findViewById(R.id.iv_ad_image).performClick();
        Intent page = TestBackend.nextStarted(tabs, ShowUrlActivity.class);
        assertEquals(base + "page/exhibition?id=80002", page.getStringExtra("url"));
    }

    @Test
    public void backTwiceWithinThreeSecondsLeaves() throws Exception {
        TestBackend.login("13800000002");
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        tabs.findViewById(R.id.layout_tab_mine).performClick();
        TestBackend.idleUntil(() -> shown(tabs, "mine"));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // From another tab, Back first returns to the stream tab.
        tabs.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        TestBackend.idleUntil(() -> shown(tabs, "stream"));
        assertTrue(shown(tabs, "stream"));
        tabs.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出豆粒", ShadowToast.getTextOfLatestToast());
        assertFalse(tabs.isFinishing());
        tabs.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(tabs.isFinishing());
    }
}
