package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.jpush.im.android.api.JMessageClient;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.dao.MasterPreferences;
import com.gallelio.slidingmenu.service.UserService;
import com.velrilin.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.reset();
    }

    private LoginActivity submit(Intent intent, String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        login.userNameEdit.setText(mobile);
        login.passwordEdit.setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void loggedOutUserLogsInFromTheTabScreen() throws Exception {
        TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        Intent entry = shadowOf(tab).getNextStartedActivity();
        assertEquals(LoginAndRegisterActivity.class.getName(), entry.getComponent().getClassName());
        LoginAndRegisterActivity choose = Robolectric.buildActivity(LoginAndRegisterActivity.class, entry).setup().get();
        choose.findViewById(R.id.btn_login).performClick();

        LoginActivity login = submit(shadowOf(choose).getNextStartedActivity(), "13800000003", "123456");

        assertTrue(TestBackend.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null));
        assertEquals(TabActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        MasterPreferences prefs = MasterPreferences.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(prefs.getToken().isEmpty());
        assertEquals("10003", prefs.getMasterId());
        assertEquals("13800000003", prefs.getMaster().getIdentifyId());
        assertEquals("济南畜牧兽医站", new UserService(RuntimeEnvironment.getApplication()).getProfile().getCompany());
        assertEquals("10003", JMessageClient.getMyInfo().getUserName());
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndEmptyFieldsAreRefused() throws Exception {
        LoginActivity login = submit(new Intent(), "13800000002", "654321");
        assertTrue(TestBackend.idleUntil(() -> login.findViewById(R.id.btn_login).isEnabled()));
        assertEquals("操作失败，请稍后重试(10002)", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", MasterPreferences.getInstance(RuntimeEnvironment.getApplication()).getToken());

        login.userNameEdit.setText("");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
        login.userNameEdit.setText("13800000002");
        login.passwordEdit.setText("");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());
    }

    /** A wifi-only phone has no mobile network at all; its wifi connection is enough to log in. */
    @Test
    public void aWifiOnlyPhoneLogsIn() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        LoginActivity login = submit(new Intent(), "13800000003", "123456");
        assertTrue(TestBackend.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null));
        assertEquals(TabActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
