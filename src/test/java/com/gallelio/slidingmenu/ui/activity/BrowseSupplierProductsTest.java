package com.gallelio.slidingmenu.ui.activity;

import static com.gallelio.slidingmenu.ui.activity.MarketTestSupport.assertOpens;
import static com.gallelio.slidingmenu.ui.activity.MarketTestSupport.awaitStarted;
import static com.gallelio.slidingmenu.ui.activity.MarketTestSupport.clickItem;
import static com.gallelio.slidingmenu.ui.activity.MarketTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.gallelio.slidingmenu.TestBackend;
import com.velrilin.main.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A VIP supplier with more products than its page shows (鲁中种猪场, four): "more", then one product. */
@RunWith(RobolectricTestRunner.class)
public class BrowseSupplierProductsTest {

    @Before
    public void logIn() throws Exception {
        MarketTestSupport.resetAndLogin("13800000001");
    }

    @After
    public void settle() throws Exception {
        MarketTestSupport.settle();
    }

    @Test
    public void moreOpensTheProductListAndAProductItsDescription() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BoarFactoryVIPDetailActivity.class);
        BoarFactoryVIPDetailActivity vip = Robolectric.buildActivity(BoarFactoryVIPDetailActivity.class,
                open.putExtra("factoryId", 1101)).setup().get();
        View more = vip.findViewById(R.id.tv_product_look_more);
        assertTrue(TestBackend.idleUntil(() -> more.getVisibility() == View.VISIBLE));
        more.performClick();
        Intent list = shadowOf(vip).getNextStartedActivity();
        assertOpens(ProductListActivity.class, list);
        assertEquals(1101, list.getIntExtra("pigId", 0));

        ProductListActivity products = Robolectric.buildActivity(ProductListActivity.class, list).setup().get();
        GridView grid = (GridView) products.findViewById(R.id.gv_drag_exhibition_list);
        assertTrue(TestBackend.idleUntil(() -> grid.getAdapter() != null));
        assertEquals(Arrays.asList("鲁中一号种猪", "鲁中二号种猪", "鲁中三号种猪", "鲁中四号种猪"),
                texts(grid, R.id.tv_product_name));
        clickItem(grid, 3);
        Intent description = awaitStarted(products);
        assertOpens(ShowHtmlTextActivity.class, description);
        assertEquals("鲁中四号种猪", description.getStringExtra("title"));
        assertTrue(description.getStringExtra("htmlText").contains("生长速度快"));
    }
}
