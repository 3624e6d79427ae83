package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.reset();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void forgottenPasswordIsResetBySmsCodeAndTheUserIsLoggedIn() throws Exception {
        String mobile = "13700110003";
        AccountTestSupport.registerAndLogin(mobile, "周杰").logout();
        MasterPreferences prefs = MasterPreferences.getInstance(RuntimeEnvironment.getApplication());
        String uid = prefs.getMasterId();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_find_pwd).performClick();
        Intent find = shadowOf(login).getNextStartedActivity();
        PasswordActivity reset = Robolectric.buildActivity(PasswordActivity.class, find).setup().get();
        type(reset, R.id.edit_user_name, mobile);
        reset.findViewById(R.id.btn_code).performClick();
        assertTrue(TestBackend.idleUntil(() -> reset.getString(R.string.get_code_success)
                .equals(ShadowToast.getTextOfLatestToast())));
        type(reset, R.id.edit_code, TestBackend.server().sentCode(mobile));
        type(reset, R.id.edit_password, "newpass88");
        type(reset, R.id.edit_pwd_again, "newpass88");
        reset.findViewById(R.id.btn_register_commit).performClick();

        assertTrue(TestBackend.idleUntil(() -> reset.isFinishing()));
        shadowOf(login).receiveResult(find, shadowOf(reset).getResultCode(), null);
        assertEquals(TabActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs.getToken().isEmpty());
        assertEquals(uid, JMessageClient.getMyInfo().getUserName());
        new UserService(RuntimeEnvironment.getApplication()).login(mobile, "newpass88");
    }
}
