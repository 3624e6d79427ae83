/*
 * Lets the user pick a region, either by stepping down a list from provinces to cities or by
 * typing a keyword, which swaps in a second list of matches. modelType records which level
 * cityList shows. The back button and the back key both step it up one level. At province level
 * they either refuse to leave, when canBack is 1, or close the screen. Every completed pick ends
 * in finishWithResult, which returns the chosen name, page index, province name and the
 * two-character code parts cut from SearchVO.getRegion, all under result code 8196.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.PriceService;
import com.gallelio.slidingmenu.ui.adapter.CitySearchAdapter;
import com.gallelio.slidingmenu.ui.vo.SearchVO;
import com.velrilin.main.R;

import java.util.List;

public class QueryCityActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {
	/**
	 * Taken from the chosen item's getPageIndex and returned as "id".
	 */
	private int selectedId;
	private String selectedName;
	private String selectedCode;
	/**
	 * Read from the launching intent; when it is 1, backing out at province level shows a toast
	 * instead of closing.
	 */
	private int canBack;
	/**
	 * Read from the launching intent; when true, leaving without a pick still sets a result that
	 * carries this flag.
	 */
	private boolean lbs;
	/**
	 * When false, choosing one of the four named provinces returns at once, without a city step.
	 */
	private boolean isOpenSpecialCity;

	// 省
	private List<SearchVO> provinces = null;
	// 市
	private List<SearchVO> cities = null;
	// 区
	private List<SearchVO> districts = null;
	// 搜索查询的结果list
	private List<SearchVO> searchResults = null;

	private PriceService searchService;
	// 查询list只显示省，市，或区
	private SearchVO.SearchModelType modelType = SearchVO.SearchModelType.PROVINCE;
	private CitySearchAdapter cityAdapter;
	private CitySearchAdapter searchAdapter;
	private EditText searchEdit;
	private TextView tvTitle;
	private ImageView ivBack;
	/**
	 * Each code stays "00" until a pick at its level overwrites it, so a pick that stops at
	 * province level returns whatever cityCode and districtCode already held.
	 */
	private String provinceCode = "00";
	private String cityCode = "00";
	private String districtCode = "00";
	// 用text watcher捕获edittext的改变
	
	
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable arg0) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Runs on every keystroke, so each character typed triggers a new keyword search.
			searchResults = searchService.searchByKeyword(searchEdit.getText()
					.toString().trim());
			if (searchService != null) {
				String key = searchEdit.getText().toString().trim();
				// A non-empty key hides the province/city list and shows the search list in its
				// place.
				if (!CommonUtils.isNullOrEmpty(key)) {
					
					if (!CommonUtils.isListEmpty(searchResults)) {
						if(searchList.getVisibility() == View.GONE){
							searchList.setVisibility(View.VISIBLE);
						}
						if(cityList.getVisibility() == View.VISIBLE){
							cityList.setVisibility(View.GONE);
						}
						// A new adapter is built on each change instead of updating the old one.
						searchAdapter = new CitySearchAdapter(QueryCityActivity.this);
						searchAdapter.setCities(searchResults);
						searchList.setAdapter(searchAdapter);
					} else {
						searchAdapter = new CitySearchAdapter(QueryCityActivity.this);
						searchList.setVisibility(View.VISIBLE);
						cityList.setVisibility(View.GONE);
						
						// A null adapter makes the search list empty, so the empty view it shares
						// with cityList is shown.
						searchList.setAdapter(null);
					}

				} else {
					
					// Clearing the key drops any city level: the list goes back to provinces with
					// a new adapter and modelType resets to match.
					searchList.setVisibility(View.GONE);
					cityList.setVisibility(View.VISIBLE);
					modelType = SearchVO.SearchModelType.PROVINCE;
					
					provinces = searchService.findSearches(
							SearchVO.SearchModelType.PROVINCE, null, null);
					cityAdapter = new CitySearchAdapter(QueryCityActivity.this);
					cityAdapter.setCities(provinces);
					cityList.setAdapter(cityAdapter);

				}
			}
		}

	};

	private void initViews() {
		searchEdit = (EditText) findViewById(R.id.edit_city_content);
		searchEdit.addTextChangedListener(textWatcher);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		
		tvTitle.setText(R.string.city_title);
		
		

		emptyView = (TextView) findViewById(R.id.tv_empty_search);
		cityList = (ListView) findViewById(R.id.lv_city_item);
		cityList.setEmptyView(emptyView);
		cityList.setOnItemClickListener(this);
		
		searchList = (ListView) findViewById(R.id.lv_after_search);
		searchList.setEmptyView(emptyView);
		searchList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// searchResults is the list behind searchList's adapter, so the position indexes
				// it directly. The code is split into two-digit parts: "110105" gives province
				// "11" and city "01". It must be at least four characters long. districtCode keeps
				// whatever value it had before. provName is the province whose code starts the same.
				SearchVO city = searchResults.get(position);
				String code = city.getRegion();
				provinceCode = code.substring(0, 2);
				cityCode = code.substring(2, 4);
				provName = null;
				for (SearchVO province : provinces) {
					if (province.getRegion().startsWith(provinceCode)) {
						provName = province.getKeyword();
					}
				}
				selectedName = city.getKeyword();
				selectedId = city.getPageIndex();
				finishWithResult();
			}
		});
		
		// Needs searchService and cityList already set, which is why onCreate creates the service
		// before calling initViews.
		loadProvinces();
	}
	
	// 加载所有省
	private void loadProvinces() {
		if (searchService != null) {
			provinces = searchService.findSearches(SearchVO.SearchModelType.PROVINCE, null, null);
			// On later calls the same adapter is refilled, so the list keeps its adapter and
			// listener.
			if (cityAdapter == null) {
				cityAdapter = new CitySearchAdapter(this);
				cityAdapter.setCities(provinces);
				cityList.setAdapter(cityAdapter);
			} else {
				cityAdapter.setCities(provinces);
				cityAdapter.notifyDataSetChanged();
			}
		}
	}

	// 加载选定的省的城市
	private void loadCities() {
		// Uses the provinceCode set by the most recent province pick.
		cities = searchService.findSearches(SearchVO.SearchModelType.CITY, provinceCode, null);
		if (!CommonUtils.isListEmpty(cities)) {
			if (cityAdapter == null) {
				cityAdapter = new CitySearchAdapter(this);
				cityAdapter.setCities(cities);
				cityList.setAdapter(cityAdapter);
				cityList.setOnItemClickListener(this);
			} else {
				cityAdapter.setCities(cities);
				cityAdapter.notifyDataSetChanged();
			}
		} else {
			// A province with no cities is returned as the final pick.
			finishWithResult();
		}
	}

	private void finishWithResult() {
		Intent intent = new Intent();
		intent.putExtra("name", selectedName);
		intent.putExtra("provinceCN", provinceCode);
		intent.putExtra("cityCN", cityCode);
		intent.putExtra("districtCN", districtCode);
		intent.putExtra("id", selectedId);
		intent.putExtra("provName", provName);
		// 8196 is also the code the back path uses when lbs is set, so the caller receives both
		// kinds of result under one code.
		setResult(8196, intent);
		finish();
		overridePendingTransition(0, R.anim.slide_out_to_bottom);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// The back button and onKeyDown run the same level logic.
		case R.id.iv_back:
			switch (modelType) {
			case PROVINCE:
				if (canBack == 1) {
					showShortToast("请选择地区！");
				} else {
					if (lbs) {
						Intent intent = new Intent();
						intent.putExtra("lbs", lbs);
						setResult(8196, intent);
					}
					finish();
					overridePendingTransition(0, R.anim.slide_out_to_bottom);
				}
				break;
			case CITY:
				loadProvinces();
				modelType = SearchVO.SearchModelType.PROVINCE;
				break;
			case DISTRICT:
				// Reloads the cities of the current provinceCode.
				loadCities();
				modelType = SearchVO.SearchModelType.CITY;
				break;
			default:
				break;
			}
			break;
		}
	}
	
	private ListView cityList;
	private ListView searchList;
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.price_query_city);
		// Extras are read before initViews so the handlers see their values.
		canBack = getIntent().getIntExtra("canBack", 0);
		lbs = getIntent().getBooleanExtra("lbs", false);
		searchService = new PriceService(this);
		isOpenSpecialCity = getIntent().getBooleanExtra("isOpenSpecialCity", false);
		initViews();
	}
	
	private String provName;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item comes from the adapter of the list that was clicked, so this one handler works
		// whether cityList shows provinces or cities.
		SearchVO city = (SearchVO) parent.getAdapter().getItem(position);
		selectedName = city.getKeyword();
		selectedCode = city.getRegion();
		selectedId = city.getPageIndex();
		// Switches on the item's own level, not on the activity's modelType.
		switch (city.modelType) {
		case PROVINCE:
			// provName is returned with every result. A pick from the search list sets it again
			// from that city's code.
			provName = selectedName;
			// An empty region code becomes "", which the check below then stops on.
			provinceCode = selectedCode.isEmpty() ? "" : selectedCode.substring(0, 2);
			
			if(!isOpenSpecialCity){
				// 直辖市直接返回，不再选城市
				if("北京市".equals(selectedName)|| "天津市".equals(selectedName) || "上海市".equals(selectedName) || "重庆市".equals(selectedName)){
					finishWithResult();
					break;
				}
			}
			
			// For these codes, or an empty one, nothing more happens: no cities load, modelType
			// stays at province level and the screen stays open.
			if("71".equals(provinceCode) || "81".equals(provinceCode) || "82".equals(provinceCode) || "".equals(provinceCode)){
				break;
			}
			loadCities();
			modelType = SearchVO.SearchModelType.CITY;
			break;
		case CITY:
			// Characters 2–4 of the code; "110105" gives "01".
			cityCode = selectedCode.substring(2, 4);
			finishWithResult();
			// The activity is already finishing when modelType changes here.
			modelType = SearchVO.SearchModelType.DISTRICT;
			break;
		case DISTRICT:
			// Characters 4–6; "110105" gives "05".
			districtCode = selectedCode.substring(4, 6);
			finishWithResult();
			modelType = SearchVO.SearchModelType.PROVINCE;
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (modelType) {
			case PROVINCE:
				if (canBack == 1) {
					showShortToast("请选择地区！");
				} else {
					if (lbs) {
						Intent intent = new Intent();
						intent.putExtra("lbs", lbs);
						setResult(8196, intent);
					}
					finish();
					overridePendingTransition(0, R.anim.slide_out_to_bottom);
				}
				break;
			case CITY:
				loadProvinces();
				modelType = SearchVO.SearchModelType.PROVINCE;
				break;
			case DISTRICT:
				loadCities();
				modelType = SearchVO.SearchModelType.CITY;
				break;
			default:
				break;
			}
			// The back key is always consumed, so the system never closes the screen by itself;
			// only the code above calls finish.
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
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
}
