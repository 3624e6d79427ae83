package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.gallelio.slidingmenu.TestBackend;
import com.velrilin.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.reset();
        TestBackend.login("13800000006");
    }

    private static FeedBackActivity fill(Intent intent, String content, String contact) {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();
        ((EditText) feedback.findViewById(R.id.edt_context)).setText(content);
        ((EditText) feedback.findViewById(R.id.edt_contact_type)).setText(contact);
        feedback.findViewById(R.id.btn_right).performClick();
        return feedback;
    }

    @Test
    public void userSendsFeedbackFromTheMineTab() throws Exception {
        TabActivity tab = AccountTestSupport.openMineTab();
        tab.findViewById(R.id.layout_feed_back).performClick();
        FeedBackActivity feedback = fill(TestBackend.nextStarted(tab, FeedBackActivity.class),
                "价格页希望增加周均价", "13800000006");
        assertTrue(TestBackend.idleUntil(() -> feedback.isFinishing()));
        assertEquals("反馈成功,谢谢!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackNeedsContentAndAUsableContact() {
        FeedBackActivity feedback = fill(new Intent(), "  ", "13800000006");
        assertEquals("请您填写有关信息!", ShadowToast.getTextOfLatestToast());
        feedback = fill(new Intent(), "希望增加夜间模式", "1234");
        assertEquals("请正确填写联系方式！", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
    }
}
