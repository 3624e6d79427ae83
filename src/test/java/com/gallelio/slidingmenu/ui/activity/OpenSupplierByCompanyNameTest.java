package com.gallelio.slidingmenu.ui.activity;

import static com.gallelio.slidingmenu.ui.activity.MarketTestSupport.assertOpens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.gallelio.slidingmenu.TestBackend;
import com.velrilin.main.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A supplier opened by its company name: the right mall's page, or the not-verified notice. */
@RunWith(RobolectricTestRunner.class)
public class OpenSupplierByCompanyNameTest {

    @Before
    public void logIn() throws Exception {
        MarketTestSupport.resetAndLogin("13800000003");
    }

    @After
    public void settle() throws Exception {
        MarketTestSupport.settle();
    }

    private static ByCompanyNameToMallDetailActivity open(String companyName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ByCompanyNameToMallDetailActivity.class);
        return Robolectric.buildActivity(ByCompanyNameToMallDetailActivity.class,
                intent.putExtra("companyName", companyName)).setup().get();
    }

    /** Runs the app past the two-second loading screen until it has started the next screen. */
    private static Intent awaitNext(ByCompanyNameToMallDetailActivity a) throws Exception {
        Intent[] next = new Intent[1];
        TestBackend.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return (next[0] = shadowOf(a).getNextStartedActivity()) != null;
        });
        return next[0];
    }

    @Test
    public void aVipCompanyOpensOnItsMallsVipPageAndAnotherOnTheNormalPage() throws Exception {
        ByCompanyNameToMallDetailActivity vip = open("金丰饲料集团");
        Intent page = awaitNext(vip);
        assertOpens(FeedFactoryVIPDetailActivity.class, page);
        assertEquals(1401, page.getIntExtra("factoryId", 0));
        assertTrue(vip.isFinishing());

        Intent normal = awaitNext(open("泰山生态养殖场"));
        assertOpens(BoarFactoryNomalDetailActivity.class, normal);
        assertEquals(1103, normal.getIntExtra("factoryId", 0));
    }

    @Test
    public void leavingWhileItLoadsOpensNoPageAfterwards() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ByCompanyNameToMallDetailActivity.class);
        ActivityController<ByCompanyNameToMallDetailActivity> screen = Robolectric.buildActivity(
                ByCompanyNameToMallDetailActivity.class, intent.putExtra("companyName", "金丰饲料集团")).setup();
        ByCompanyNameToMallDetailActivity a = screen.get();
        a.findViewById(R.id.iv_back).performClick();
        screen.pause().stop().destroy();
        MarketTestSupport.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void anUnknownCompanyIsNotVerifiedAndOffersCustomerService() throws Exception {
        ByCompanyNameToMallDetailActivity a = open("无名饲料厂");
        TextView notice = (TextView) a.findViewById(R.id.tv_description);
        assertTrue(TestBackend.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return notice.getText().toString().startsWith("该企业尚未通过");
        }));
        TextView button = (TextView) a.findViewById(R.id.btn_refresh);
        assertEquals("联系客服", button.getText().toString());
        button.performClick();
        assertOpens(FeedBackActivity.class, shadowOf(a).getNextStartedActivity());
    }
}
