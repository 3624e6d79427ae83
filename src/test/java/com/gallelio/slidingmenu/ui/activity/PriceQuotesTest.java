package com.gallelio.slidingmenu.ui.activity;

import static com.gallelio.slidingmenu.ui.activity.MarketTestSupport.assertOpens;
import static com.gallelio.slidingmenu.ui.activity.MarketTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.common.BonConstants.BreedType;
import com.gallelio.slidingmenu.exception.AppException;
import com.gallelio.slidingmenu.service.PriceService;
import com.gallelio.slidingmenu.ui.vo.ProductVO2;
import com.velrilin.main.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Who quoted what today in 青岛市, per breed: the quotes, the long-press menu and the quoters. */
@RunWith(RobolectricTestRunner.class)
public class PriceQuotesTest {

    private static final int QINGDAO = 30;

    @Before
    public void logIn() throws Exception {
        MarketTestSupport.resetAndLogin("13800000005");
    }

    @After
    public void settle() throws Exception {
        MarketTestSupport.settle();
    }

    private static PriceDetailActivity openQuotes(BreedType breed) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PriceDetailActivity.class);
        intent.putExtra("pigType", breed).putExtra("cityId", QINGDAO).putExtra("cityName", "青岛市");
        return Robolectric.buildActivity(PriceDetailActivity.class, intent).setup().get();
    }

    private static ListView awaitQuotes(PriceDetailActivity a) throws Exception {
        ListView list = (ListView) a.findViewById(R.id.lv_price_detail_list);
        assertTrue(TestBackend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
        return list;
    }

    /** Long-presses the row and picks the menu item (反馈, 复制, 分享, 顶, 踩). */
    private static void menu(ListView list, int row, int item) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(item);
    }

    @Test
    public void eachBreedTabListsTheDaysQuotes() throws Exception {
        PriceDetailActivity a = openQuotes(BreedType.WAI);
        ListView list = awaitQuotes(a);
        assertEquals("青岛市-价格详情", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        List<String> outer = texts(list, R.id.tv_pDetail_price);
        assertEquals(3, outer.size());
        assertFalse(texts(list, R.id.tv_pDetail_nameNick).contains(""));
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_pDetail_report).performClick();
        Intent report = shadowOf(a).getNextStartedActivity();
        assertOpens(UserPriceActivity.class, report);
        assertEquals(QINGDAO, report.getIntExtra("cityId", 0));

        a.findViewById(R.id.btn_pDetail_tu).performClick();
        assertTrue(TestBackend.idleUntil(() -> !texts(list, R.id.tv_pDetail_price).equals(outer)));
        // 土杂猪 sells below 外三元
        for (String local : texts(list, R.id.tv_pDetail_price)) {
            for (String price : outer) {
                assertTrue(local + " < " + price, Double.parseDouble(local) < Double.parseDouble(price));
            }
        }
    }

    @Test
    public void aQuoteIsVotedUpOnceCopiedSharedAndReported() throws Exception {
        PriceDetailActivity a = openQuotes(BreedType.NEI);
        ListView list = awaitQuotes(a);
        menu(list, 0, 3); // 顶
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestBackend.idleUntil(() -> "成功".equals(ShadowToast.getTextOfLatestToast())));
        menu(list, 0, 3);
        assertEquals("您不能对此用户重复操作!", ShadowToast.getTextOfLatestToast());

        menu(list, 1, 1); // 复制
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\\n内三元 " + texts(list,
                R.id.tv_pDetail_price).get(1) + "元/斤"));

        menu(list, 1, 0); // 反馈
        assertOpens(FeedBackActivity.class, shadowOf(a).getNextStartedActivity());

        menu(list, 2, 2); // 分享
        assertTrue(TestBackend.idleUntil(() -> OnekeyShare.lastShown() != null
                && "青岛市今日生猪价格".equals(OnekeyShare.lastShown().getTitle())));
        assertTrue(OnekeyShare.lastShown().getUrl().contains("/s/"));
    }

    @Test
    public void theServerCountsAVoteOnlyOnce() throws Exception {
        PriceService prices = new PriceService(RuntimeEnvironment.getApplication());
        ProductVO2 quote = prices.getPriceList(System.currentTimeMillis(), QINGDAO, true, 5000,
                BreedType.TU.getValue()).get(0);
        assertTrue(prices.login(quote.getBrand(), "2", quote.getColor()));
        try {
            prices.login(quote.getBrand(), "1", quote.getColor());
            fail("voted twice");
        } catch (AppException expected) {
        }
    }

    @Test
    public void aQuotersProfileShowsOnlyWhatTheyDisclose() throws Exception {
        PriceDetailActivity a = openQuotes(BreedType.NEI);
        ListView list = awaitQuotes(a);
        View row = list.getAdapter().getView(0, null, list);
        String name = ((TextView) row.findViewById(R.id.tv_pDetail_nameNick)).getText().toString();
        row.findViewById(R.id.tv_pDetail_nameNick).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertOpens(UserPriceInfoActivity.class, open);

        UserPriceInfoActivity profile = Robolectric.buildActivity(UserPriceInfoActivity.class, open).setup().get();
        TextView shownName = (TextView) profile.findViewById(R.id.tv_price_uName);
        assertTrue(TestBackend.idleUntil(() -> name.equals(shownName.getText().toString())));
        // the seed quoters disclose their company (flags 1010100) but not phone, position, address
        assertFalse(((TextView) profile.findViewById(R.id.tv_price_companyName)).getText().toString().isEmpty());
        assertEquals("", ((TextView) profile.findViewById(R.id.tv_price_mobile)).getText().toString());
        assertEquals("", ((TextView) profile.findViewById(R.id.tv_price_companyDuty)).getText().toString());
        assertEquals("", ((TextView) profile.findViewById(R.id.tv_price_address)).getText().toString());
        assertTrue(Integer.parseInt(((TextView) profile.findViewById(R.id.tv_price_recordCount)).getText().toString()) > 0);
    }
}
