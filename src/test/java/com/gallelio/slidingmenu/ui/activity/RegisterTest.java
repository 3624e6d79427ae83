package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.dao.MasterPreferences;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.vo.UserExtraVO;
import com.velrilin.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.reset();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Fills the form of a new account, with the code the stand-in sent, and one label picked. */
    private RegisterActivity fillForm(String mobile) throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.edit_phone, mobile);
        register.findViewById(R.id.btn_get_code).performClick();
        assertTrue(TestBackend.idleUntil(() -> TestBackend.server().sentCode(mobile) != null));
        type(register, R.id.edit_code, TestBackend.server().sentCode(mobile));
        type(register, R.id.edit_password, "abc12345");
        type(register, R.id.edit_real_name, "孙丽");
        type(register, R.id.edit_company, "孙家养猪场");

        register.findViewById(R.id.layout_select_label).performClick();
        Intent pick = shadowOf(register).getNextStartedActivity();
        SelectLabelActivity labels = Robolectric.buildActivity(SelectLabelActivity.class, pick).setup().get();
        ViewGroup flow = (ViewGroup) labels.findViewById(R.id.layout_label_flow);
        assertTrue(TestBackend.idleUntil(() -> flow.getChildCount() > 0));
        flow.getChildAt(3).performClick();
        labels.findViewById(R.id.btn_right).performClick();
        shadowOf(register).receiveResult(pick, shadowOf(labels).getResultCode(), shadowOf(labels).getResultIntent());
        assertEquals("种猪", ((TextView) register.findViewById(R.id.tv_select_label)).getText().toString());
        return register;
    }

    @Test
    public void newUserRegistersAndLandsOnCompletingTheProfile() throws Exception {
        RegisterActivity register = fillForm("13700110001");
        register.findViewById(R.id.btn_complete).performClick();

        assertTrue(TestBackend.idleUntil(() -> shadowOf(register).peekNextStartedActivity() != null));
        assertEquals(CompleteUserInfoActivity.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertFalse(MasterPreferences.getInstance(RuntimeEnvironment.getApplication()).getToken().isEmpty());
        UserService service = new UserService(RuntimeEnvironment.getApplication());
        UserExtraVO profile = service.getProfile();
        assertEquals("孙丽", profile.getNickName());
        assertEquals("孙家养猪场", profile.getCompany());
        assertEquals("种猪", service.getLocalDiyLabels().get(0).getLabelName());
        service.login("13700110001", "abc12345");
    }

    @Test
    public void aCodeThatDoesNotMatchIsRefused() throws Exception {
        RegisterActivity register = fillForm("13700110002");
        String code = TestBackend.server().sentCode("13700110002");
        type(register, R.id.edit_code, code.equals("000000") ? "111111" : "000000");
        register.findViewById(R.id.btn_complete).performClick();

        assertTrue(TestBackend.idleUntil(() -> register.findViewById(R.id.btn_complete).isEnabled()));
        assertEquals("操作失败，请稍后重试(10004)", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(register).getNextStartedActivity());
    }
}
