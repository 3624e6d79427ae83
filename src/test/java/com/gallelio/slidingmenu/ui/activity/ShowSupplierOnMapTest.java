package com.gallelio.slidingmenu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.gallelio.slidingmenu.TestBackend;
import com.velrilin.main.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A supplier's address on the map, from its normal page (泰山生态养殖场); no map app is installed. */
@RunWith(RobolectricTestRunner.class)
public class ShowSupplierOnMapTest {

    @Before
    public void logIn() throws Exception {
        MarketTestSupport.resetAndLogin("13800000001");
    }

    @After
    public void settle() throws Exception {
        MarketTestSupport.settle();
    }

    @Test
    public void withoutAMapAppTheMarkerPageLoadsInTheWebView() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BoarFactoryNomalDetailActivity.class);
        BoarFactoryNomalDetailActivity page = Robolectric.buildActivity(BoarFactoryNomalDetailActivity.class,
                open.putExtra("factoryId", 1103)).setup().get();
        assertTrue(TestBackend.idleUntil(() -> page.findViewById(R.id.tv_address).isClickable()
                && ((android.widget.TextView) page.findViewById(R.id.tv_address)).getText().length() > 0));
        page.findViewById(R.id.tv_address).performClick();
        Intent map = shadowOf(page).getNextStartedActivity();

        AMapNaviActivity navi = Robolectric.buildActivity(AMapNaviActivity.class, map).setup().get();
        String url = shadowOf((WebView) navi.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://uri.amap.com/marker?position=117.09,36.19&name=泰山生态养殖场"));
    }

    /** The feed mall's normal page (齐鲁饲料) hands the map its coordinates. */
    @Test
    public void feedSupplierAddressCarriesItsCoordinates() throws Exception {
        FeedFactoryNomalDetailActivity page = Robolectric.buildActivity(FeedFactoryNomalDetailActivity.class,
                new Intent().putExtra("factoryId", 1403)).setup().get();
        assertTrue(TestBackend.idleUntil(() -> ((android.widget.TextView) page.findViewById(R.id.tv_address)).getText().length() > 0));
        page.findViewById(R.id.tv_address).performClick();
        Intent map = TestBackend.nextStarted(page, AMapNaviActivity.class);
        assertEquals(36.19, map.getDoubleExtra("latitude", 0), 0);
        assertEquals(117.09, map.getDoubleExtra("longitude", 0), 0);
    }
}
