package com.gallelio.slidingmenu.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.activity.AccountTestSupport;
import com.gallelio.slidingmenu.ui.activity.TabActivity;
import com.velrilin.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.reset();
    }

    private static String text(View mine, int id) {
        return ((TextView) mine.findViewById(id)).getText().toString();
    }

    @Test
    public void dailySignInOnTheMineTabAddsPointsOncePerDay() throws Exception {
        UserService service = AccountTestSupport.registerAndLogin("13700110009", "曹阳");
        TabActivity tab = AccountTestSupport.openMineTab();
        View mine = tab.getSupportFragmentManager().findFragmentByTag("mine").getView();
        assertTrue(TestBackend.idleUntil(() -> text(mine, R.id.tv_sign).equals("签到")
                && text(mine, R.id.tv_user_point).equals("积分：0")));

        mine.findViewById(R.id.tv_sign).performClick();
        assertTrue(TestBackend.idleUntil(() -> text(mine, R.id.tv_sign).equals("已签到")));
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_content);
        assertEquals("签到成功,积分+5", toast.getText().toString());
        assertEquals("积分：5", text(mine, R.id.tv_user_point));
        service.syncUserInfo();
        assertEquals(5, service.getCurrentUser().getPoint());

        mine.findViewById(R.id.tv_sign).performClick();
        assertTrue(TestBackend.idleUntil(() -> "今天已签到！".equals(ShadowToast.getTextOfLatestToast())));
        service.syncUserInfo();
        assertEquals(5, service.getCurrentUser().getPoint());
    }
}
