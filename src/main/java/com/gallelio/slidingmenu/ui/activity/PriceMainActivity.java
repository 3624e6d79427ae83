/*
 * Shows today's prices for three pig breeds in one city, a six-month trend chart of those prices,
 * and a menu that opens detail, trend, user-price and share actions. The city comes from the
 * stored current user; when none is stored, a one-shot device fix runs, and a 5-second handler
 * timeout (message 1048596) opens the city chooser instead. Price data is fetched off the main
 * thread, stored in priceCache under the requesting city id, and then read back by updatePrices,
 * which fills the three series and redraws the chart. A separate summary request fills the three
 * price labels and the date, and city changes come back through onActivityResult.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.PriceService;
import com.gallelio.slidingmenu.ui.vo.LocationFixVO;
import com.gallelio.slidingmenu.ui.vo.TimestampedScoreVO;
import com.gallelio.slidingmenu.ui.vo.AreaVO;
import com.gallelio.slidingmenu.ui.vo.FavoriteBookVO;
import com.velrilin.main.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class PriceMainActivity extends BaseActivity implements
		View.OnClickListener, AMapLocationListener {
	
	private ImageView backImage;
	private RelativeLayout menuLayout;
	private LinearLayout neiLayout;
	private LinearLayout waiLayout;
	private LinearLayout tuLayout;
	private ImageView moreImage;
	
	private LinearLayout priceDetailLayout;
	private LinearLayout priceTrendLayout;
	private LinearLayout refreshLocationLayout;
	private LinearLayout priceShareLayout;
	private LinearLayout backMainLayout;
	
	private TextView cityEdit;
	
	private TextView neiPriceText;
	private TextView waiPriceText;
	private TextView tuPriceText;
	private TextView dateText;
	
	private TextView titleText;
	private TextView networkErrorText;
	
	/**
	 * The city being shown. Set from the stored user, from a location lookup by name, or from the
	 * chooser result; many actions do nothing while it is null.
	 */
	private AreaVO currentCity;
	/**
	 * Key for priceCache and the id sent in every request and intent; 0 until a city is known, and
	 * openUserPrice refuses 0.
	 */
	private int cityId;
	
	private AMapLocationClient locationClient = null;
	
	private PriceService priceService;
	private RelativeLayout trendImageLayout;
	
	/**
	 * Filled by loadPriceSummary's background task; showPriceSummary reads its latitude, longitude
	 * and altitude as the nei, wai and tu prices.
	 */
	private LocationFixVO priceSummary;
	
	/**
	 * Copied from the cached result by refreshChart before drawing, because configureRenderer
	 * reads it for the Y label count.
	 */
	private int yLabelCount = 0;
	/**
	 * Whole-number bounds of all plotted scores, set by buildSeries; 0 is treated as "not set" by
	 * refreshChart and keeps the previous values when a rebuild finds no points.
	 */
	private int maxPrice;
	private int minPrice;
	private Handler handler = null;
	
	/**
	 * Each value is an array of [0] min price, [1] Y label count, [2] max price, [3] nei list, [4]
	 * wai list, [5] tu list, as read by updatePrices.
	 */
	private Map<Integer, Object[]> priceCache = new HashMap<Integer, Object[]>();
	
	private Button priceButton;
	private LinearLayout freshLayout;
	
	/**
	 * Passed to the price service as the length of history to request.
	 */
	private int monthCount = 27;
	
	/**
	 * Six parallel entries built by initMonthLabels: the start of each month in milliseconds and
	 * its "N月" label; the first and last give the chart's X range.
	 */
	private long[] monthMillis;
	private String[] monthLabels;
	
	/**
	 * Set from the cached result; buildSeries turns each list into one series of timestamp against
	 * score.
	 */
	private List<TimestampedScoreVO> neiPrices;
	private List<TimestampedScoreVO> waiPrices;
	private List<TimestampedScoreVO> tuPrices;
	
	private Intent intent;
	private String shareUrl;
	/**
	 * Rebuilt by buildSeries on every refresh, in the order wai, nei, tu, which matches the
	 * renderer colors by index.
	 */
	private XYMultipleSeriesDataset chartDataset;

	
	/**
	 * Draws a fresh chart each time: old views are removed so only one chart sits in the layout.
	 * The three colors line up by index with the dataset series, so wai is green, nei blue and tu
	 * pink; 0.1f is the curve smoothness of the cubic line chart.
	 */
	private void drawTrendChart(double xMin,double xMax,double yMin,double yMax,double xLabels,String title){
		trendImageLayout.removeAllViews();
		XYMultipleSeriesRenderer renderer = createSeriesRenderer(new int[]{Color.parseColor("#00B050"),Color.parseColor("#1352E2"),Color.parseColor("#fc5594")}, new PointStyle[]{PointStyle.CIRCLE,PointStyle.CIRCLE,PointStyle.CIRCLE});
		configureRenderer(renderer, title, xMin, xMax, yMin, yMax, Color.BLACK, Color.BLACK, xLabels);
		GraphicalView trendChartView = ChartFactory.getCubeLineChartView(this, chartDataset, renderer, 0.1f);
		trendImageLayout.addView(trendChartView);
	}
	
	/**
	 * Rebuilds the series, then widens the cached Y range to fit the data. Example: cached min 10
	 * and max 20 with points from 9.6 to 21.3 give minPrice 9 and maxPrice 22, so the axis runs
	 * from 9 to 22. The X range is the first and last entry of monthMillis, and 0 is passed as the
	 * X label count so the month text labels are the ones shown.
	 */
	private void refreshChart(int priceMin,int yLabels,int priceMax){

		buildSeries();
		yLabelCount=yLabels;
		if((maxPrice>priceMax)&&(maxPrice!=0)){
			priceMax=maxPrice;
		}
		if((minPrice<priceMin)&&(minPrice!=0)){
			priceMin=minPrice;
		}
		
		List<Integer> sizes  =new ArrayList<Integer>();
		if ((neiPrices != null) && (neiPrices.size() > 0)) {
			sizes.add(neiPrices.size());
		}
		if ((waiPrices != null) && (waiPrices.size() > 0)) {
			sizes.add(waiPrices.size());
		}
		if ((tuPrices != null) && (tuPrices.size() > 0)) {
			sizes.add(tuPrices.size());
		}
		
		drawTrendChart(monthMillis[0], monthMillis[monthMillis.length-1], priceMin, priceMax, 0,"");
	}
	
	/**
	 * Without a network only a toast is shown; with one, the breed, city id and city name go to
	 * the detail screen, and nothing happens while no city is set.
	 */
	private void openPriceDetail(BonConstants.BreedType breedType) {
		if(!CommonUtils.isNetworkConnected(this)){
			showShortToast(getString(R.string.netconnecterror));
		}else{
			if (currentCity != null) {
				intent = new Intent(this,
						PriceDetailActivity.class);
				intent.putExtra("pigType", breedType);
				intent.putExtra("cityId", cityId);
				intent.putExtra("cityName", currentCity.getName());
				startActivity(intent);
			}
		}
		
	}
	
	/**
	 * The title is set only when a city is known, and the link is stored as the book's cover URL.
	 * Success and cancel are ignored; errors show a toast.
	 */
	private void shareContent(boolean share2Weixin, String imageUrl,
			String url) {
		FavoriteBookVO book = new FavoriteBookVO();
		if (currentCity != null) {
			book.setTitle(currentCity.getName() + "今日生猪价格");
		}
		
		book.setAuthor("我为人人，人人为我。" + "更多报价尽在“猪价通”手机客户端！");
		book.setCoverUrl(url);
		book.setFavorite(true);
		 
		CommonUtils.shareContent(share2Weixin, imageUrl, this, book,
				new PlatformActionListener() {
					@Override
					public void onComplete(Platform arg0, int arg1,
							HashMap<String, Object> arg2) {
					 
					}
					@Override
					public void onError(Platform arg0, int arg1, Throwable arg2) {
						showShortToastSafely("分享失败！");
					}
					@Override
					public void onCancel(Platform arg0, int arg1) {
					 
					}
				});

	}

	/**
	 * Runs after a successful location fix. The city name is looked up in the service; the id
	 * changes only when a match is found. Message 1048580+16 is the same code as the 5-second
	 * timeout, so removing it keeps the chooser from opening after the fix has already arrived.
	 */
	private void selectCity(String currentCity){
		this.currentCity= priceService.findSearchByName(currentCity);
		if(this.currentCity!=null){
			this.cityId = this.currentCity.getId();
		}
		stopLocating();
		
		dismissProgress();
		
		handler.removeMessages(1048580+16);
		
		fetchPrices(true);
	}
	
	/**
	 * Captures cityId before the task starts, so the result is cached under the city it was asked
	 * for even if the user switches city meanwhile. updatePrices then reads the cache for the
	 * current cityId; if that city has no entry yet, it starts another fetch.
	 */
	@SuppressWarnings("rawtypes")
	private void fetchPrices(final boolean heightQuality){
		
		if(!CommonUtils.isNetworkConnected(this)){
			showShortToast(getString(R.string.netconnecterror));
		}else{
			
			final int requestCityId = cityId;
			new AsyncTask<Integer,Integer,Boolean>(){
				 
				private Object[] result;
				
				@Override
				protected Boolean doInBackground(Integer... params) {
					try {
						// Stores the chosen city as the current user, so the next launch skips
						// locating.
						priceService.saveCurrentUser(currentCity);
						result = heightQuality?priceService.refreshPrices(requestCityId,true,monthCount):priceService.refreshPricesLight(requestCityId,true,monthCount );
					} catch (Exception e) {
						errorMessage = e.getMessage();
						return false;
					}
					return true;
				}
				
				@SuppressWarnings("unchecked")
				@Override
				protected void onPostExecute(Boolean result1) {
					
					super.onPostExecute(result1);
					dismissLoadingDialog();
					if(result1){
						// The result is keyed by the cityId the request was made for.
						priceCache.put(requestCityId, result);
						updatePrices();
					}else{
						// errorMessage is shared by every task here, so it is cleared once shown;
						// a later failure without a message falls back to the network error text.
						if(!CommonUtils.isNullOrEmpty(errorMessage)){
							showShortToast(errorMessage);
							errorMessage = null;
						}else{
							showShortToast(getString(R.string.netconnecterror));
						}
					}
				}
			}.execute();
		}
	}
	
	/**
	 * Shows the menu only when asked to and it is not already showing; every other call hides it,
	 * so tapping the more button a second time closes the menu.
	 */
	private void setMenuVisible(boolean visible) {
		if (visible && (menuLayout != null)
				&& !menuLayout.isShown()) {
			menuLayout.setVisibility(View.VISIBLE);
		} else {
			menuLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * When no city is stored, locating is started before the views are looked up; this works
	 * because startLocating only posts its work to the handler, so that work runs after initViews
	 * returns.
	 */
	private void initViews(){
		
		currentCity = priceService.getCurrentUser();
		if (currentCity==null){
			startLocating();
		}else{
			showLoading();
		}
		
		networkErrorText =(TextView)findViewById(R.id.tv_network_error);
		networkErrorText.setVisibility(View.GONE);
		networkErrorText.setOnClickListener(this);
		
		
		titleText = (TextView)findViewById(R.id.tv_title);
		
		trendImageLayout =(RelativeLayout)findViewById(R.id.layout_price_trend_img);
		LinearLayout topImageLayout =(LinearLayout) findViewById(R.id.layout_top);
		int topWidth=CommonUtils.getScreenWidth(this);
		// The panels are sized as fractions of the screen height out of 800 (290, 225, 40, 70 and
		// 130) and chained with BELOW rules. Example: on a 1600px-high screen the top panel is
		// 580px and the price panel 450px.
		int topHeight=CommonUtils.getScreenHeight(this)*290/800;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(topWidth, topHeight);  
        layoutParams.addRule(RelativeLayout.BELOW, R.id.head); 
        topImageLayout.setLayoutParams(layoutParams);
        
        
        LinearLayout pricePanelLayout =(LinearLayout) findViewById(R.id.layout_middle_price);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(topWidth, CommonUtils.getScreenHeight(this)*225/800);  
        layoutParams1.addRule(RelativeLayout.BELOW, R.id.layout_top); 
        pricePanelLayout.setLayoutParams(layoutParams1);
        
        LinearLayout spaceLayout =(LinearLayout) findViewById(R.id.layout_space);
        RelativeLayout.LayoutParams layoutParams12 = new RelativeLayout.LayoutParams(topWidth, CommonUtils.getScreenHeight(this)*40/800);  
        layoutParams12.addRule(RelativeLayout.BELOW, R.id.layout_middle_price); 
        spaceLayout.setLayoutParams(layoutParams12);
        
        RelativeLayout cityChooseLayout =(RelativeLayout) findViewById(R.id.layout_city_choose);
        RelativeLayout.LayoutParams layoutParams123 = new RelativeLayout.LayoutParams(topWidth, CommonUtils.getScreenHeight(this)*70/800);  
        layoutParams123.addRule(RelativeLayout.BELOW, R.id.layout_space); 
        cityChooseLayout.setLayoutParams(layoutParams123);
        
        LinearLayout priceLayout =(LinearLayout) findViewById(R.id.layout_price);
        RelativeLayout.LayoutParams layoutParams1234 = new RelativeLayout.LayoutParams(topWidth, CommonUtils.getScreenHeight(this)*130/800);  
        layoutParams1234.addRule(RelativeLayout.BELOW, R.id.layout_city_choose); 
        priceLayout.setLayoutParams(layoutParams1234);
		
		cityEdit = (TextView) findViewById(R.id.edit_city);
		cityEdit.setOnClickListener(this);
		
		neiLayout =(LinearLayout)findViewById(R.id.layout_nei);
		neiLayout.setOnClickListener(this);
		
		waiLayout =(LinearLayout)findViewById(R.id.layout_wai);
		waiLayout.setOnClickListener(this);
		
		tuLayout =(LinearLayout)findViewById(R.id.layout_tu);
		tuLayout.setOnClickListener(this);
		
		backImage =(ImageView)(findViewById(R.id.iv_back));
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(this);
		
		priceButton =(Button)findViewById(R.id.btn_price);
		priceButton.setOnClickListener(this);
	
		moreImage =(ImageView)(findViewById(R.id.iv_right));
		moreImage.setVisibility(View.VISIBLE);
		moreImage.setBackgroundResource(R.drawable.btn_more);
		moreImage.setOnClickListener(this);
		
		menuLayout =(RelativeLayout)findViewById(R.id.menuLayout);
		menuLayout.setOnClickListener(this);
		
		backMainLayout =(LinearLayout)findViewById(R.id.btn_back_main);
		backMainLayout.setOnClickListener(this);
		
		priceDetailLayout =(LinearLayout)findViewById(R.id.layout_price_detail);
		priceDetailLayout.setOnClickListener(this);
		
		priceTrendLayout =(LinearLayout)findViewById(R.id.layout_price_trend);
		priceTrendLayout.setOnClickListener(this);
		
		refreshLocationLayout =(LinearLayout)findViewById(R.id.btn_refresh_location);
		refreshLocationLayout.setOnClickListener(this);
		
		freshLayout =(LinearLayout)findViewById(R.id.layout_price_fresh);
		freshLayout.setVisibility(View.GONE);
		freshLayout.setOnClickListener(this);
		
		priceShareLayout =(LinearLayout)findViewById(R.id.layout_price_share);
		priceShareLayout.setOnClickListener(this);
		
		neiPriceText =(TextView)findViewById(R.id.tv_nei_price);
		waiPriceText =(TextView)findViewById(R.id.tv_wai_price);
		tuPriceText =(TextView)findViewById(R.id.tv_tu_price);
		dateText=(TextView)findViewById(R.id.tv_current_date);
		
		// initMonthLabels must run before any chart is drawn, because refreshChart and
		// configureRenderer index into monthMillis.
		initMonthLabels();
		showTodayPrice();
		// A stored city shows its locally saved prices at once, then asks for fresh ones.
		if(currentCity!=null){
			cityId=currentCity.getId();
			Object[] data =priceService.loadCachedPrices();
			if(data!=null){
				priceCache.put(cityId, data);
			}
			updatePrices();
			fetchPrices(true);
		}
	}
	
	/**
	 * Loads the summary for cityId in the background; on success showPriceSummary updates the
	 * three labels and replaces today's date with the summary's own date.
	 */
	private void loadPriceSummary(){
		new AsyncTask<Void,Integer,Boolean>(){
			
 
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					priceSummary =priceService.getPriceSummary(cityId);
				} catch (Exception e) {
					errorMessage = e.getMessage();
					return false;
				}
				return true;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if(result){
					showPriceSummary();
				}else{
					if(!CommonUtils.isNullOrEmpty(errorMessage)){
						showShortToast(errorMessage);
						errorMessage = null;
					}else{
						showShortToast(getString(R.string.netconnecterror));
					}
				}
			}
			
		}.execute();
		
	}
	
	private void showPriceSummary(){
		if(priceSummary!=null){
			DecimalFormat dFormat=new DecimalFormat("#.##");   
			neiPriceText.setText(dFormat.format(priceSummary.getLatitude()));
			waiPriceText.setText(dFormat.format(priceSummary.getLongitude()));
			tuPriceText.setText(dFormat.format(priceSummary.getAltitude()));
			dateText.setText(CommonUtils.formatMonthDay(priceSummary.getTimestamp()));
		}
		
	}
	
	/**
	 * Shows placeholder values before any network result: today's month and day, plus prices from
	 * the service's cache.
	 */
	private void showTodayPrice(){
		dateText.setText(CommonUtils.getCurrentMonthDay());
		DecimalFormat dFormat=new DecimalFormat("#.##");   
		LocationFixVO data =priceService.getPriceFromCache();
		
			neiPriceText.setText(dFormat.format(data.getLatitude()));
			waiPriceText.setText(dFormat.format(data.getLongitude()));
			tuPriceText.setText(dFormat.format(data.getAltitude()));
		
	}
	
	/**
	 * Expects currentCity to be set; updatePrices calls this only once a cache entry exists.
	 */
	private void showTitle(){
		titleText.setText(currentCity.getName() + "-今日猪价");
	}
	
	private void stopLocating(){
		// The client is destroyed and dropped after stopping. Repeated calls then do nothing, and
		// startLocating builds a new client.
		if (null != locationClient) {
			locationClient.stopLocation();
			locationClient.onDestroy();
			locationClient = null;
		}
	}
	
	/**
	 * Shows a blocking progress dialog, then on the handler discards any older client and starts a
	 * single battery-saving fix with mock locations off. Whichever comes first wins: a successful
	 * fix calls selectCity, which removes the timeout, and otherwise message 1048596 fires after 5
	 * seconds and opens the chooser.
	 */
	private void startLocating(){
		showProgress("定位中,请稍后...", null, false);
		handler.post(new Runnable() {
			@Override
			public void run() {
				
				// 初始化定位
				stopLocating();
				try {
					locationClient = new AMapLocationClient(getApplicationContext());
				} catch (Exception e) {
					// Without a client no fix can come, so the city chooser opens at once.
					handler.sendEmptyMessage(1048596);
					return;
				}
				// 设置定位回调监听
				locationClient.setLocationListener(PriceMainActivity.this);
				// 初始化定位参数
				AMapLocationClientOption locationOption = new AMapLocationClientOption();
				// 设置定位模式为低功耗模式
				locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
				// 设置一次定位
				locationOption.setOnceLocation(true);
				locationOption.setOnceLocationLatest(true);
				locationOption.setMockEnable(false);
				locationClient.setLocationOption(locationOption);
				locationClient.startLocation();
				if (handler != null) {
					handler.sendEmptyMessageDelayed(1048596, 5000);
				}
			}
		});
	}
	
	
	/**
	 * Builds six month starts in GMT+8, ending at the month after the current one. Parsing the
	 * "yyyy-MM" text gives the first day of this month; adding one to the month moves to next
	 * month, and the loop steps back one month per slot. Example: in month 3 the labels run 11月,
	 * 12月, 1月, 2月, 3月, 4月. Any exception only prints a stack trace.
	 */
	private void initMonthLabels(){
		try {
			SimpleDateFormat simpleDateFormat =new SimpleDateFormat("yyyy-MM");
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			
			Calendar cal =Calendar.getInstance();
			int size =6;
			monthLabels =new String[size];
			monthMillis =new long[size];
			Date date =simpleDateFormat.parse(CommonUtils.formatNow("yyyy-MM"));
			cal.setTime(date);
			cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			cal.set(cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH)+1), cal.get(Calendar.DAY_OF_MONTH));
			for(int i =size-1;i>=0;i--){
				monthMillis[i] =cal.getTimeInMillis();
				int month =cal.get(Calendar.MONTH)+1;
				monthLabels[i]=month+"月";
				cal.add(Calendar.MONTH, -1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Always starts a summary load, then draws from the cache when the current city has an entry;
	 * otherwise it starts a full fetch, whose success calls this method again.
	 */
	private void updatePrices(){
		
		loadPriceSummary();
		
		if(priceCache.containsKey(cityId)){
			dismissLoadingDialog();
			showTitle();
			Object [] result =priceCache.get(cityId);
			if(result!=null){
				// The array order here must match the layout produced by the price service and by
				// loadCachedPrices.
				int priceMin=(Integer) result[0];
				int priceMax=(Integer) result[2];
				int yLabel=(Integer) result[1];
				neiPrices = (List<TimestampedScoreVO>) result[3];
				waiPrices = (List<TimestampedScoreVO>) result[4];
				tuPrices =(List<TimestampedScoreVO>) result[5];
				refreshChart(priceMin, yLabel, priceMax);
			}
		}else{
			fetchPrices(true);
		}
	}
	
	/**
	 * Gets the base share link in the background, then adds the city id and today's start in
	 * milliseconds as query parameters before sharing without an image.
	 */
	@SuppressWarnings("rawtypes")
	private void prepareShare(){
		new AsyncTask<Void,Integer,Boolean>(){
			 
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					shareUrl =priceService.getPriceTimestamp();
				} catch (Exception e) {
					errorMessage = e.getMessage();
					return false;
				}
				return true;
			}
			
			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if(result){
					shareUrl+="?cityId="+cityId+"&time="+CommonUtils.getTodayMillis();
					shareContent(false, null, shareUrl);
				}else{
					if(!CommonUtils.isNullOrEmpty(errorMessage)){
						showShortToast(errorMessage);
						errorMessage = null;
					}else{
						showShortToast(getString(R.string.netconnecterror));
					}
				}
			}
		}.execute();
	}
	
	
	/**
	 * Always opens the trend screen on the wai breed.
	 */
	private void openPriceTrend(){
		if (currentCity != null) {
			intent = new Intent(PriceMainActivity.this,
					PriceTrendActivity.class);
			intent.putExtra("cityId", cityId);
			intent.putExtra("breedId", BonConstants.BreedType.WAI);
			intent.putExtra("cityName", currentCity.getName());
			startActivity(intent);
		}
	}
	private void openUserPrice(){
		if(currentCity!=null && cityId!=0){
			intent = new Intent(PriceMainActivity.this,
					UserPriceActivity.class);
			intent.putExtra("cityId", cityId);
			intent.putExtra("cityName", currentCity.getName());
			startActivity(intent);
		}
	}
	
	/**
	 * Makes one line renderer per color, each filled below the line with the same color at about
	 * half opacity (alpha 7f). The fill colors are indexed in parallel with colors, so at most
	 * three colors can be passed.
	 */
	protected XYMultipleSeriesRenderer createSeriesRenderer(int[] colors, PointStyle[] styles) {
		XYMultipleSeriesRenderer multiRendneier = new XYMultipleSeriesRenderer();
		int length = colors.length;
		int[] areaFillColors=new int[]{Color.parseColor("#7f00B050"),Color.parseColor("#7f1352E2"),Color.parseColor("#7ffc5594")};
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			XYSeriesRenderer.FillOutsideLine fill = 
					new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BELOW); 
			fill.setColor(areaFillColors[i]);
			r.addFillOutsideLine(fill); 
			r.setLineWidth(CommonUtils.dpToPx(this, 2));
			multiRendneier.addSeriesRenderer(r);
		}
		return multiRendneier;
	}
	
	/**
	 * 配置折现图样式,如：间距、颜色、坐标线等
	 * 
	 */
	protected void configureRenderer(XYMultipleSeriesRenderer multiRenderer, String title, double xMin,
			double xMax, double yMin, double yMax, int axesColor, int labelsColor, double xLabesNum) {
		// The styles argument of createSeriesRenderer is not applied; points are drawn with the
		// line settings only.
		multiRenderer.setChartTitle(title);
		// 是否显示网格
		multiRenderer.setShowGrid(true);
		// 设置网格颜色
		multiRenderer.setGridColor(Color.parseColor("#6b687b"));
		
		multiRenderer.setShowCustomTextGrid(true);
		// X轴标示倾斜角度
		multiRenderer.setXLabelsAngle(-25);
		// Y轴标示倾斜角度
		multiRenderer.setYLabelsAngle(-25);
		// 表标题字体大小
		multiRenderer.setChartTitleTextSize(CommonUtils.spToPx(this, 16));
		// X轴最小值
		multiRenderer.setXAxisMin(xMin);
		// Each month start gets a text label at its exact X value, so labels line up with the X
		// range set from monthMillis.
		for(int i=0;i<monthMillis.length;i++){
			multiRenderer.addXTextLabel(monthMillis[i], monthLabels[i]);
		}
		// This count is replaced further down by setXLabels with xLabesNum, so the value passed in
		// is the one kept.
		multiRenderer.setXLabels(monthMillis.length);
		// X轴最大值
		multiRenderer.setXAxisMax(xMax);
		// Y轴最小值
		multiRenderer.setYAxisMin(yMin);
		// Y轴最大值
		multiRenderer.setYAxisMax(yMax);
		// X、Y轴颜色
		multiRenderer.setAxesColor(Color.parseColor("#6b687b"));
		// 设置标示的颜色
		multiRenderer.setLabelsColor(Color.parseColor("#aaaabb"));
		
		// 设置背景颜色
		multiRenderer.setApplyBackgroundColor(true);
		// X轴“标示”的个数
		multiRenderer.setXLabels((int) xLabesNum);
		// 设置X轴“标示”文字的大小
		multiRenderer.setLabelsTextSize(CommonUtils.spToPx(this, 14));
		// 设置坐标轴标题上字体大小
		multiRenderer.setAxisTitleTextSize(CommonUtils.spToPx(this, 13));
		// 表示图例的字体大小
		multiRenderer.setLegendTextSize(CommonUtils.spToPx(this, 14));
		// 图例是否适中
		multiRenderer.setFitLegend(true);
		//设置是否显示图例
		multiRenderer.setShowLegend(false);
		// Y轴“标示”的个数
		multiRenderer.setYLabels(yLabelCount);
		// Margins in top, left, bottom, right order: 15dp, 20dp, 0 and 30dp.
		multiRenderer.setMargins(new int[] { CommonUtils.dpToPx(
				this,15), CommonUtils.dpToPx(
						this,20), 0,
				CommonUtils.dpToPx(
						this,30) });
		// 设置周边颜色
		multiRenderer.setMarginsColor(Color.parseColor("#726f83"));
		// 设置背景颜色
		multiRenderer.setBackgroundColor(Color.parseColor("#726f83"));
		// 拖动边界
		multiRenderer.setPanLimits(new double[] { xMin, xMax, yMin, yMax });
		// 设置Y轴“标示”与“标示文字”前后位置
		multiRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		multiRenderer.setClickEnabled(true);
		// 设置X轴“标示”文字居中对齐
		multiRenderer.setXLabelsAlign(Paint.Align.CENTER);
	}

	/**
	 * 构建series-初始化
	 * 
	 */
	public void buildSeries() {

		// Collects every score from all three series, so the min and max span all breeds together.
		List<Double> data =new ArrayList<Double>();
		chartDataset = new XYMultipleSeriesDataset();
		
		
		XYSeries waiSeries =new XYSeries("外三元");
		if ((waiPrices != null) && (waiPrices.size() > 0)) {
			for (int i = 0; i < waiPrices.size(); i++) {
				data.add(waiPrices.get(i).getScore());
				waiSeries.add(waiPrices.get(i).getTimestamp(), waiPrices.get(i).getScore());
				
			}
		}
		chartDataset.addSeries(waiSeries);
		
		XYSeries neiSeries =new XYSeries("内三元");
		if ((neiPrices != null) && (neiPrices.size() > 0)) {
			for (int i = 0; i < neiPrices.size(); i++) {
				data.add(neiPrices.get(i).getScore());
				neiSeries.add(neiPrices.get(i).getTimestamp(), neiPrices.get(i).getScore());
				
			}
		}
		chartDataset.addSeries(neiSeries);
		
		XYSeries tuSeries =new XYSeries("土杂猪");
		if ((tuPrices != null) && (tuPrices.size() > 0)) {
			for (int i = 0; i < tuPrices.size(); i++) {
				data.add(tuPrices.get(i).getScore());
				tuSeries.add(tuPrices.get(i).getTimestamp(), tuPrices.get(i).getScore());
				
			}
		}
		chartDataset.addSeries(tuSeries);
		
		if(data.size()>0){
			// The maximum is rounded up and the minimum down. For points
			// 14.4 and 21.3 this gives 14 and 22.
			maxPrice =(int)Math.ceil((double)Collections.max(data));
			minPrice =(int)Math.floor((double)Collections.min(data));
		}
	}
	
	/**
	 * Reacts to the chooser's result code 8196, not to the request code. If the chooser was opened
	 * after a failed fix and still no city exists, the error line is shown; tapping it reopens the
	 * chooser. Picking the same city only closes the loading dialog.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (resultCode) {
 
		case 8196:
			
			boolean lbs = data.getBooleanExtra("lbs", false);
			
			if(lbs && currentCity==null){
				showShortToast("尚未选择城市！");
				networkErrorText.setVisibility(View.VISIBLE);
				break;
			}else{
				networkErrorText.setVisibility(View.GONE);
			}
			
			showLoading();
			
			int tmpId = data.getIntExtra("id", 0);
			if(cityId==tmpId){
				dismissLoadingDialog();
				break;
			}
			cityId = tmpId;
			String cityName = data.getExtras().getString("name");
			// The new city is built from the returned id and name alone; updatePrices then draws
			// it from the cache or fetches it.
			currentCity = new AreaVO(cityId, cityName, false);
			updatePrices();
			
			break;
		}
	
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Pending handler work is cleared first, so a queued timeout cannot open the chooser after
		// the activity has closed.
		case R.id.iv_back:
			handler.removeCallbacksAndMessages(null);
			stopLocating();
			finish();
			break;
		case R.id.iv_right:
			setMenuVisible(true);
			break;
		case R.id.menuLayout:
			setMenuVisible(false);
			break;
		case R.id.btn_back_main:
			goToTabActivity();
			break;
		case R.id.layout_price_detail:
			setMenuVisible(false);
			// 继续执行，打开外三元价格详情
		case R.id.layout_wai:
			openPriceDetail(BonConstants.BreedType.WAI);
			break;
		case R.id.layout_nei:
			openPriceDetail(BonConstants.BreedType.NEI);
			break;	
		case R.id.layout_tu:
			openPriceDetail(BonConstants.BreedType.TU);
			break;
		case R.id.layout_price_share:
			setMenuVisible(false);
			if (currentCity!=null) {
				prepareShare();
			} 
			break;
		case R.id.layout_price_trend:
			setMenuVisible(false);
			openPriceTrend();
			break;
		case R.id.btn_price:
			openUserPrice();
			break;
		case R.id.edit_city:
			if(!CommonUtils.isNetworkConnected(this)){
				showShortToast(getString(R.string.netconnecterror));
			}else{
				Intent intent = new Intent(this, QueryCityActivity.class);
				// Request code 4103 is used for every chooser launch; the result is matched by
				// result code in onActivityResult.
				startActivityForResult(intent, 4103);// 跳转到选择城市页面
				overridePendingTransition(R.anim.slide_in_from_bottom, 0);
			}
			
			break;
		case R.id.btn_refresh_location:
			setMenuVisible(false);
			startLocating();
			break;
			
		case R.id.tv_network_error:
			// Opened without a network check, and with the lbs flag that onActivityResult reads.
			Intent intent = new Intent(this, QueryCityActivity.class);
			intent.putExtra("lbs", true);
			startActivityForResult(intent, 4103);// 跳转到选择城市页面
			overridePendingTransition(R.anim.slide_in_from_bottom, 0);
			break;
			default:
				break;
		}
	
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.price_main_2);
		priceService = new PriceService(this);
		
		// Created before initViews, because startLocating posts to it and its timeout message
		// arrives here.
		handler =new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// The location timeout, also sent at once when the client cannot be built: it
				// closes the progress dialog, drops the client and asks the user to pick a city.
				case 1048596:
					dismissProgress();
					stopLocating();
					Intent intent = new Intent(PriceMainActivity.this, QueryCityActivity.class);
					intent.putExtra("lbs", true);
					startActivityForResult(intent, 4103);// 跳转到选择城市页面
					overridePendingTransition(R.anim.slide_in_from_bottom, 0);
					showLongToast("定位失败,请选择所在城市！");
					break;
				}
			}
			
		};
		
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Clears pending messages and the location client before finishing, for the same reason as
		// the back image.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			handler.removeCallbacksAndMessages(null);
			stopLocating();
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// A failed fix comes here too, with an error code; it leaves the timeout to open the city chooser.
		if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
			String cityName = location.getCity();
			selectCity(cityName);
		}

	}

	@Override
	protected void onPause() {
		// Pauses and resumes the statistics session in step with the activity.
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	 
	/**
	 * Any touch that reaches the activity closes the menu.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		setMenuVisible(false);
		return super.onTouchEvent(event);
	}
	
}
