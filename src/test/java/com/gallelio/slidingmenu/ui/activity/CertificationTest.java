package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.ConfigInfoPrefs;
import com.gallelio.slidingmenu.dao.MasterPreferences;
import com.gallelio.slidingmenu.remote.UserRO;
import com.gallelio.slidingmenu.remote.model.FeedItem2;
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
public class CertificationTest {

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.reset();
    }

    private static String approveTip(TabActivity tab) {
        View mine = tab.getSupportFragmentManager().findFragmentByTag("mine").getView();
        return ((TextView) mine.findViewById(R.id.tv_approve_tip)).getText().toString();
    }

    /** Opens the Mine tab, waits for the user's state, and taps the certification entry. */
    private static TabActivity tapCertification(String state) throws Exception {
        TabActivity tab = AccountTestSupport.openMineTab();
        assertTrue(TestBackend.idleUntil(() -> approveTip(tab).equals(state)));
        tab.findViewById(R.id.layout_match_approve).performClick();
        return tab;
    }

    @Test
    public void userSendsAProofPhotoAndTheMineTabShowsItUnderReview() throws Exception {
        UserService service = AccountTestSupport.registerAndLogin("13700110008", "韩梅");
        service.loadConfig();
        AccountTestSupport.putPictureInGallery();
        TabActivity tab = tapCertification(" 未认证");
        Intent open = TestBackend.nextStarted(tab, UserApproveActivity.class);
        UserApproveActivity approve = Robolectric.buildActivity(UserApproveActivity.class, open).setup().get();
        assertTrue(TestBackend.idleUntil(() -> approve.findViewById(R.id.layout_upload).getVisibility() == View.VISIBLE));

        approve.findViewById(R.id.layout_upload).performClick();
        Intent kinds = shadowOf(approve).getNextStartedActivity();
        UploadApproveInfoActivity upload = Robolectric.buildActivity(UploadApproveInfoActivity.class, kinds).setup().get();
        upload.findViewById(R.id.tv_pig_photo).performClick();
        upload.findViewById(R.id.tv_photo_select).performClick();
        AccountTestSupport.pickFromGallery(upload);
        shadowOf(approve).receiveResult(kinds, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
        approve.findViewById(R.id.btn_finish).performClick();

        assertTrue(TestBackend.idleUntil(() -> approve.isFinishing()));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        shadowOf(tab).receiveResult(open, shadowOf(approve).getResultCode(), null);
        assertTrue(TestBackend.idleUntil(() -> approveTip(tab).equals(" 审核中")));
        MasterPreferences prefs = MasterPreferences.getInstance(RuntimeEnvironment.getApplication());
        FeedItem2 material = new UserRO(RuntimeEnvironment.getApplication()).getAuthInfo(prefs.getToken(), prefs.getMasterId());
        assertEquals(4, material.getMaterialType());
    }

    @Test
    public void aCertifiedUserSeesWhenHeWasCertified() throws Exception {
        TestBackend.login("13800000003");
        TabActivity tab = tapCertification(" 已认证");
        UserApproveActivity approve = Robolectric.buildActivity(UserApproveActivity.class,
                TestBackend.nextStarted(tab, UserApproveActivity.class)).setup().get();
        TextView time = (TextView) approve.findViewById(R.id.tv_tip_2);
        assertTrue(TestBackend.idleUntil(() -> time.getText().length() > 0));
        long certified = System.currentTimeMillis() - 200L * 24 * 3600 * 1000;
        assertEquals("认证时间：" + CommonUtils.formatDate(certified, "yyyy-MM-dd"), time.getText().toString());
        assertEquals("王强", ((TextView) approve.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("济南畜牧兽医站", ((TextView) approve.findViewById(R.id.tv_company)).getText().toString());
    }

    @Test
    public void theEntryIsClosedWhenTheServerTurnsCertificationOff() throws Exception {
        TestBackend.login("13800000004");
        // What loadConfig stores when common/getBaseInfo answers isOpenAuthFlow 0.
        ConfigInfoPrefs.getInstance(RuntimeEnvironment.getApplication()).setOpenAuth(0);
        TabActivity tab = tapCertification(" 未认证");
        assertEquals("该版本认证功能已关闭，请升级新版本", ShadowToast.getTextOfLatestToast());
        assertNull(TestBackend.nextStarted(tab, UserApproveActivity.class));
    }
}
