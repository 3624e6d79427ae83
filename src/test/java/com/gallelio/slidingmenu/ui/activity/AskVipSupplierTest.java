package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.gallelio.slidingmenu.TestBackend;
import com.velrilin.main.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Consulting a VIP supplier (金丰饲料集团) from its page: a preset question, sent as feedback. */
@RunWith(RobolectricTestRunner.class)
public class AskVipSupplierTest {

    private MallVipZiXunActivity ask;

    @Before
    public void open() throws Exception {
        MarketTestSupport.resetAndLogin("13800000002");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MallVipZiXunActivity.class);
        ask = Robolectric.buildActivity(MallVipZiXunActivity.class, intent.putExtra("factoryId", 1401)).setup().get();
    }

    @After
    public void settle() throws Exception {
        MarketTestSupport.settle();
    }

    @Test
    public void aPresetQuestionIsSentToTheSupplier() throws Exception {
        ask.findViewById(R.id.layout_choose).performClick();
        AlertDialog questions = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(questions).clickOnItem(1);
        EditText content = (EditText) ask.findViewById(R.id.edt_content);
        assertEquals("请问贵公司有哪些主要产品？", content.getText().toString());

        ask.findViewById(R.id.btn_send).performClick();
        assertTrue(TestBackend.idleUntil(() -> ask.isFinishing()));
        assertEquals("您咨询的问题发送成功,请等待企业给您回复!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBlankQuestionIsNotSent() throws Exception {
        ((EditText) ask.findViewById(R.id.edt_content)).setText("   ");
        ask.findViewById(R.id.btn_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isFinishing());
    }
}
