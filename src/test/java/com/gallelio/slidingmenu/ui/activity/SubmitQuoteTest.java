package com.gallelio.slidingmenu.ui.activity;

import static com.gallelio.slidingmenu.ui.activity.MarketTestSupport.assertOpens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.service.PriceService;
import com.gallelio.slidingmenu.ui.vo.BookVO;
import com.velrilin.main.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Quoting today's price for 成都市 from the price screen; the server keeps a quote for review. */
@RunWith(RobolectricTestRunner.class)
public class SubmitQuoteTest {

    private static final String ME = "10003";

    @Before
    public void logIn() throws Exception {
        MarketTestSupport.resetAndLogin("13800000003");
    }

    @After
    public void settle() throws Exception {
        MarketTestSupport.settle();
    }

    private static UserPriceActivity openQuoteForm() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserPriceActivity.class);
        intent.putExtra("cityId", 45).putExtra("cityName", "成都市");
        return Robolectric.buildActivity(UserPriceActivity.class, intent).setup().get();
    }

    @Test
    public void aQuoteIsSentWithTheFieldsDisclosedAndKeptForReview() throws Exception {
        PriceService prices = new PriceService(RuntimeEnvironment.getApplication());
        BookVO before = prices.getPriceDetail(ME);

        UserPriceActivity form = openQuoteForm();
        ((EditText) form.findViewById(R.id.et_nei_info)).setText("16.25");
        ((EditText) form.findViewById(R.id.et_tu_info)).setText("14");
        ((EditText) form.findViewById(R.id.et_user_desc)).setText("本周出栏二百头");
        ((CheckBox) form.findViewById(R.id.cb_user_phone)).setChecked(true);
        ((RadioGroup) form.findViewById(R.id.rg_price_pig_info)).check(R.id.rb_getPig);
        form.findViewById(R.id.btn_user_price_submit).performClick();
        assertTrue(TestBackend.idleUntil(() -> form.isFinishing()));
        assertEquals("报价成功,数据审核中...", ShadowToast.getTextOfLatestToast());

        BookVO after = prices.getPriceDetail(ME);
        assertEquals("1111000", after.getTitle());
        assertEquals(before.getPages() + 2, after.getPages());
        assertEquals(before.getEdition(), after.getEdition());

        // the disclosure choices are kept for the next quote
        assertTrue(((CheckBox) openQuoteForm().findViewById(R.id.cb_user_phone)).isChecked());
    }

    @Test
    public void pricesMustBeFrom1To99WithAtMostTwoDecimals() throws Exception {
        UserPriceActivity form = openQuoteForm();
        form.findViewById(R.id.btn_user_price_submit).performClick();
        assertEquals("价格信息至少填写一项!", ShadowToast.getTextOfLatestToast());
        for (String wrong : new String[] { "0.5", "100", "12.345", "05", "abc" }) {
            ((EditText) form.findViewById(R.id.et_wai_info)).setText(wrong);
            form.findViewById(R.id.btn_user_price_submit).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(wrong, "请填写正确的价格!", ShadowToast.getTextOfLatestToast());
            assertFalse(form.isFinishing());
        }
    }

    @Test
    public void theQuoteFormOpensFromThePriceScreenForItsCity() throws Exception {
        PriceMainActivity main = Robolectric.buildActivity(PriceMainActivity.class).setup().get();
        // no position comes within the five seconds the screen waits for one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent picker = TestBackend.nextStarted(main, QueryCityActivity.class);
        Intent chosen = new Intent().putExtra("id", 45).putExtra("name", "成都市");
        shadowOf(main).receiveResult(picker, 8196, chosen);
        TextView title = (TextView) main.findViewById(R.id.tv_title);
        assertTrue(TestBackend.idleUntil(() -> "成都市-今日猪价".equals(title.getText().toString())));
        main.findViewById(R.id.btn_price).performClick();
        Intent form = shadowOf(main).getNextStartedActivity();
        assertOpens(UserPriceActivity.class, form);
        assertEquals(45, form.getIntExtra("cityId", 0));
        assertEquals("成都市", form.getStringExtra("cityName"));
    }
}
