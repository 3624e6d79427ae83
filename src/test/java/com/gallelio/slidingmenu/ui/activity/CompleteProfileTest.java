package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.vo.UserExtraVO;
import com.gallelio.slidingmenu.ui.vo.UserLabelVO;
import com.velrilin.main.R;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CompleteProfileTest {

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.reset();
    }

    private static String text(CompleteUserInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void newUserSetsAvatarNameCompanyAndPositionThenMovesOn() throws Exception {
        UserService service = AccountTestSupport.registerAndLogin("13700110004", "吴芳");
        // The splash loads the server settings (the default avatar among them) on every start.
        service.loadConfig();
        CompleteUserInfoActivity complete = Robolectric.buildActivity(CompleteUserInfoActivity.class).setup().get();
        assertEquals("吴芳", text(complete, R.id.tv_user_real_name));
        assertFalse(complete.findViewById(R.id.btn_save).isEnabled());

        AccountTestSupport.putPictureInGallery();
        complete.findViewById(R.id.iv_user_avatar).performClick();
        AccountTestSupport.pickFromGallery(complete);
        AccountTestSupport.crop(complete);
        assertTrue(TestBackend.idleUntil(() -> complete.findViewById(R.id.btn_save).isEnabled()));

        complete.findViewById(R.id.layout_real_name).performClick();
        AccountTestSupport.input(complete, "吴芳芳");
        assertTrue(TestBackend.idleUntil(() -> text(complete, R.id.tv_user_real_name).equals("吴芳芳")));
        complete.findViewById(R.id.layout_user_company).performClick();
        AccountTestSupport.input(complete, "吴家猪场");
        assertTrue(TestBackend.idleUntil(() -> text(complete, R.id.tv_user_company).equals("吴家猪场")));
        complete.findViewById(R.id.layout_user_position).performClick();
        AccountTestSupport.input(complete, "场长");
        assertTrue(TestBackend.idleUntil(() -> text(complete, R.id.tv_user_position).equals("场长")));

        complete.findViewById(R.id.btn_save).performClick();
        assertEquals(ExpandPeopleTipActivity.class.getName(),
                shadowOf(complete).getNextStartedActivity().getComponent().getClassName());
        service.syncUserInfo();
        UserExtraVO saved = service.getProfile();
        assertEquals("吴芳芳", saved.getNickName());
        assertEquals("吴家猪场", saved.getCompany());
        assertEquals("场长", saved.getPosition());
        assertTrue(saved.getAvatarUrl().contains("/files/"));
    }

    @Test
    public void aUserWithoutLabelsIsSentFromTheTabScreenToAddThem() throws Exception {
        UserService service = AccountTestSupport.registerAndLogin("13700110010", "魏兰");
        service.saveLabels(new ArrayList<UserLabelVO>());
        TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        AddUserInfoActivity add = Robolectric.buildActivity(AddUserInfoActivity.class,
                TestBackend.nextStarted(tab, AddUserInfoActivity.class)).setup().get();
        assertEquals("魏兰", ((TextView) add.findViewById(R.id.tv_realName)).getText().toString());
        assertEquals("未填写", ((TextView) add.findViewById(R.id.tv_label)).getText().toString());
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("请完善个人信息", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(add).getNextStartedActivity());
    }
}
