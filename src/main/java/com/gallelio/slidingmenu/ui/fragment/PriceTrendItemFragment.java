/*
 * Draws a line chart of one product's prices over a week, month or year, with the current period
 * plotted against the previous one. setProduct fixes the product and period type before the view
 * exists. onViewCreated binds the views, builds the lists of selectable dates and calls loadData.
 * loadData runs a PriceService query on a background task and passes the returned bounds and two
 * record lists to renderTrend. renderTrend fills the two series through the matching build method,
 * fits the y range and draws through showChart and configureRenderer. The step buttons and the
 * date grid change selectedDate and a per-type index, then call loadData again, and the shared
 * calendar and dateFormat fields are reused throughout.
 */
package com.gallelio.slidingmenu.ui.fragment;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.PriceService;
import com.gallelio.slidingmenu.ui.activity.PriceTrendActivity;
import com.gallelio.slidingmenu.ui.adapter.PriceTrendDateAdapter;
import com.gallelio.slidingmenu.ui.vo.SearchVO;
import com.gallelio.slidingmenu.ui.vo.BreedInfoVO;
import com.gallelio.slidingmenu.ui.vo.TimestampedScoreVO;
import com.gallelio.slidingmenu.ui.vo.DateItem;
import com.velrilin.main.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * setProduct must run before the view is created, because onViewCreated calls loadData, which
 * reads product and trendType. The host activity must be a PriceTrendActivity, or the casts in the
 * touch and click handlers throw ClassCastException.
 */
public class PriceTrendItemFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Created the first time the date list is shown, then reused with the date list for the
	 * current trend type swapped in.
	 */
	private PriceTrendDateAdapter dateAdapter;
	private PriceService priceService;
	private BreedInfoVO product;
	/**
	 * Chooses the query, the series builder, the x range and the date list that apply.
	 */
	private PriceTrendDateAdapter.TrendType trendType;

	private View chartView;
	/**
	 * Rebuilt by each build method with the current series added first and the previous series
	 * second. The renderer colors in showChart follow the same order.
	 */
	private XYMultipleSeriesDataset dataset;

	private XYSeries currentSeries;
	private XYSeries previousSeries;

	// 控件
	private RelativeLayout chartContainer;
	private RelativeLayout dateBottomLayout;
	private Button nextButton;
	private Button upButton;
	private Button moreButton;
	private Button cancelButton;
	private GridView dateGridView;
	private TextView networkErrorText;

	/**
	 * Slot 0 holds the server minimum, slot 1 the y label count, slot 2 the server maximum, slot 3
	 * the current records and slot 4 the previous records, as read in each showResult.
	 */
	private Object[] queryResult = new Object[5];
	/**
	 * minValue, maxValue and labelCount come from the query. minPrice and maxPrice come from the
	 * plotted records, and 0 means none were found. yLabelCount carries labelCount into
	 * configureRenderer.
	 */
	private int minValue, labelCount, maxValue, maxPrice,minPrice,yLabelCount;
	private SimpleDateFormat dateFormat;
	private Calendar calendar;
	/**
	 * Set once in initViews and read only when the year grid builds its request date.
	 */
	private int currentMonth;
	private List<Double> allPrices;
	private String yTitle = "价格 元/斤";

	/**
	 * selectedDate is the date of the period on screen, as a year-month-day string. loadData and
	 * renderTrend parse it, and yearText, monthText and dayText hold its parts for the chart
	 * title.
	 */
	private String selectedDate, yearText, monthText, dayText;

	/**
	 * dayInterval spaces the day labels on the month axis and is also sent with the month query.
	 * startOnMonday of 1 makes weeks run from Monday to Sunday, both on the axis and in the week
	 * query.
	 */
	private int dayOfMonth,dayInterval = 3,startOnMonday = 1;
	/**
	 * Positions in weekDates, monthDates and yearDates. Index 0 is the period containing today and
	 * higher indexes are older, so "up" steps back in time and "next" steps forward.
	 */
	int weekIndex = 0,monthIndex = 0,yearIndex = 0;

	/**
	 * Scratch holder reused by the three date-list builders.
	 */
	private DateItem tempDate;
	private SearchVO searchResult;
	private boolean isDateListShown;
	private List<TimestampedScoreVO> currentRecords, previousRecords;
	/**
	 * Each list is ordered newest first.
	 */
	private List<DateItem> weekDates,monthDates,yearDates;


	// 获取最近12周的日期
	private void buildWeekDates() {
		// Resets the shared calendar to today and records 12 dates, each one week before the last,
		// so index 0 is today and index 11 is 77 days earlier.
		try {
			calendar.setTime(dateFormat.parse(CommonUtils.getCurrentDate()));
			// The calendar keeps GMT+8 from here on, matching dateFormat, so parsed midnights keep
			// their day number when read back through calendar fields.
			calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		weekDates = new ArrayList<DateItem>();
		// 12周
		for (int i = 0; i < 12; i++) {
			tempDate = new DateItem();
			// 设置年月日
			tempDate.setYear(calendar.get(Calendar.YEAR));
			tempDate.setMonth(calendar.get(Calendar.MONTH) + 1);
			tempDate.setDay(calendar.get(Calendar.DATE));

			// Subtracting one WEEK_OF_MONTH moves back 7 days and rolls into the previous month or
			// year when needed, e.g. the 3rd becomes the 26th or 27th of the month before.
			calendar.add(Calendar.WEEK_OF_MONTH, -1);

			weekDates.add(tempDate);
		}
	}
	
	// 获取当前日期的12月
	private void buildMonthDates() {
		// Lists the months of the current year back from the current one, keeping today's day
		// number clamped to each month's length.
		try {
			calendar.setTime(dateFormat.parse(CommonUtils.getCurrentDate()));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		monthDates = new ArrayList<DateItem>();
		// Counting down from the current month number stops the list at January, so in month 5 it
		// holds months 5, 4, 3, 2 and 1, and only in December does it reach 12 entries.
		int monthCount=calendar.get(Calendar.MONTH)+1;
		
		// 12月（最多只取多最近的12个月）
		for (int i = 0; i < 12; i++) {
			tempDate = new DateItem();
			// 设置年月日
			if(monthCount<=0){
				break;
			}
			tempDate.setYear(calendar.get(Calendar.YEAR));
			tempDate.setMonth(monthCount);
			// Calendar.add clamps the day to the target month, so day 31 stepping back into a
			// 30-day month becomes 30 and stays 30 for the earlier months.
			tempDate.setDay(calendar.get(Calendar.DATE));
			
			calendar.add(Calendar.MONTH, -1);
			monthDates.add(tempDate);
			monthCount--;
		}
	}
	
	// 获取今年的日期
	private void buildYearDates() {
		// Resets the calendar to today and builds the year list.
		try {
			calendar.setTime(dateFormat.parse(CommonUtils.getCurrentDate()));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		yearDates = new ArrayList<DateItem>();
		int yearCount=calendar.get(Calendar.YEAR);
		// The loop runs once, so yearDates holds only the current year with today's month and day.
		// A one-entry list makes renderTrend and the grid disable both step buttons.
		for (int i = 0; i < 1; i++) {
			tempDate = new DateItem();
			// 设置年月日
			tempDate.setYear(yearCount);
			tempDate.setMonth(calendar.get(Calendar.MONTH) + 1);
			tempDate.setDay(calendar.get(Calendar.DATE));
			yearCount--;
			yearDates.add(tempDate);
		}
	}

	/**
	 * Sets title, axis ranges, grid, colors, sp-based text sizes, dp-based margins and pan limits,
	 * then adds custom x text labels. xLabelCount becomes the number of numeric x labels and is
	 * cast to int.
	 */
	protected void configureRenderer(XYMultipleSeriesRenderer renderer,String title, String xTitle,
			String yTitle, double xMin, double xMax, double yMin, double yMax,
			int axesColor, int labelsColor, double xLabelCount,boolean isMonthText,int weekDay) {
		renderer.setChartTitle(title);
		renderer.setChartTitleTextSize(CommonUtils.spToPx(getActivity(), 16.0F));
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setShowGrid(true);
		renderer.setShowCustomTextGrid(true);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);

		String tempString=null;
		// A weekDay of 0 matches Calendar's DAY_OF_WEEK order, putting Sunday at x=1 and Saturday
		// at x=7. A weekDay of 1 puts Monday at x=1 and Sunday at x=7. Any other value adds no
		// weekday labels, which is what the month and year charts get, since they pass
		// dayInterval.
		if(weekDay==0){
			// 自定义周文字
			for (int j = 1; j < 8; j++) {
				if(j==1){
					tempString="周日";
				}else if(j==2){
					tempString="周一";
				}else if(j==3){
					tempString="周二";
				}else if(j==4){
					tempString="周三";
				}else if(j==5){
					tempString="周四";
				}else if(j==6){
					tempString="周五";
				}else if(j==7){
					tempString="周六";
				}
				renderer.addXTextLabel(j, tempString);
			}
		}else if(weekDay==1){
			// 自定义周文字
			for (int i = 1; i < 8; i++) {
				if(i==1){
					tempString="周一";
				}else if(i==2){
					tempString="周二";
				}else if(i==3){
					tempString="周三";
				}else if(i==4){
					tempString="周四";
				}else if(i==5){
					tempString="周五";
				}else if(i==6){
					tempString="周六";
				}else if(i==7){
					tempString="周日";
				}
				renderer.addXTextLabel(i, tempString);
			}
		}
		if(isMonthText){
			// 自定义日文字
			for (int k = 0; k < 31; k++) {
				if(k % dayInterval==0){
					if(k==0) {
						k=1;
					}
					renderer.addXTextLabel(k, "" + k);
				}
			}
		}
		
		
		renderer.setApplyBackgroundColor(true);
		renderer.setXLabels((int) xLabelCount);
		renderer.setLabelsTextSize(CommonUtils.spToPx(getActivity(), 14.0F));
		renderer.setAxisTitleTextSize(CommonUtils.spToPx(getActivity(), 15.0F));
		renderer.setLegendTextSize(CommonUtils.spToPx(getActivity(), 14.0F));
		// Set from the labelCount of the last query before showChart runs.
		renderer.setYLabels(yLabelCount);
		// achartengine reads the margins in the order top, left, bottom, right.
		renderer.setMargins(new int[] {
				CommonUtils.dpToPx(getActivity(), 30.0F),
				CommonUtils.dpToPx(getActivity(), 40.0F),
				CommonUtils.dpToPx(getActivity(), 20.0F),
				CommonUtils.dpToPx(getActivity(), 30.0F) });
		renderer.setMarginsColor(Color.parseColor("#f9f9f9"));
		renderer.setBackgroundColor(getResources().getColor(R.color.color_white));
		// Pan limits equal the axis range, so the chart cannot be dragged past the plotted window.
		renderer.setPanLimits(new double[] { xMin, xMax, yMin, yMax });
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setClickEnabled(true);
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setLegendHeight(CommonUtils.dpToPx(getActivity(), 30.0F));
	}

	/**
	 * Parses each record timestamp, in millis, to a day and maps its weekday to x=1..7. For
	 * example, with startOnMonday 1 a Wednesday (DAY_OF_WEEK 4) lands at x=3 and a Sunday (1) at
	 * x=7. Any ParseException from dateFormat propagates to renderTrend.
	 */
	private void buildWeekSeries() throws ParseException {
		String tempDateString;
		allPrices = new ArrayList<Double>();
		// Zero marks "no prices", and renderTrend ignores a zero when it widens the y range.
		minPrice=0;
		maxPrice = 0;

		// 初始化
		dataset = new XYMultipleSeriesDataset();
		// Add series
		currentSeries = new XYSeries("本周");
		
		// 本周曲线
		if (currentRecords != null && currentRecords.size() > 0) {
			for (int i = 0; i < currentRecords.size(); i++) {
				allPrices.add(currentRecords.get(i).getScore());
				tempDateString=CommonUtils.formatMillisString(currentRecords.get(i).getTimestamp()+"", "yyyy-MM-dd");
				calendar.setTime(dateFormat.parse(tempDateString));
				int dayNum = calendar.get(Calendar.DAY_OF_WEEK);
				
				// 1=周日，2=周一，3=周二，4=周三，5=周四，6=周五，7=周六
				if(startOnMonday==1){
					// 周一到周日
					if(dayNum==1){
						currentSeries.add(7, currentRecords.get(i).getScore());
					}else{
						currentSeries.add(dayNum-1, currentRecords.get(i).getScore());
					}
				}else{
					// 周日到周六
					if(dayNum==1){
						currentSeries.add(1, currentRecords.get(i).getScore());
					}else{
						currentSeries.add(dayNum, currentRecords.get(i).getScore());
					}
				}
			}
		}
		// Added even when empty, so the dataset always has two series for the two renderers.
		dataset.addSeries(currentSeries);
		
		// 上周曲线
		previousSeries = new XYSeries("上周");
		if (previousRecords != null && previousRecords.size() > 0) {
			for (int i = 0; i < previousRecords.size(); i++) {

				allPrices.add(previousRecords.get(i).getScore());

				tempDateString = CommonUtils.formatMillisString(previousRecords.get(i).getTimestamp()+"", "yyyy-MM-dd");
				calendar.setTime(dateFormat.parse(tempDateString));
				int dayNum = calendar.get(Calendar.DAY_OF_WEEK);

				if(startOnMonday==1){
					// 周一到周日
					if(dayNum==1){
						previousSeries.add(7,previousRecords.get(i).getScore());
					}else{
						previousSeries.add(dayNum-1,previousRecords.get(i).getScore());
					}
				}else{
					// 周日到周六
					if(dayNum==1){
						currentSeries.add(1,previousRecords.get(i).getScore());
					}else{
						currentSeries.add(dayNum,previousRecords.get(i).getScore());
					}
				}
			}
		}
		dataset.addSeries(previousSeries);
		
		// 计算最大最小值
		if (allPrices != null && allPrices.size() > 0) {
			maxPrice = (int) Math.ceil(Collections.max(allPrices));
			// The minimum uses floor, so 7.4 and 7.6 both give 7. The
			// maximum uses ceil, so 13.2 gives 14.
			minPrice = (int) Math.floor(Collections.min(allPrices));
		}
	}

	// 自然月
	public void buildMonthSeries() throws ParseException {
		// Plots each record at its day of the month. Records with a score of exactly 0 are
		// skipped, so they neither draw a point nor pull minPrice down to 0.
		String tempDateString;
		allPrices = new ArrayList<Double>();
		minPrice=0;
		maxPrice = 0;

		// 初始化
		dataset = new XYMultipleSeriesDataset();
		// Add series
		currentSeries = new XYSeries("本月");
		
		// 本月曲线
		if (currentRecords != null && currentRecords.size() > 0) {
			for (int i = 0; i < currentRecords.size(); i++) {
				if(currentRecords.get(i).getScore()==0){
					continue;
				}
				allPrices.add(currentRecords.get(i).getScore());
				tempDateString=CommonUtils.formatMillisString(currentRecords.get(i).getTimestamp()+"", "yyyy-MM-dd");
				calendar.setTime(dateFormat.parse(tempDateString));
				int dayNum = calendar.get(Calendar.DATE);
				// Each day plots at its own number, e.g. the 15th at x=15, matching the day
				// labels on the 1..31 axis.
				currentSeries.add(dayNum, currentRecords.get(i).getScore());
			}
		}
		dataset.addSeries(currentSeries);
		
		// 上月曲线
		previousSeries = new XYSeries("上月");
		if (previousRecords != null && previousRecords.size() > 0) {
			for (int i = 0; i < previousRecords.size(); i++) {
				if(previousRecords.get(i).getScore()==0){
					continue;
				}
				allPrices.add(previousRecords.get(i).getScore());
				tempDateString=CommonUtils.formatMillisString(previousRecords.get(i).getTimestamp()+"", "yyyy-MM-dd");
				calendar.setTime(dateFormat.parse(tempDateString));
				int dayNum = calendar.get(Calendar.DATE);
				previousSeries.add(dayNum, previousRecords.get(i).getScore());
			}
		}
		dataset.addSeries(previousSeries);
		
		// 计算最大最小值
		if (allPrices != null && allPrices.size() > 0) {
			maxPrice = (int) Math.ceil(Collections.max(allPrices));
			minPrice = (int) Math.floor(Collections.min(allPrices));
		}
	}
	
	// 年（x轴：本年12个月，上年12个月）
	public void buildYearSeries() throws ParseException {
		// Plots each record at its month number, 1 to 12. Unlike the month view, zero scores are
		// kept here and do count toward the minimum.
		String tempDateString;
		allPrices = new ArrayList<Double>();
		minPrice=0;
		maxPrice = 0;

		// 初始化
		dataset = new XYMultipleSeriesDataset();
		// Add series
		currentSeries = new XYSeries("今年");
		
		// 今年曲线
		if (currentRecords != null && currentRecords.size() > 0) {
			for (int i = 0; i < currentRecords.size(); i++) {
				allPrices.add(currentRecords.get(i).getScore());
				tempDateString=CommonUtils.formatMillisString(currentRecords.get(i).getTimestamp()+"", "yyyy-MM-dd");
				calendar.setTime(dateFormat.parse(tempDateString));
				// Calendar.MONTH is zero-based, so March reads as 2 and plots at x=3.
				int monthNum = calendar.get(Calendar.MONTH);
				currentSeries.add(monthNum+1, currentRecords.get(i).getScore());
			}
		}
		dataset.addSeries(currentSeries);
		
		// 去年曲线
		previousSeries = new XYSeries("去年");
		if (previousRecords != null && previousRecords.size() > 0) {
			for (int i = 0; i < previousRecords.size(); i++) {
				allPrices.add(previousRecords.get(i).getScore());
				tempDateString=CommonUtils.formatMillisString(previousRecords.get(i).getTimestamp()+"", "yyyy-MM-dd");
				calendar.setTime(dateFormat.parse(tempDateString));
				int monthNum = calendar.get(Calendar.MONTH);
				previousSeries.add(monthNum+1, previousRecords.get(i).getScore());
			}
		}
		dataset.addSeries(previousSeries);
		
		// 计算最大最小值
		if (allPrices != null && allPrices.size() > 0) {
			maxPrice = (int) Math.ceil(Collections.max(allPrices));
			minPrice = (int) Math.floor(Collections.min(allPrices));
		}
		
	}

	/**
	 * Builds an XY multiple series renderer.
	 * 
	 * @param colors
	 *            the series rendering colors
	 * @param styles
	 *            the series point styles
	 * @return the XY multiple series renderers
	 */
	protected XYMultipleSeriesRenderer createRenderer(int[] colors,
			PointStyle[] styles, boolean mIsGridViewShown) {
		// One series renderer per color with a 2dp line, so the two colors from showChart style
		// the current and previous series in dataset order.
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setLineWidth(CommonUtils.dpToPx(getActivity(), 2.0F));
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	private void showChart(double xAxisMin,double xAxisMax,double yAxisMin,double yAxisMax,double xLabelCount,String topText,String lineText1,
			String lineText2,boolean isMonthText,String xTitle,int weekDay) {
		// Clears the old chart first so each load leaves exactly one chart view in the container.
		chartContainer.removeAllViews();
		XYMultipleSeriesRenderer renderer = createRenderer(new int[] {
				Color.parseColor("#369a7b"), Color.parseColor("#d6417d") },
				new PointStyle[] { PointStyle.CIRCLE, PointStyle.CIRCLE }, true);
		configureRenderer(renderer, topText, xTitle, yTitle, xAxisMin, xAxisMax, yAxisMin,
				yAxisMax, Color.BLACK, Color.BLACK,xLabelCount,isMonthText,weekDay);
		// Draws smoothed (cubic) lines through the points, with 0.1 as the smoothness factor.
		chartView = ChartFactory.getCubeLineChartView(getActivity(), dataset, renderer, 0.1f);
		chartContainer.addView(chartView);
	}

	public boolean isDateListShown() {
		return isDateListShown;
	}

	public void hideDateList() {
		// The null check covers calls made before initViews has bound the layout. INVISIBLE keeps
		// the space the layout occupies.
		if (dateBottomLayout != null && isDateListShown) {
			dateBottomLayout.setVisibility(View.INVISIBLE);
			isDateListShown = false;
		}
	}

	public void showDateList() {
		// Shows the bottom grid of dates for the current trend type, with the current index marked
		// as selected. On the first call it creates the adapter and attaches it to the grid, and
		// later calls swap the list and notify. Any exception is printed and leaves
		// isDateListShown false.
		try {
			if (!isDateListShown) {
				dateBottomLayout.setVisibility(View.VISIBLE);

				calendar.setTime(dateFormat.parse(CommonUtils.getCurrentDate()));
				calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
				
				switch (trendType) {
					case WEEK:
						if (dateAdapter != null) {
							dateAdapter.setDates(weekDates);
							dateAdapter.setSelectedPosition(weekIndex);
							dateAdapter.notifyDataSetChanged();
						} else {
							dateAdapter = new PriceTrendDateAdapter(
									getActivity(),PriceTrendDateAdapter.TrendType.WEEK);
							dateAdapter.setDates(weekDates);
							dateAdapter.setSelectedPosition(weekIndex);
							dateGridView.setAdapter(dateAdapter);
						}
						break;
					case MONTH:
						if (dateAdapter != null) {
							dateAdapter.setDates(monthDates);
							dateAdapter.setSelectedPosition(monthIndex);
							dateAdapter.notifyDataSetChanged();
						} else {
							dateAdapter = new PriceTrendDateAdapter(
									getActivity(),PriceTrendDateAdapter.TrendType.MONTH);
							dateAdapter.setDates(monthDates);
							dateAdapter.setSelectedPosition(monthIndex);
							dateGridView.setAdapter(dateAdapter);
						}
						break;
					case YEAY:
						if (dateAdapter != null) {
							dateAdapter.setDates(yearDates);
							dateAdapter.setSelectedPosition(yearIndex);
							dateAdapter.notifyDataSetChanged();
						} else {
							dateAdapter = new PriceTrendDateAdapter(
									getActivity(),PriceTrendDateAdapter.TrendType.YEAY);
							dateAdapter.setDates(yearDates);
							dateAdapter.setSelectedPosition(yearIndex);
							dateGridView.setAdapter(dateAdapter);
						}
						break;
					default:
						break;
				}
				isDateListShown = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's root layout parameters are not applied from
		// the container.
		return inflater.inflate(R.layout.price_trend_item, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here so it exists before onViewCreated triggers the first loadData.
		priceService = new PriceService(getActivity());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Must run first, since it creates dateFormat and calendar and sets selectedDate, all of
		// which the date builders and loadData use.
		initViews(view);

		// The date lists must exist before the first render, because renderTrend checks their
		// sizes.
		buildWeekDates();
		buildMonthDates();
		buildYearDates();

		// Any touch on the page closes the side menu and the date list. Returning false lets the
		// touch continue to child handling.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((PriceTrendActivity) getActivity()).showMenu(false);
				hideDateList();
				return false;
			}
		});
		loadData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are paired across onResume and onPause for the statistics service.
		StatService.onPageStart(getActivity(), "PriceTrendItemFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(), "PriceTrendItemFragment");
	}

	public void setProduct(BreedInfoVO product, PriceTrendDateAdapter.TrendType trendType) {
		this.product = product;
		this.trendType = trendType;
	}

	/**
	 * Takes selectedDate, clears the previous records and starts one background query chosen by
	 * trendType. Each task stores the five-slot result in queryResult and, back on the UI thread,
	 * either calls renderTrend or shows an error. When offline it shows the error text and a toast
	 * but still sends the query. searchResult is fetched synchronously, before the task, for use
	 * in the chart title.
	 */
	private void loadData() {
		try {
			calendar.setTime(dateFormat.parse(selectedDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		showLoadingDialog();
		networkErrorText.setVisibility(View.GONE);
		if (!CommonUtils.isNetworkConnected(getActivity())) {
			showToast(getString(R.string.netconnecterror));
			networkErrorText.setVisibility(View.VISIBLE);
		}
		searchResult = priceService.getSearchById(product.getCount());
		currentRecords = null;
		previousRecords = null;
		// Captured once so every anonymous task below queries the same instant even if
		// selectedDate changes meanwhile.
		long millis = CommonUtils.parseDateToMillis(selectedDate);
		switch (trendType) {
		case WEEK:
			new AsyncTask<Void, Void, Boolean>() {
				protected Boolean queryPrices(Void... arg0) {
					boolean success;
					try {
						// Runs on the worker thread and writes the shared queryResult field, which
						// showResult reads after the task finishes. The last argument tells the
						// service whether weeks start on Monday.
						queryResult = priceService.fetchPricesWithFlag(product.getBreedType().getValue(),
								product.getCount(), true, millis,(startOnMonday==1?true:false));
						success = true;
					} catch (Exception e) {
						errorMessage = e.getMessage();
						success = false;
					}
					return success;
				}

				protected void showResult(Boolean success) {
					// A detached fragment has no views or resources to update, so the result is
					// dropped.
					if (!isAdded()) {
						return;
					}
					dismissLoadingDialog();
					if (success) {
						// When the result array is empty, the axis values keep those of the
						// previous load, and the chart is redrawn without the records loadData cleared.
						if (!CommonUtils.isArrayEmpty(queryResult)) {
							minValue = (Integer) queryResult[0];
							maxValue = (Integer) queryResult[2];
							labelCount = (Integer) queryResult[1];
							currentRecords = (List<TimestampedScoreVO>) queryResult[3];
							previousRecords = (List<TimestampedScoreVO>) queryResult[4];
						}
						renderTrend(minValue,labelCount ,maxValue);
					} else {
						// A message from the failed query is shown as is, and otherwise the
						// generic network error string is shown.
						if(!CommonUtils.isNullOrEmpty(errorMessage)){
							networkErrorText.setVisibility(View.VISIBLE);
							showToast(errorMessage);
							errorMessage = null;
						}else{
							networkErrorText.setVisibility(View.VISIBLE);
							showToast(getString(R.string.netconnecterror));
						}
					}
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					return queryPrices(params);
				}

				@Override
				protected void onPostExecute(Boolean result) {
					showResult(result);
				}

			}.execute();
			break;
		case MONTH:
			new AsyncTask<Void, Void, Boolean>() {
				protected Boolean queryPrices(Void... args) {
					boolean success;
					try {
						// The month query also receives dayInterval.
						queryResult = priceService.fetchPricesByType(product.getBreedType().getValue(),
								product.getCount(), true, millis, dayInterval);
						success = true;
					} catch (Exception e) {
						errorMessage = e.getMessage();
						success = false;
					}
					return success;
				}

				protected void showResult(Boolean success) {
					if (!isAdded()) {
						return;
					}
					if (success) {
						if (!CommonUtils.isArrayEmpty(queryResult)) {
							minValue = (Integer) queryResult[0];
							maxValue = (Integer) queryResult[2];
							labelCount = (Integer) queryResult[1];
							currentRecords = (List<TimestampedScoreVO>) queryResult[3];
							previousRecords = (List<TimestampedScoreVO>) queryResult[4];
						}
						renderTrend(minValue,labelCount ,maxValue);
					} else {
						if(!CommonUtils.isNullOrEmpty(errorMessage)){
							networkErrorText.setVisibility(View.VISIBLE);
							showToast(errorMessage);
							errorMessage = null;
						}else{
							// With an empty message, showLoadError dismisses the dialog, shows the
							// error text and toasts the generic network error.
							showLoadError(errorMessage);
						}
					}
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					return queryPrices(params);
				}

				@Override
				protected void onPostExecute(Boolean result) {
					showResult(result);
				}

			}.execute();
			break;
		
		case YEAY:
			// execute() passes no arguments, so the String parameters are never filled.
			new AsyncTask<String, Void, Boolean>() {
				protected Boolean queryPrices(String... args) {
					boolean success;
					try {
						queryResult = priceService.fetchPrices(product.getBreedType().getValue(), product.getCount(),
								true, millis);
						success = true;
					} catch (Exception e) {
						errorMessage = e.getMessage();
						success = false;
					}
					return success;
				}

				protected void showResult(Boolean success) {
					if (!isAdded()) {
						return;
					}
					if (success) {
						if (!CommonUtils.isArrayEmpty(queryResult)) {
							minValue = (Integer) queryResult[0];
							maxValue = (Integer) queryResult[2];
							labelCount = (Integer) queryResult[1];
							currentRecords = (List<TimestampedScoreVO>) queryResult[3];
							previousRecords = (List<TimestampedScoreVO>) queryResult[4];
						}
						renderTrend(minValue,labelCount ,maxValue);
					} else {
						if(!CommonUtils.isNullOrEmpty(errorMessage)){
							networkErrorText.setVisibility(View.VISIBLE);
							showToast(errorMessage);
							errorMessage = null;
						}else{
							showLoadError(errorMessage);
						}
					}
				}

				@Override
				protected Boolean doInBackground(String... params) {
					return queryPrices(params);
				}

				@Override
				protected void onPostExecute(Boolean result) {
					showResult(result);
				}

			}.execute();
			break;
	
		}
	}

	/**
	 * Called on the UI thread with the server bounds. It rebuilds the series for trendType and
	 * sets the y range. For example, server bounds 8 to 12 and record prices 7.4 to 13.2 give
	 * minPrice 7 and maxPrice 14, so the chart spans 7 to 14. With no records, minPrice and
	 * maxPrice stay 0 and the server bounds are used unchanged.
	 */
	public void renderTrend(int minValue, int labelCount, int maxValue) {

		if (!isAdded()) {
			return;
		}
		// Stored before showChart because configureRenderer reads the field, not a parameter.
		this.yLabelCount=labelCount;
		
		dismissLoadingDialog();
		int dayNum = 0;
        try {
            calendar.setTime(dateFormat.parse(selectedDate));
            yearText=""+calendar.get(Calendar.YEAR);
            monthText=""+(calendar.get(Calendar.MONTH)+1);
            dayText=""+calendar.get(Calendar.DATE);
            // DAY_OF_WEEK, 1 for Sunday through 7 for Saturday, picks the weekday suffix of the
            // week chart title.
            dayNum = calendar.get(Calendar.DAY_OF_WEEK);
        } catch (ParseException e) {
            e.printStackTrace();
        }
		
		switch (trendType) {
			case WEEK:
				try {
					// With only one selectable week neither step button can move.
					if(weekDates.size()==1){
						upButton.setEnabled(false);
						nextButton.setEnabled(false);
					}
					buildWeekSeries();
					int maxDisplay = maxPrice > maxValue && maxPrice != 0 ? maxPrice : maxValue;
					int minDisplay = minPrice < minValue && minPrice != 0 ? minPrice : minValue;
					String dayString = "";
					if (dayNum == 1) {
						dayString = "周日";
					} else if (dayNum == 2) {
						dayString = "周一";
					} else if (dayNum == 3) {
						dayString = "周二";
					} else if (dayNum == 4) {
						dayString = "周三";
					} else if (dayNum == 5) {
						dayString = "周四";
					} else if (dayNum == 6) {
						dayString = "周五";
					} else if (dayNum == 7) {
						dayString = "周六";
					} else {
						dayString = "";
					}
					// The week axis spans 1 to 7 with one numeric label. startOnMonday chooses the
					// weekday label order, and the title ends with the selected date and its
					// weekday.
					showChart(1, 7, minDisplay, maxDisplay, 1f,searchResult.getKeyword()+" "+ product.getBreedType().getName() + " "+ yearText+"年"+monthText+"月"+dayText+"日"
							+ "  (" + dayString + ")", "本周", "上周", false,"时间",startOnMonday);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				break;
			case MONTH:
				try {
					if(monthDates.size()==1){
						upButton.setEnabled(false);
						nextButton.setEnabled(false);
					}
					buildMonthSeries();
					int maxDisplay = maxPrice > maxValue && maxPrice != 0 ? maxPrice : maxValue;
					int minDisplay = minPrice < minValue && minPrice != 0 ? minPrice : minValue;
					// The month axis spans 1 to 31 with day-number labels. dayInterval is passed
					// as weekDay, so no weekday labels are added.
					showChart(1, 31, minDisplay, maxDisplay, 1f, searchResult.getKeyword()+" "+ product.getBreedType().getName() + " "
							+ yearText+"年"+monthText+"月", "本月", "上月", true,"日期",dayInterval);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				break;
				
			case YEAY:
				try {
					if(yearDates.size()==1){
						upButton.setEnabled(false);
						nextButton.setEnabled(false);
					}
					buildYearSeries();
					int maxDisplay = maxPrice > maxValue && maxPrice != 0 ? maxPrice : maxValue;
					int minDisplay = minPrice < minValue && minPrice != 0 ? minPrice : minValue;
					// The year axis spans 1 to 12 with 12 numeric labels, one per month.
					showChart(1, 12, minDisplay, maxDisplay, 12f,searchResult.getKeyword()+" "+ product.getBreedType().getName() + " "+ yearText+"年", "今年", "去年", false,"月份",dayInterval);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				break;
		}
	}

	private void initViews(View view) {
		// Tapping the error text retries through onClick.
		networkErrorText = (TextView)view.findViewById(R.id.tv_network_error);
		networkErrorText.setOnClickListener(this);
		
		dateBottomLayout = (RelativeLayout) view .findViewById(R.id.layout_trend_bootom_mg);
		dateGridView = (GridView) view.findViewById(R.id.gv_trend_bootom);
		// A press on the grid hides the list. Returning false still lets the grid handle the
		// press, so item clicks keep working.
		dateGridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideDateList();
					return false;
				}
				return false;
			}
		});

		dateGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Both buttons are re-enabled and then narrowed by position: the last index, the
				// oldest, disables up and index 0, the newest, disables next.
				hideDateList();
				upButton.setEnabled(true);
				nextButton.setEnabled(true);
				// The adapter's own trend type decides which index and list are updated.
				switch (((PriceTrendDateAdapter) parent.getAdapter())
						.getTrendType()) {
					case WEEK:
						weekIndex = position;
						if(weekDates.size()==1){
							upButton.setEnabled(false);
							nextButton.setEnabled(false);
						}else if(weekIndex==weekDates.size()-1){
							upButton.setEnabled(false);
						}else if(weekIndex==0){
							nextButton.setEnabled(false);
						}else{
							upButton.setEnabled(true);
							nextButton.setEnabled(true);
						}
						DateItem weekDate = weekDates.get(position);
						
						// 加零得到正确的YYYY-MM-DD
						String dayString=weekDate.getDay()+"";
						if(weekDate.getDay()<10){
							dayString="0"+weekDate.getDay();
						}
						try {
							String weekDateString= weekDate.getYear()+"-"+weekDate.getMonth()+"-"+dayString;
							calendar.setTime(dateFormat.parse(weekDateString));
							
							int yearWeek=weekDate.getYear();
							int monthWeek=weekDate.getMonth();
							// Reloads only when the picked date falls in a different year, month
							// or WEEK_OF_MONTH than selectedDate. Picking a day in the week
							// already shown does nothing.
							int weekOfMonth=calendar.get(Calendar.WEEK_OF_MONTH);
							
							Calendar weekCalendar=Calendar.getInstance();
							weekCalendar.setTime(dateFormat.parse(selectedDate));
							int yearNow=weekCalendar.get(Calendar.YEAR);
							int monthNow=weekCalendar.get(Calendar.MONTH)+1;
							int weekOfMonthNow=weekCalendar.get(Calendar.WEEK_OF_MONTH);
							if(yearWeek==yearNow&&monthWeek==monthNow&&weekOfMonth==weekOfMonthNow){
								// 与当前查询的条件一致
							}else{
								selectedDate = weekDateString;
								loadData();
							}
						} catch (ParseException e) {
							e.printStackTrace();
							// If the picked date cannot be parsed, the current selectedDate is
							// reloaded instead.
							loadData();
						}
						break;
					case MONTH:
						monthIndex=position;
						if(monthDates.size()==1){
							upButton.setEnabled(false);
							nextButton.setEnabled(false);
						}else if(monthIndex==monthDates.size()-1){
							upButton.setEnabled(false);
						}else if(monthIndex==0){
							nextButton.setEnabled(false);
						}else{
							upButton.setEnabled(true);
							nextButton.setEnabled(true);
						}
						
						DateItem monthDate = monthDates.get(position);
						// 月份补零
						String monthDayString=monthDate.getMonth()+"";
						if(monthDate.getMonth()<10){
							monthDayString="0"+monthDate.getMonth();
						}
						// Here the month is padded and the day is not, and a reload happens only
						// when the string differs from selectedDate.
						String monthDateString= monthDate.getYear()+"-"+monthDayString+"-"+monthDate.getDay();
						
						if(!selectedDate.equals(monthDateString)){
							selectedDate=monthDateString;
							loadData();
						}
						break;
					case YEAY:
						yearIndex=position;
						if(yearDates.size()==1){
							upButton.setEnabled(false);
							nextButton.setEnabled(false);
						}else if(yearIndex==yearDates.size()-1){
							upButton.setEnabled(false);
						}else if(yearIndex==0){
							nextButton.setEnabled(false);
						}else{
							upButton.setEnabled(true);
							nextButton.setEnabled(true);
						}
						// Builds the year, month and day with no padding, e.g. month 3 and day 5
						// give a string ending in "-3-5". The query runs only if that string
						// differs from selectedDate.
						String yearDateString= yearDates.get(position).getYear()+"-"+currentMonth+"-"+dayOfMonth;
						
						if(!yearDateString.equals(selectedDate)){
							selectedDate=yearDateString;
							loadData();
						}
						break;
					default:
						// Unknown types reload the current selectedDate.
						loadData();
						break;
				}
			}
		});

		chartContainer = (RelativeLayout) view
				.findViewById(R.id.layout_price_trend_item);
		
		upButton = (Button) view.findViewById(R.id.btn_up_trend);
		upButton.setOnClickListener(this);
		
		nextButton = (Button) view.findViewById(R.id.btn_next_trend);
		nextButton.setOnClickListener(this);
		// The first load shows index 0, the newest period, so there is nothing newer to step to.
		nextButton.setEnabled(false);
		
		moreButton = (Button) view.findViewById(R.id.btn_more_trend);
		moreButton.setOnClickListener(this);

		cancelButton = (Button) view.findViewById(R.id.btn_gvItem_cancel);
		cancelButton.setOnClickListener(this);

		// Parsing in GMT+8 keeps day numbers consistent with the calendar that buildWeekDates
		// switches to GMT+8.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		calendar = Calendar.getInstance();
		
		selectedDate = CommonUtils.getCurrentDate();
        // Day and month come from the device calendar when the view is created. The year
        // picker reuses them to build the date it requests.
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        currentMonth = calendar.get(Calendar.MONTH)+1;
	}

	public void showLoadError(String message) {
		// Dismisses the loading dialog, shows the error text and toasts the message, or the
		// generic network error when the message is empty.
		dismissLoadingDialog();
		networkErrorText.setVisibility(View.VISIBLE);
		if(!CommonUtils.isNullOrEmpty(message)){
			showToast(message);
		}else{
			showToast(getString(R.string.netconnecterror));
		}
	}

	@Override
	public void onClick(View view) {
		((PriceTrendActivity) getActivity()).showMenu(false);
		switch (view.getId()) {
		case R.id.btn_gvItem_cancel:
			// Cancel closes the date list and reloads the date already selected.
			hideDateList();
			loadData();
			break;
		case R.id.btn_more_trend:
			showDateList();
			break;
		// Next steps to a newer period by lowering the index and clamping at 0, where it disables
		// itself. For example, weekIndex 2 becomes 1, the week starting seven days before today.
		// Up is re-enabled because a step forward always leaves an older period behind.
		case R.id.btn_next_trend:
			upButton.setEnabled(true);
			switch (trendType) {
				case WEEK:
					weekIndex--;
					if(weekIndex <=0){
						weekIndex=0;
						nextButton.setEnabled(false);
					}
					// Pads only single-digit months, so the day part may be a single digit.
					if(weekDates.get(weekIndex).getMonth()<10){
						selectedDate =weekDates.get(weekIndex).getYear()+"-0"+weekDates.get(weekIndex).getMonth()+"-"+weekDates.get(weekIndex).getDay();
					}else{
						selectedDate =weekDates.get(weekIndex).getYear()+"-"+weekDates.get(weekIndex).getMonth()+"-"+weekDates.get(weekIndex).getDay();
					}
					loadData();
					break;
				case MONTH:
					monthIndex--;
					if(monthIndex <=0){
						monthIndex=0;
						nextButton.setEnabled(false);
					}
					if(monthDates.get(monthIndex).getMonth()<10){
						selectedDate =monthDates.get(monthIndex).getYear()+"-0"+monthDates.get(monthIndex).getMonth()+"-"+monthDates.get(monthIndex).getDay();
					}else{
						selectedDate =monthDates.get(monthIndex).getYear()+"-"+monthDates.get(monthIndex).getMonth()+"-"+monthDates.get(monthIndex).getDay();
					}
					loadData();
					break;
				case YEAY:
					yearIndex--;
					if(yearIndex <=0){
						yearIndex=0;
						nextButton.setEnabled(false);
					}
					if(yearDates.get(yearIndex).getMonth()<10){
						selectedDate =yearDates.get(yearIndex).getYear()+"-0"+yearDates.get(yearIndex).getMonth()+"-"+yearDates.get(yearIndex).getDay();
					}else{
						selectedDate =yearDates.get(yearIndex).getYear()+"-"+yearDates.get(yearIndex).getMonth()+"-"+yearDates.get(yearIndex).getDay();
					}
					loadData();
					break;
				default:
					break;
			}
			break;
		// Up steps to an older period by raising the index and clamping at the last entry, where
		// it disables itself. With the one-entry year list, index 0 becomes 1 and clamps straight
		// back to 0.
		case R.id.btn_up_trend:
			nextButton.setEnabled(true);
			switch (trendType) {
				case WEEK:
					weekIndex++;
					if(weekIndex >=weekDates.size()-1){
						weekIndex=weekDates.size()-1;
						upButton.setEnabled(false);
					}
					if(weekDates.get(weekIndex).getMonth()<10){
						selectedDate =weekDates.get(weekIndex).getYear()+"-0"+weekDates.get(weekIndex).getMonth()+"-"+weekDates.get(weekIndex).getDay();
					}else{
						selectedDate =weekDates.get(weekIndex).getYear()+"-"+weekDates.get(weekIndex).getMonth()+"-"+weekDates.get(weekIndex).getDay();
					}
					loadData();
					break;
				case MONTH:
					monthIndex++;
					if(monthIndex >=monthDates.size()-1){
						monthIndex=monthDates.size()-1;
						upButton.setEnabled(false);
					}
					if(monthDates.get(monthIndex).getMonth()<10){
						selectedDate =monthDates.get(monthIndex).getYear()+"-0"+monthDates.get(monthIndex).getMonth()+"-"+monthDates.get(monthIndex).getDay();
					}else{
						selectedDate =monthDates.get(monthIndex).getYear()+"-"+monthDates.get(monthIndex).getMonth()+"-"+monthDates.get(monthIndex).getDay();
					}
					loadData();
					break;
				case YEAY:
					yearIndex++;
					if(yearIndex >=yearDates.size()-1){
						yearIndex=yearDates.size()-1;
						upButton.setEnabled(false);
					}
					if(yearDates.get(yearIndex).getMonth()<10){
						selectedDate =yearDates.get(yearIndex).getYear()+"-0"+yearDates.get(yearIndex).getMonth()+"-"+yearDates.get(yearIndex).getDay();
					}else{
						selectedDate =yearDates.get(yearIndex).getYear()+"-"+yearDates.get(yearIndex).getMonth()+"-"+yearDates.get(yearIndex).getDay();
					}
					loadData();
					break;
				default:
					break;
			}
			break;
		case R.id.tv_network_error:
			// Retries the current query after a failure.
			loadData();
			break;
		default:
			break;
		}
	}

}
