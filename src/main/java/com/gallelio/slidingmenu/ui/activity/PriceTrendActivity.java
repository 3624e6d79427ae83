/*
 * Shows price trends for one breed type and city as three swipeable pages, selected by week, month
 * and year tabs, with a pop-up menu that switches the breed type. The breed type, city id and city
 * name come from the launching intent. loadTrendData rebuilds three page items and feeds them to
 * the pager adapter, creating the adapter once and refreshing it on later loads. Tab taps, page
 * swipes and menu choices all go through highlightTab, which also closes the menu. The back and
 * menu keys are forwarded to the fragment on the current page to hide or toggle its date list.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.ui.adapter.PriceTrendPagerAdapter;
import com.gallelio.slidingmenu.ui.fragment.PriceTrendItemFragment;
import com.gallelio.slidingmenu.ui.vo.BreedInfoVO;
import com.velrilin.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 价格走势
 */
public class PriceTrendActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private ViewPager viewPager;
	private PriceTrendPagerAdapter pagerAdapter;
	private TextView weekTrendText, monthTrendText,
			yearTrendText, titleText;
	private ImageView backButton, rightButton;
	private TextView menuSharedText, menuChartText,
			menuOuterText, menuInnerText;// 弹出菜单
	private RelativeLayout menuLayout;
	/**
	 * Index of the page being shown: 0 week, 1 month, 2 year. onKeyDown uses it to pick the
	 * fragment from the adapter.
	 */
	private int currentPage;
	public boolean menuInitialized;
	private List<BreedInfoVO> items;
	public boolean ready;
	private BonConstants.BreedType breedType;
	private String cityName;
	private int cityId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.price_trend);
		// Cast from the "breedId" extra. loadTrendData dereferences it for the title, so the
		// activity expects this extra to be present.
		breedType = (BonConstants.BreedType) getIntent().getSerializableExtra("breedId");
		cityId = getIntent().getIntExtra("cityId", 0);
		cityName = getIntent().getStringExtra("cityName");
		items = new ArrayList<BreedInfoVO>();
		ready = true;
		initViews();
		loadTrendData();
		highlightTab(0);
	}

	private void loadTrendData() {
		// The title joins the city name, the breed name and the suffix with "-". A missing
		// cityName extra appears as "null".
		titleText.setText(cityName + "-" + breedType.getName() + "-价格趋势");
		items = new ArrayList<BreedInfoVO>();
		// Three items with the same breed and city, one per tab page, in week, month, year order.
		items.add(new BreedInfoVO(breedType, cityId));
		items.add(new BreedInfoVO(breedType, cityId));
		items.add(new BreedInfoVO(breedType, cityId));
		// The adapter is created on the first load. Later loads, after a menu choice, reuse it
		// with notifyDataSetChanged and then jump back to page 0.
		if (pagerAdapter == null) {
			pagerAdapter = new PriceTrendPagerAdapter(getSupportFragmentManager());
			pagerAdapter.setPriceTrends(items);
			viewPager.setAdapter(pagerAdapter);
		} else {
			pagerAdapter.setPriceTrends(items);
			pagerAdapter.notifyDataSetChanged();
		}
		viewPager.setCurrentItem(0);
	}

	private void initViews() {
		menuInitialized = true;
		viewPager = (ViewPager) findViewById(R.id.vp_priceTrend);
		viewPager.setOnPageChangeListener(this);
		// A limit of 3 keeps up to three pages on each side alive, so all three fragments stay in
		// memory once created.
		viewPager.setOffscreenPageLimit(3);

		menuLayout = (RelativeLayout) findViewById(R.id.layout_menuLayout);
		menuInnerText = (TextView) findViewById(R.id.tv_menu_nei);
		menuInnerText.setOnClickListener(this);

		menuOuterText = (TextView) findViewById(R.id.tv_menu_wai);
		menuOuterText.setOnClickListener(this);

		menuChartText = (TextView) findViewById(R.id.tv_menu_tu);
		menuChartText.setOnClickListener(this);

		menuSharedText = (TextView) findViewById(R.id.tv_menu_shared);
		menuSharedText.setOnClickListener(this);

		weekTrendText = (TextView) findViewById(R.id.btn_week_trend);
		weekTrendText.setOnClickListener(this);

		monthTrendText = (TextView) findViewById(R.id.btn_month_trend);
		monthTrendText.setOnClickListener(this);

		yearTrendText = (TextView) findViewById(R.id.btn_year_trend);
		yearTrendText.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.tv_title);

		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		rightButton = (ImageView) findViewById(R.id.iv_right);
		rightButton.setBackgroundResource(R.drawable.btn_more);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Keeps currentPage and the tab colors in step with swipes.
		currentPage = arg0;
		highlightTab(currentPage);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * 切换选项卡
	 * 
	 * @param index
	 */
	public void highlightTab(int index) {
		// Every tab change first hides the menu, then resets all three tabs to a white background
		// before coloring the selected one. An index outside 0..2 leaves no tab highlighted.
		showMenu(false);
		weekTrendText.setBackgroundColor(getResources().getColor(R.color.color_white));
		weekTrendText.setTextColor(getResources().getColor(R.color.add_friend_font));

		monthTrendText.setBackgroundColor(getResources().getColor(R.color.color_white));
		monthTrendText.setTextColor(getResources().getColor(R.color.add_friend_font));

		yearTrendText.setBackgroundColor(getResources().getColor(R.color.color_white));
		yearTrendText.setTextColor(getResources().getColor(R.color.add_friend_font));

		switch (index) {
		case 0:
			weekTrendText.setBackgroundColor(getResources().getColor(R.color.price_detail));
			weekTrendText.setTextColor(getResources().getColor(R.color.color_white));
			break;
		case 1:
			monthTrendText.setBackgroundColor(getResources().getColor(R.color.price_detail));
			monthTrendText.setTextColor(getResources().getColor(R.color.color_white));
			break;
		case 2:
			yearTrendText.setBackgroundColor(getResources().getColor(R.color.price_detail));
			yearTrendText.setTextColor(getResources().getColor(R.color.color_white));
			break;

		default:
			break;
		}
	}

	/**
	 * 显示菜单
	 * 
	 * @param visiable
	 */
	public void showMenu(boolean visiable) {
		// Opens only when asked to and not already shown; otherwise the menu is made INVISIBLE. So
		// showMenu(true) on an open menu closes it, which makes the more button a toggle.
		if (visiable && menuLayout != null && !menuLayout.isShown()) {
			menuLayout.setVisibility(View.VISIBLE);
		} else {
			menuLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_month_trend:
			if (viewPager != null) {
				currentPage = 1;
				// setCurrentItem also fires onPageSelected when the page actually changes, so
				// highlightTab may run twice; the second call repaints the same state.
				viewPager.setCurrentItem(currentPage);
				highlightTab(currentPage);
			}
			break;
		case R.id.btn_week_trend:
			if (viewPager != null) {
				currentPage = 0;
				viewPager.setCurrentItem(currentPage);
				highlightTab(currentPage);
			}
			break;
		case R.id.btn_year_trend:
			if (viewPager != null) {
				currentPage = 2;
				viewPager.setCurrentItem(currentPage);
				highlightTab(currentPage);
			}
			break;
		case R.id.iv_right:
			showMenu(true);
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_menu_nei:
			// Each menu entry switches breedType and reloads. Highlighting tab 0 here matches the
			// jump to page 0 inside loadTrendData.
			breedType = BonConstants.BreedType.NEI;
			currentPage = 0;
			highlightTab(currentPage);
			showMenu(false);
			loadTrendData();
			break;
		case R.id.tv_menu_wai:
			currentPage = 0;
			highlightTab(currentPage);
			breedType = BonConstants.BreedType.WAI;
			showMenu(false);
			loadTrendData();
			break;
		case R.id.tv_menu_tu:
			currentPage = 0;
			highlightTab(currentPage);
			breedType = BonConstants.BreedType.TU;
			showMenu(false);
			loadTrendData();
			break;
		default:
			break;
		}
	}

	/**
	 * 处理日期筛选列表按下返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The fragment is looked up by currentPage before the key code is checked, so this lookup
		// runs for every key press.
		PriceTrendItemFragment pFragment = pagerAdapter.fragments.get(currentPage);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed only while the date list is open, and it closes the list. Otherwise
			// the key falls through to super, which finishes the activity.
			if (pFragment.isDateListShown()) {
				pFragment.hideDateList();
				return true;
			}
			break;
		// The menu key toggles the date list and still passes the event on to super.
		case KeyEvent.KEYCODE_MENU:
			// 显示或者隐藏日期列表
			if (pFragment.isDateListShown()) {
				pFragment.hideDateList();
			} else {
				pFragment.showDateList();
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Any touch-down that reaches the activity hides the menu with GONE rather than
			// INVISIBLE.
			menuLayout.setVisibility(View.GONE);
			menuInitialized = true;
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}
}
