package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.GridView;
import android.widget.ListView;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.ScreenText;
import com.gallelio.slidingmenu.ui.StreamPosts;
import com.velrilin.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InterestCirclesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void backend() throws Exception {
        TestBackend.start();
        TestBackend.login("13800000007");
        // the splash screen loads the limits
        new UserService(app).loadConfig();
    }

    @Test
    public void choiceIsCappedThenTheStreamReloads() throws Exception {
        TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        ListView stream = StreamPosts.stream(tab);
        ScreenText.find(stream, R.id.layout_setting_pre_header).performClick();
        ShadowActivity.IntentForResult open = shadowOf(tab).getNextStartedActivityForResult();
        SettingPreferenceActivity circles = Robolectric.buildActivity(SettingPreferenceActivity.class, open.intent)
                .setup().get();
        GridView grid = (GridView) circles.findViewById(R.id.gv_content);
        assertTrue(TestBackend.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4));
        assertEquals("最多选择3个圈子", ScreenText.of(circles.findViewById(R.id.tv_max_label_tip)).trim());
        for (int i = 0; i < 4; i++) {
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        }
        assertEquals("最多可选择3个圈子", ShadowToast.getTextOfLatestToast());
        circles.findViewById(R.id.btn_right).performClick();
        assertTrue(TestBackend.idleUntil(circles::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(circles).getResultCode());
        shadowOf(tab).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(circles).getResultIntent());
        // the first three of four are saved: 杨磊's post of the fourth circle leaves the stream
        assertTrue(TestBackend.idleUntil(() -> ScreenText.of(stream).contains("您已经关注3个圈子")
                && !ScreenText.of(stream).contains("合作社新建的猪舍完工了")));
        assertTrue(ScreenText.of(stream).contains("今天新到一批长白种猪"));
    }
}
