package com.gallelio.slidingmenu.ui.activity;

import static com.gallelio.slidingmenu.ui.activity.MarketTestSupport.clickItem;
import static com.gallelio.slidingmenu.ui.activity.MarketTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.amap.api.location.AMapLocation;

import com.gallelio.slidingmenu.TestBackend;
import com.velrilin.main.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Today's pig price for the user's city: no position can be found here, so the price
 * screen falls back to the city picker; the city chosen is kept for the next visit.
 */
@RunWith(RobolectricTestRunner.class)
public class TodayPigPriceTest {

    @Before
    public void logIn() throws Exception {
        MarketTestSupport.resetAndLogin("13800000001");
    }

    @After
    public void settle() throws Exception {
        MarketTestSupport.settle();
    }

    /** The user picks the rows with these names, level by level, in the picker that main started. */
    private static Intent pickCity(Activity main, String... path) {
        Intent open = TestBackend.nextStarted(main, QueryCityActivity.class);
        assertNotNull("no city picker", open);
        QueryCityActivity picker = Robolectric.buildActivity(QueryCityActivity.class, open).setup().get();
        AdapterView<?> rows = (AdapterView<?>) picker.findViewById(R.id.lv_city_item);
        for (String name : path) {
            clickItem(rows, texts(rows, R.id.tv_city_name).indexOf(name));
        }
        assertTrue(picker.isFinishing());
        shadowOf(main).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return open;
    }

    private static PriceMainActivity openPrices() throws Exception {
        Intent fromFindTab = MarketTestSupport.openFromFindTab(R.id.layout_price, PriceMainActivity.class);
        PriceMainActivity main = Robolectric.buildActivity(PriceMainActivity.class, fromFindTab).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("the picker opened before the five seconds", TestBackend.nextStarted(main, QueryCityActivity.class));
        // the location client answers that it may not locate, as it does here; no position comes
        // within the five seconds the screen waits for one
        main.onLocationChanged(failedFix());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return main;
    }

    private static AMapLocation failedFix() {
        AMapLocation none = new AMapLocation("");
        none.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
        return none;
    }

    private static void awaitPrices(PriceMainActivity main) throws Exception {
        ViewGroup chart = (ViewGroup) main.findViewById(R.id.layout_price_trend_img);
        TextView nei = (TextView) main.findViewById(R.id.tv_nei_price);
        assertTrue(TestBackend.idleUntil(() -> chart.getChildCount() > 0 && !"0".equals(nei.getText().toString())));
    }

    @Test
    public void withNoPositionTheCityPickerOpensAndTheChosenCitysPricesShow() throws Exception {
        PriceMainActivity main = openPrices();
        Intent picker = pickCity(main, "山东省", "济南市");
        assertTrue(picker.getBooleanExtra("lbs", false));
        assertEquals("定位失败,请选择所在城市！", ShadowToast.getTextOfLatestToast());

        awaitPrices(main);
        assertEquals("济南市-今日猪价", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        for (int id : new int[] { R.id.tv_nei_price, R.id.tv_wai_price, R.id.tv_tu_price }) {
            double price = Double.parseDouble(((TextView) main.findViewById(id)).getText().toString());
            assertTrue(price > 10 && price < 25);
        }
        GraphicalView chart = (GraphicalView) ((ViewGroup) main.findViewById(R.id.layout_price_trend_img)).getChildAt(0);
        XYMultipleSeriesDataset series = ReflectionHelpers.getField(chart, "dataset");
        assertEquals(3, series.getSeriesCount());
        for (int i = 0; i < 3; i++) {
            assertTrue(series.getSeriesAt(i).getItemCount() > 20);
        }

        // the next visit goes straight to the kept city
        PriceMainActivity again = openPrices();
        awaitPrices(again);
        assertNull(TestBackend.nextStarted(again, QueryCityActivity.class));
        assertEquals("济南市-今日猪价", ((TextView) again.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void leavingThePickerWithoutACityAsksForOne() throws Exception {
        PriceMainActivity main = openPrices();
        Intent open = TestBackend.nextStarted(main, QueryCityActivity.class);
        QueryCityActivity picker = Robolectric.buildActivity(QueryCityActivity.class, open).setup().get();
        picker.findViewById(R.id.iv_back).performClick();
        shadowOf(main).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("尚未选择城市！", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.tv_network_error).performClick();
        assertTrue(TestBackend.nextStarted(main, QueryCityActivity.class).getBooleanExtra("lbs", false));
    }

    @Test
    public void theCityPickerFindsACityByKeyword() throws Exception {
        QueryCityActivity picker = Robolectric.buildActivity(QueryCityActivity.class).setup().get();
        AdapterView<?> provinces = (AdapterView<?>) picker.findViewById(R.id.lv_city_item);
        assertEquals(Arrays.asList("北京市", "天津市", "河北省", "上海市", "江苏省", "浙江省", "山东省", "河南省", "广东省",
                "重庆市", "四川省"), texts(provinces, R.id.tv_city_name));
        ((EditText) picker.findViewById(R.id.edit_city_content)).setText("青岛");
        AdapterView<?> found = (AdapterView<?>) picker.findViewById(R.id.lv_after_search);
        assertEquals(Arrays.asList("青岛市"), texts(found, R.id.tv_city_name));
        clickItem(found, 0);
        Intent chosen = shadowOf(picker).getResultIntent();
        assertEquals(8196, shadowOf(picker).getResultCode());
        assertEquals("青岛市", chosen.getStringExtra("name"));
        assertEquals(30, chosen.getIntExtra("id", 0));
        assertEquals("37", chosen.getStringExtra("provinceCN"));
        assertEquals("02", chosen.getStringExtra("cityCN"));
    }

    @Test
    public void aCityFoundAfterBrowsingAnotherProvinceComesWithItsOwnProvince() throws Exception {
        QueryCityActivity picker = Robolectric.buildActivity(QueryCityActivity.class).setup().get();
        AdapterView<?> rows = (AdapterView<?>) picker.findViewById(R.id.lv_city_item);
        clickItem(rows, texts(rows, R.id.tv_city_name).indexOf("河南省"));
        picker.findViewById(R.id.iv_back).performClick();
        ((EditText) picker.findViewById(R.id.edit_city_content)).setText("青岛");
        clickItem((AdapterView<?>) picker.findViewById(R.id.lv_after_search), 0);
        assertEquals("山东省", shadowOf(picker).getResultIntent().getStringExtra("provName"));
    }

    @Test
    public void afterAClearedSearchBackLeavesTheProvinceList() throws Exception {
        QueryCityActivity picker = Robolectric.buildActivity(QueryCityActivity.class).setup().get();
        AdapterView<?> rows = (AdapterView<?>) picker.findViewById(R.id.lv_city_item);
        clickItem(rows, texts(rows, R.id.tv_city_name).indexOf("山东省"));
        EditText search = (EditText) picker.findViewById(R.id.edit_city_content);
        search.setText("青岛");
        search.setText("");
        assertTrue(texts(rows, R.id.tv_city_name).contains("北京市"));
        picker.findViewById(R.id.iv_back).performClick();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void todaysPriceIsSharedWithTheCityAndDay() throws Exception {
        PriceMainActivity main = openPrices();
        pickCity(main, "河南省", "郑州市");
        awaitPrices(main);
        main.findViewById(R.id.layout_price_share).performClick();
        assertTrue(TestBackend.idleUntil(() -> OnekeyShare.lastShown() != null
                && "郑州市今日生猪价格".equals(OnekeyShare.lastShown().getTitle())));
        // the link shared is a short link to the city's price page of the day
        HttpURLConnection link = (HttpURLConnection) new URL(OnekeyShare.lastShown().getUrl()).openConnection();
        link.setInstanceFollowRedirects(false);
        assertEquals(302, link.getResponseCode());
        String page = link.getHeaderField("Location");
        assertTrue(page, page.matches("http://127\\.0\\.0\\.1:\\d+/page/price\\?cityId=33&time=\\d+"));
    }
}
