package com.gallelio.slidingmenu.ui.activity;

import static com.gallelio.slidingmenu.ui.activity.MarketTestSupport.clickItem;
import static com.gallelio.slidingmenu.ui.activity.MarketTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.common.BonConstants.BreedType;
import com.gallelio.slidingmenu.ui.fragment.PriceTrendItemFragment;
import com.velrilin.main.R;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The price trend of 外三元 in 济南市: week, month and year, each against the period before. */
@RunWith(RobolectricTestRunner.class)
public class PriceTrendTest {

    private PriceTrendActivity trend;

    @Before
    public void open() throws Exception {
        MarketTestSupport.resetAndLogin("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PriceTrendActivity.class);
        intent.putExtra("breedId", BreedType.WAI).putExtra("cityId", 29).putExtra("cityName", "济南市");
        trend = Robolectric.buildActivity(PriceTrendActivity.class, intent).setup().get();
    }

    @After
    public void settle() throws Exception {
        MarketTestSupport.settle();
    }

    private View page(int index) {
        PriceTrendItemFragment fragment = ReflectionHelpers.<java.util.List<PriceTrendItemFragment>>getField(
                ReflectionHelpers.getField(trend, "pagerAdapter"), "fragments").get(index);
        return fragment.getView();
    }

    /** The chart the page draws, once it has its two series. */
    private XYMultipleSeriesDataset awaitChart(int index) throws Exception {
        XYMultipleSeriesDataset[] drawn = new XYMultipleSeriesDataset[1];
        assertTrue(TestBackend.idleUntil(() -> {
            View view = page(index);
            ViewGroup chart = view == null ? null : (ViewGroup) view.findViewById(R.id.layout_price_trend_item);
            if (chart == null || chart.getChildCount() == 0 || !(chart.getChildAt(0) instanceof GraphicalView)) {
                return false;
            }
            drawn[0] = ReflectionHelpers.getField(chart.getChildAt(0), "dataset");
            return drawn[0].getSeriesCount() == 2;
        }));
        return drawn[0];
    }

    @Test
    public void weekMonthAndYearEachCompareTwoPeriods() throws Exception {
        assertEquals("济南市-外三元-价格趋势", ((TextView) trend.findViewById(R.id.tv_title)).getText().toString());
        XYMultipleSeriesDataset week = awaitChart(0);
        assertTrue(week.getSeriesAt(0).getItemCount() >= 1 && week.getSeriesAt(1).getItemCount() == 7);

        trend.findViewById(R.id.btn_month_trend).performClick();
        XYMultipleSeriesDataset month = awaitChart(1);
        assertTrue(month.getSeriesAt(0).getItemCount() > 1 && month.getSeriesAt(1).getItemCount() > 1);

        trend.findViewById(R.id.btn_year_trend).performClick();
        XYMultipleSeriesDataset year = awaitChart(2);
        assertEquals(12, year.getSeriesAt(1).getItemCount());
    }

    /** The title of the chart the page shows. */
    private String chartTitle(int index) {
        ViewGroup chart = (ViewGroup) page(index).findViewById(R.id.layout_price_trend_item);
        return ReflectionHelpers.getField(ReflectionHelpers.getField(chart.getChildAt(0), "renderer"), "chartTitle");
    }

    @Test
    public void anEarlierWeekIsPickedFromTheDateList() throws Exception {
        awaitChart(0);
        assertTrue(chartTitle(0), chartTitle(0).startsWith("济南市 外三元 "));
        View weekPage = page(0);
        weekPage.findViewById(R.id.btn_more_trend).performClick();
        assertEquals(View.VISIBLE, weekPage.findViewById(R.id.layout_trend_bootom_mg).getVisibility());
        GridView dates = (GridView) weekPage.findViewById(R.id.gv_trend_bootom);
        assertEquals(12, dates.getAdapter().getCount());
        assertEquals("三周前", texts(dates, R.id.tv_trend_weekDay).get(3));
        String threeWeeksAgo = texts(dates, R.id.tv_trend_time).get(3);
        clickItem(dates, 3);
        assertTrue(TestBackend.idleUntil(() -> chartTitle(0).contains(threeWeeksAgo)));
        assertEquals(7, awaitChart(0).getSeriesAt(0).getItemCount());
    }

    /** A breed picked from the menu redraws the charts for it. */
    @Test
    public void theMenusBreedRedrawsTheCharts() throws Exception {
        awaitChart(0);
        trend.findViewById(R.id.iv_right).performClick();
        trend.findViewById(R.id.tv_menu_nei).performClick();
        assertEquals("济南市-内三元-价格趋势", ((TextView) trend.findViewById(R.id.tv_title)).getText().toString());
        awaitChart(0);
        assertTrue(chartTitle(0), chartTitle(0).startsWith("济南市 内三元 "));
    }
}
