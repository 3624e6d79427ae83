/*
 * Shows a browsable, searchable list of medicine factories, with a keyword search panel, a
 * category filter panel and a condition bar above the list. onCreate loads the filter categories,
 * builds the handler, wires the views and starts the first load. loadFactories fetches page one in
 * the background for the current query mode (lastRecord), and onLoadMore appends later pages into
 * the same factories list. showFactories binds that list and, on page one, asks for the
 * new-factory count, whose tip the handler restores to the condition bar three seconds later.
 * Panel state (menuState), query mode and the selected condition ids are shared fields that the
 * click handlers change before reloading.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.MedicineService;
import com.gallelio.slidingmenu.ui.adapter.ChildCategoryAdapter;
import com.gallelio.slidingmenu.ui.adapter.HistoryAdapter;
import com.gallelio.slidingmenu.ui.adapter.MedicineMallAdapter;
import com.gallelio.slidingmenu.ui.adapter.ParentCategoryAdapter;
import com.gallelio.slidingmenu.ui.component.DragListView;
import com.gallelio.slidingmenu.ui.component.DragListView.ListViewPullType;
import com.gallelio.slidingmenu.ui.component.DragListView.LoadMoreState;
import com.gallelio.slidingmenu.ui.vo.MedicineFactoryVO;
import com.gallelio.slidingmenu.ui.vo.QueryParamVO;
import com.velrilin.main.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MedicineMallActivity extends BaseActivity implements OnClickListener, OnItemClickListener,
		DragListView.OnRefreshListener {
	
	/**
	 * Which top panel is open; the tab click handlers toggle between these states.
	 */
	public static enum MenuState {
		
		NONE,
		KEYWORDSOPEN,
		CATEGORYOPEN;
		
	}
	
	/**
	 * Which query produced the current list: NONE loads the default list, KEYWORDS searches by
	 * keyword, CATEGORY searches by the selected condition ids.
	 */
	public static enum LastRecord {
		
		NONE,
		KEYWORDS,
		CATEGORY;
		
	}

	private LinearLayout backMainLayout;
	
	private RelativeLayout displayLayout;
	
	private TextView displayText;
	
	private TextView clearCategoryView;
	
	/**
	 * 延迟刷新企业列表
	 */
	private static final int FACTORY_LIST = 0x00000001;
	
	
	private EditText searchEditText;

	private TextView searchButtonView;
	
	private List<String> historyKeywords;
	
	private ListView historyList;
	
	private HistoryAdapter historyAdapter;
	
	private DragListView mallListView;
	
	private MedicineMallAdapter factoryAdapter;
	
	private View searchLayout;
	
	private View filterLayout;
	
	private TextView listEmptyView;
	
	private ParentCategoryAdapter categoryAdapter;
	
	private ChildCategoryAdapter conditionAdapter;
	
	private GridView categoryGrid;
	
	private TextView searchTabView;
	
	private TextView mallFilterView;
	
	private GridView conditionGrid;
	
	/**
	 * Child conditions keyed by a top-level category's type, read when a category is picked.
	 */
	private Map<Integer, List<QueryParamVO>> conditionMap;
	
	private List<QueryParamVO> conditionList;
	
	/**
	 * Holds one fetched page during load-more until onPostExecute appends it to factories.
	 */
	private List<MedicineFactoryVO> pendingFactories;
	
	/**
	 * 查询结果
	 */
	private List<MedicineFactoryVO> factories;
	
	private View menuView;

	private ImageView rightImageView;

	private ImageView backImageView;

	private TextView titleView;
	
	private Handler handler;
	
	private MedicineService mallService;
	
	private TextView networkErrorView;
	
	private String keyword;
	
	/**
	 * 分页页码
	 */
	private int pageNumber = 1;
	
	
	/**
	 * Id of the category currently highlighted in the filter panel; it picks the child list from
	 * conditionMap.
	 */
	private int selectedCategoryId;
	
	/**
	 * Condition ids sent to searchFactories, filled by limit -1, 1 and 2 picks and reset to 0 by
	 * the clear actions.
	 */
	private int oneLevelFilterId;

	private int realSecondId;

	private int secondLevelId;
	
	/**
	 * Maps a condition's limit to its slot (1 to 3) in the selected bar, assigned in the order the
	 * kinds were first picked.
	 */
	private Map<Integer, Integer> selectionCounts = new HashMap<Integer, Integer>();
	
	private MenuState menuState = MenuState.NONE;
	
	private LastRecord lastRecord = LastRecord.NONE;

	private TextView selectedTipView;

	private TextView selected1View;

	private TextView selected2View;

	private TextView selected3View;

	private TextView conditionClearView;

	private Button conditionOkButton;
	
	/**
	 * Turns the condition bar into a 30dp centred tip with the count and hides the clear link; the
	 * delayed message restores the normal bar style.
	 */
	private void showNewFactoryTip(int count) {
		this.displayLayout.setVisibility(RelativeLayout.VISIBLE);
		this.displayLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				CommonUtils.dpToPx(this,30)));
		this.displayLayout.setBackgroundColor(Color.parseColor("#63a2e8"));
		this.displayText.setText("今日新增" + count + "家企业");
		this.displayText.setGravity(Gravity.CENTER);
		this.clearCategoryView.setVisibility(View.GONE);
		// 3秒后恢复条件栏样式
		this.handler.sendEmptyMessageDelayed(352527621, 3000);
	}
	
	
	/**
	 * Shows the menu only when asked to and it is not already showing; every other call hides it,
	 * so tapping the right icon twice closes it.
	 */
	private void setMenuVisible(boolean visible) {
		if(visible && this.menuView != null && !this.menuView.isShown()) {
			menuView.setVisibility(View.VISIBLE);
		} else {
			menuView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Only page one fetches the count, so showFactories after a load-more never shows the tip
	 * again. A failed count request shows nothing.
	 */
	private void loadNewFactoryCount() {
		if(this.pageNumber == 1) {
			new AsyncTask<Void, Void, Boolean>() {
				
				int count = 0;
				
				@Override
				protected Boolean doInBackground(Void... params) {
					try {
						count = mallService.getSearchResultCount(BonConstants.SearchConditionType.MEDICINE);
					} catch (Exception e) {
						return false;
					}
					return true;
				}
				
				@Override
				protected void onPostExecute(Boolean result) {
					if(result) {
						showNewFactoryTip(count);
					}
				}
				
			}.execute();
		}
	}
	
	/**
	 * Binds views and listeners and prepares the category grid. conditionList must already be set
	 * by onCreate, since the grid adapter and column count are taken from it here.
	 */
	private void initViews() {
		this.displayLayout = (RelativeLayout)this.findViewById(R.id.layout_display);
		this.displayText = (TextView)this.findViewById(R.id.tv_display_content);
		this.clearCategoryView = (TextView)this.findViewById(R.id.tv_clear_category);
		this.clearCategoryView.setOnClickListener(this);
		this.listEmptyView = (TextView)this.findViewById(R.id.tv_list_empty);
		this.titleView = (TextView)this.findViewById(R.id.tv_title);
		this.titleView.setText("兽药Mall");
		this.backImageView = (ImageView)this.findViewById(R.id.iv_back);
		this.backImageView.setVisibility(View.VISIBLE);
		this.backImageView.setOnClickListener(this);
		this.rightImageView = (ImageView)this.findViewById(R.id.iv_right);
		this.rightImageView.setVisibility(View.VISIBLE);
		this.rightImageView.setBackgroundResource(R.drawable.btn_more);
		this.rightImageView.setOnClickListener(this);
		this.menuView = this.findViewById(R.id.menuLayout);
		this.menuView.setOnClickListener(this);
		this.backMainLayout = (LinearLayout)this.findViewById(R.id.btn_back_main);
		this.backMainLayout.setOnClickListener(this);
		
		
		this.searchTabView = (TextView)findViewById(R.id.tv_mall_search);
		this.searchTabView.setOnClickListener(this);
		this.mallFilterView = (TextView)findViewById(R.id.tv_mall_filter);
		this.mallFilterView.setOnClickListener(this);
		
		this.searchLayout = findViewById(R.id.layout_mall_search);
		// Touching the search overlay closes it and consumes the touch, so it never reaches the
		// list behind.
		this.searchLayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				searchLayout.setVisibility(View.GONE);
				menuState = MenuState.NONE;
				updateTabStyle(LastRecord.NONE);
				hideKeyboard();
				return true;
			}
		});
		this.searchEditText = (EditText)findViewById(R.id.et_mall_search);
		
		this.searchButtonView = (TextView)findViewById(R.id.btn_mall_search);
		this.searchButtonView.setOnClickListener(this);
		
		
		this.historyList = (ListView)findViewById(R.id.lv_history_item);
		this.historyList.setVisibility(View.GONE);
		
		
		
		TextView footView = new TextView(this);
		footView.setText("清空历史记录");
		footView.setTextColor(getResources().getColor(R.color.mall_option_bg));
		footView.setTextSize(17);
		footView.setGravity(Gravity.CENTER);
		footView.setPadding(0, 12, 0, 12);
		this.historyList.addFooterView(footView);
		
		this.historyList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击的是底部的清空按钮
				if(position == historyKeywords.size()) {
					mallService.deleteSearchHistory(BonConstants.SearchConditionType.MEDICINE.getType());
					historyList.setVisibility(View.GONE);
				} else {
					// A history pick runs a keyword search straight away without touching the edit
					// text.
					keyword = historyKeywords.get(position).trim();
					searchLayout.setVisibility(View.GONE);
					menuState = MenuState.NONE;
					lastRecord = LastRecord.KEYWORDS;
					updateDisplayText();
					updateTabStyle(LastRecord.NONE);
					loadFactories();
				}
			}

		});
		
		this.filterLayout = this.findViewById(R.id.layout_filter);
		// Consumes every touch so taps on the filter panel do not reach the views beneath it.
		filterLayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		this.selectedTipView = (TextView)findViewById(R.id.tv_selected_tip);
		this.selected1View = (TextView)findViewById(R.id.tv_selected1);
		this.selected2View = (TextView)findViewById(R.id.tv_selected2);
		this.selected3View = (TextView)findViewById(R.id.tv_selected3);
		
		this.conditionClearView = (TextView)findViewById(R.id.tv_condition_clear);
		this.conditionClearView.setOnClickListener(this);
		this.conditionOkButton = (Button)findViewById(R.id.btn_condition_ok);
		this.conditionOkButton.setOnClickListener(this);
		
		this.categoryGrid = (GridView)findViewById(R.id.gv_mall_category);
		
		this.categoryGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter's item id is taken as the category type used as the conditionMap
				// key.
				selectedCategoryId = (int)id;
				if(categoryAdapter != null) {
					categoryAdapter.setItems(conditionList);
					categoryAdapter.setSelectedIndex(position);
					categoryAdapter.notifyDataSetChanged();
				} else {
					categoryAdapter = new ParentCategoryAdapter(MedicineMallActivity.this);
					categoryAdapter.setItems(conditionList);
					categoryAdapter.setSelectedIndex(position);
					categoryGrid.setAdapter(categoryAdapter);
				}
				
				//右边条件显示
				if(conditionAdapter == null) {
					conditionAdapter = new ChildCategoryAdapter(MedicineMallActivity.this);
					conditionAdapter.setCategories(conditionMap.get(selectedCategoryId));
					conditionGrid.setAdapter(conditionAdapter);
				} else {
					conditionAdapter.setCategories(conditionMap.get(selectedCategoryId));
					conditionAdapter.notifyDataSetChanged();
				}
				
			}
			
		});
		
		this.conditionGrid = (GridView)findViewById(R.id.gv_search_condition);
		
		this.conditionGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				selectedTipView.setText("条件: ");
				selectedTipView.setHint("");
				
				QueryParamVO param = (QueryParamVO)parent.getAdapter().getItem(position);
				// The limit decides which of the three condition ids the pick sets; a later pick
				// with the same limit replaces the earlier id.
				if(param.getLimit() == -1) {//一级表的条件
					oneLevelFilterId = param.getType();
					
				} else if(param.getLimit() == 1) {
					secondLevelId = param.getType();
					
				} else if(param.getLimit() == 2) {
					realSecondId = param.getType();
					
				}
				// 记录每类条件在已选栏中的位置（按选择先后）
				if(selectionCounts.isEmpty()) {
					selectionCounts.put(param.getLimit(), 1);
				} else if(!selectionCounts.containsKey(param.getLimit())) {
					if(selectionCounts.size() == 1) {
						selectionCounts.put(param.getLimit(), 2);
					} else if(selectionCounts.size() == 2) {
						selectionCounts.put(param.getLimit(), 3);
					}
				}
				// A limit that found no slot yields 0, which matches no case, so no label changes.
				int selectIndex = selectionCounts.containsKey(param.getLimit()) ? selectionCounts.get(param.getLimit()) : 0;
				switch(selectIndex) {
				
				case 1:
					selected1View.setText(param.getLabel());
					break;
				case 2:
					selected2View.setText(param.getLabel());
					break;
				case 3:
					selected3View.setText(param.getLabel());
					break;
				}
				
				
			}
		});
		
		
		this.mallListView = (DragListView)findViewById(R.id.lv_drag_mall_list);
		this.mallListView.setPullType(ListViewPullType.LV_ONLY_LOAD_MORE);
		this.mallListView.setOnRefreshListener(this);
		this.mallListView.setOnItemClickListener(this);
		this.mallListView.setVisibility(View.GONE);
		
		this.networkErrorView = (TextView)findViewById(R.id.tv_network_error);
		this.networkErrorView.setOnClickListener(this);
		
		categoryAdapter = new ParentCategoryAdapter(this);
		categoryAdapter.setItems(conditionList);
		// Two or three categories set the grid to that many columns; other counts keep the
		// layout's column setting.
		if(!CommonUtils.isListEmpty(conditionList)) {
			if(conditionList.size() == 2) {
				categoryGrid.setNumColumns(2);
			} else if(conditionList.size() == 3) {
				categoryGrid.setNumColumns(3);
			}
		}
		categoryAdapter.setSelectedIndex(0);
		categoryGrid.setAdapter(categoryAdapter);
		
		
		
	}
	
	/**
	 * Resets paging to page one and reloads for the current lastRecord. Removing FACTORY_LIST
	 * first stops a pending delayed cached refresh from replacing the fresh result.
	 */
	private void loadFactories() {
		handler.removeMessages(FACTORY_LIST);
		this.networkErrorView.setVisibility(View.GONE);
		this.mallListView.setVisibility(View.GONE);
		this.mallListView.setLoadMoreState(LoadMoreState.LV_NORMAL);
		this.pageNumber = 1;
		this.showLoading();
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					if(lastRecord == LastRecord.NONE) {
						// The default list is fetched through getFactoryList(true), while later
						// pages of that mode go through searchFactories.
						factories = mallService.getFactoryList(true);
					} else if(lastRecord == LastRecord.CATEGORY) {
						// Dropping the adapter makes showFactories build a new one for the new
						// result.
						factoryAdapter = null;
						factories = mallService.searchFactories(null, secondLevelId, realSecondId, oneLevelFilterId, 20, pageNumber);
					} else if(lastRecord == LastRecord.KEYWORDS) {
						factoryAdapter = null;
						factories = mallService.searchFactories(keyword, 0, 0, 0, 20, pageNumber);
					}
				} catch(Exception ex) {
					errorMessage = ex.getMessage();
					return false;
				}
				return true;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();
				if(result) {
					// Page one holds up to 20 items, so fewer means there is nothing more; for
					// example 13 results is below 1 * 20 and load-more is marked over. An empty
					// result leaves the state normal and shows the empty view.
					if(!CommonUtils.isListEmpty(factories) && factories.size() < pageNumber * 20) {
						mallListView.setLoadMoreState(LoadMoreState.LV_OVER);
					}
					showFactories();
				} else {
					// Either way the network error view appears, and tapping it reloads; a message
					// from the exception is shown once and then cleared.
					if(!CommonUtils.isNullOrEmpty(errorMessage)) {
						networkErrorView.setVisibility(View.VISIBLE);
						showShortToast(errorMessage);
						errorMessage = null;
					} else {
						networkErrorView.setVisibility(View.VISIBLE);
						showShortToast(getString(R.string.netconnecterror));
					}
				}
			}
			
		}.execute();
				
	}
	
	/**
	 * Shows the empty view when factories is null or empty; otherwise reuses or creates the
	 * adapter for the current list.
	 */
	private void showFactories() {
		this.listEmptyView.setVisibility(View.GONE);
		if(!CommonUtils.isListEmpty(factories)) {
			this.loadNewFactoryCount();
			this.mallListView.setVisibility(View.VISIBLE);
			if(factoryAdapter != null) {
				factoryAdapter.setMedicines(factories);
				factoryAdapter.notifyDataSetChanged();
			} else {
				factoryAdapter = new MedicineMallAdapter(this, this.mallListView);
				factoryAdapter.setMedicines(factories);
				this.mallListView.setAdapter(factoryAdapter);
			}
		} else {
			this.listEmptyView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Resets both tabs to the plain style, then highlights the filter tab for CATEGORY or the
	 * search tab for KEYWORDS; NONE leaves both plain.
	 */
	public void updateTabStyle(LastRecord record) {
		this.searchTabView.setBackgroundColor(this.getResources().getColor(R.color.color_white));
		this.mallFilterView.setBackgroundColor(this.getResources().getColor(R.color.color_white));
		this.searchTabView.setTextColor(this.getResources().getColor(R.color.add_friend_font));
		this.mallFilterView.setTextColor(this.getResources().getColor(R.color.add_friend_font));
		if(record == LastRecord.CATEGORY) {//说明筛选条件
			this.mallFilterView.setBackgroundColor(this.getResources().getColor(R.color.mall_option_bg));
			this.mallFilterView.setTextColor(Color.WHITE);
		} else if(record == LastRecord.KEYWORDS) {
			this.searchTabView.setBackgroundColor(this.getResources().getColor(R.color.mall_option_bg));
			this.searchTabView.setTextColor(Color.WHITE);
		}
	}
	
	/**
	 * 滑动到listView顶部刷新
	 */
	@Override
	public void onRefresh() {
	}

	/**
	 * 滑动到listView底部更多
	 */
	@Override
	public void onLoadMore() {
		
		// With no network the page number is not advanced, so the next attempt asks for the same
		// page.
		if(!CommonUtils.isNetworkConnected(this)) {
			this.mallListView.setLoadMoreState(LoadMoreState.LV_NETWORK_DISABLE);
			this.showShortToast(this.getString(R.string.netconnecterror));
			return;
		}
		
		// The page number is raised before the request; the catch lowers it again so a retry
		// fetches the same page.
		this.pageNumber ++;
		
		pendingFactories = null;
		
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					if(lastRecord == LastRecord.NONE) {
						// Every page is 20 items, matching the size check in loadFactories.
						pendingFactories = mallService.searchFactories(null, 0, 0, 0, 20, pageNumber);
					} else if(lastRecord == LastRecord.CATEGORY) {
						pendingFactories = mallService.searchFactories(null, secondLevelId, realSecondId, oneLevelFilterId, 20, pageNumber);
					} else if(lastRecord == LastRecord.KEYWORDS) {
						pendingFactories = mallService.searchFactories(keyword, 0, 0, 0, 20, pageNumber);
					}
				} catch(Exception ex) {
					errorMessage = ex.getMessage();
					pageNumber --;
					return false;
				}
				return true;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();
				if(result) {
					// An empty page ends paging; a non-empty one is appended to factories, which
					// the adapter already holds, and showFactories refreshes it.
					if(CommonUtils.isListEmpty(pendingFactories)) {//没有更多数据了
						mallListView.setLoadMoreState(LoadMoreState.LV_OVER);
					} else {
						factories.addAll(pendingFactories);
						mallListView.setLoadMoreState(LoadMoreState.LV_NORMAL);
					}
					showFactories();
				} else {
					// When a message is present, load-more returns to normal so it can be tried again.
					if(!CommonUtils.isNullOrEmpty(errorMessage)) {
						showShortToast(errorMessage);
						errorMessage = null;
						mallListView.setLoadMoreState(LoadMoreState.LV_NORMAL);
					} else {
						showShortToast(getString(R.string.netconnecterror));
						mallListView.setLoadMoreState(LoadMoreState.LV_NETWORK_DISABLE);
					}
				}
			}
			
		}.execute();
		
	}

	/**
	 * Reads the stored keywords for this search type and shows the history list only when there
	 * are any.
	 */
	public void loadSearchHistory() {
		
		this.historyKeywords = this.mallService.getSearchHistory(BonConstants.SearchConditionType.MEDICINE.getType());
		this.historyList.setVisibility(View.GONE); 
		if(!CommonUtils.isListEmpty(this.historyKeywords)) {
			this.historyList.setVisibility(View.VISIBLE);
			
			if(historyAdapter == null) {
				this.historyAdapter = new HistoryAdapter(this);
				this.historyAdapter.setItems(this.historyKeywords);
				this.historyList.setAdapter(this.historyAdapter);
			} else {
				this.historyAdapter.setItems(this.historyKeywords);
				this.historyAdapter.notifyDataSetChanged();
			}
		}
		
	}
	
	/**
	 * Rebuilds the condition bar from the query mode: the keyword for KEYWORDS, or the non-blank
	 * selected labels joined with " + " for CATEGORY. The bar stays hidden for NONE, a blank
	 * keyword, or no selected labels.
	 */
	public void updateDisplayText(){
		this.displayLayout.setVisibility(View.GONE);
        if(lastRecord == LastRecord.KEYWORDS) {
        	if(CommonUtils.isNullOrEmpty(keyword.trim())) {
        		return;
        	}
        	
        	this.displayLayout.setVisibility(View.VISIBLE);
        	displayText.setText("条件：" + keyword); 
        	
		} else if(lastRecord == LastRecord.CATEGORY) {
        	StringBuffer sb = new StringBuffer();
        	sb.append("条件：");
        	
        	if(!CommonUtils.isNullOrEmpty(selected1View.getText().toString().trim())) {
        		displayLayout.setVisibility(View.VISIBLE);
        		sb.append(selected1View.getText().toString());
        	}
        	
        	if(!CommonUtils.isNullOrEmpty(selected2View.getText().toString().trim())) {
        		displayLayout.setVisibility(View.VISIBLE);
        		// A separator precedes a label only when the label directly before it is
        		// non-blank.
        		if(!CommonUtils.isNullOrEmpty(selected1View.getText().toString().trim())) {
        			sb.append(" + ");
        		}
        		sb.append(selected2View.getText().toString());
        	}
        	
        	if(!CommonUtils.isNullOrEmpty(selected3View.getText().toString().trim())) {
        		displayLayout.setVisibility(View.VISIBLE);
        		if(!CommonUtils.isNullOrEmpty(selected2View.getText().toString().trim())) {
        			sb.append(" + ");
        		}
        		sb.append(selected3View.getText().toString());
        	}
        	displayText.setText(sb.toString()); 
		} else {
        	this.displayLayout.setVisibility(View.GONE);
        }
    }
	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			// Back in the title bar closes an open panel first and only finishes the activity when
			// none is open.
			if(menuState != MenuState.NONE) {
				searchLayout.setVisibility(View.GONE);
				filterLayout.setVisibility(View.GONE);
				menuState = MenuState.NONE;
				updateTabStyle(LastRecord.NONE);
			} else {
				this.finish();
			}
			break;
		case R.id.menuLayout:
		case R.id.iv_right:
			this.setMenuVisible(view.getId() == R.id.iv_right);
			break;
		case R.id.tv_mall_filter:
			// Without filter data the filter tab does nothing.
			if(CommonUtils.isListEmpty(conditionList)) {
				break;
			}
			hideKeyboard();
			
			// Tapping the filter tab opens it from either other state and closes it when already
			// open.
			if(menuState == MenuState.NONE || menuState == MenuState.KEYWORDSOPEN) {
				updateTabStyle(LastRecord.CATEGORY);
				menuState = MenuState.CATEGORYOPEN;
			} else {
				menuState = MenuState.NONE;
				searchLayout.setVisibility(View.GONE);
				filterLayout.setVisibility(View.GONE);
				updateTabStyle(LastRecord.NONE);
				break;
			}
			// Opening the panel always resets the highlight to the first category and shows its
			// children, whatever was picked before.
			this.selectedCategoryId = conditionList.get(0).getType();
			if(categoryAdapter != null) {
				categoryAdapter.setItems(conditionList);
				categoryAdapter.setSelectedIndex(0);
				categoryAdapter.notifyDataSetChanged();
			} else {
				categoryAdapter = new ParentCategoryAdapter(MedicineMallActivity.this);
				categoryAdapter.setItems(conditionList);
				categoryAdapter.setSelectedIndex(0);
				categoryGrid.setAdapter(categoryAdapter);
			}
			
			//右边条件显示
			if(conditionAdapter == null) {
				conditionAdapter = new ChildCategoryAdapter(MedicineMallActivity.this);
				conditionAdapter.setCategories(conditionMap.get(conditionList.get(0).getType()));
				conditionGrid.setAdapter(conditionAdapter);
			} else {
				conditionAdapter.setCategories(conditionMap.get(conditionList.get(0).getType()));
				conditionAdapter.notifyDataSetChanged();
			}
			
			this.searchLayout.setVisibility(View.GONE);
			this.filterLayout.setVisibility(View.VISIBLE);
			break;
			
		case R.id.tv_mall_search:
			// Opening the search panel clears the text and keyword and reloads history; tapping
			// the tab again closes it.
			if(menuState == MenuState.NONE || menuState == MenuState.CATEGORYOPEN) {
				menuState = MenuState.KEYWORDSOPEN;
				updateTabStyle(LastRecord.KEYWORDS);
			} else {
				menuState = MenuState.NONE;
				filterLayout.setVisibility(View.GONE);
				searchLayout.setVisibility(View.GONE);
				updateTabStyle(LastRecord.NONE);
				hideKeyboard();
				break;
			}
			this.searchEditText.setText("");
			this.keyword = "";
			this.searchLayout.setVisibility(View.VISIBLE);
			this.loadSearchHistory();
			this.filterLayout.setVisibility(View.GONE);
			break;
		case R.id.tv_network_error:
			this.loadFactories();
			break;
		case R.id.btn_back_main:
			this.goToTabActivity();	
			break;
		case R.id.btn_condition_ok:
			// Confirming conditions switches to category mode and reloads page one with the
			// current condition ids.
			this.lastRecord = LastRecord.CATEGORY;
			this.filterLayout.setVisibility(View.GONE);
			menuState = MenuState.NONE;
			updateTabStyle(LastRecord.NONE);
			updateDisplayText();
			loadFactories();
			break;
		case R.id.btn_mall_search:
			// Only non-blank text is saved to history; a blank search still sets an empty keyword
			// and reloads, with the condition bar hidden.
			if(!CommonUtils.isNullOrEmpty(searchEditText.getText().toString().trim())) {
				mallService.saveSearchKeyword(searchEditText.getText().toString(), BonConstants.SearchConditionType.MEDICINE.getType(), 4);
			}
			this.keyword = searchEditText.getText().toString().trim();
			lastRecord = LastRecord.KEYWORDS;
			this.searchLayout.setVisibility(View.GONE);
			menuState = MenuState.NONE;
			updateTabStyle(LastRecord.NONE);
			updateDisplayText();
			
			loadFactories();
			break;
		// Clears the selected labels, ids and slot order inside the panel without reloading the
		// list.
		case R.id.tv_condition_clear:
			selectedTipView.setText("");
			selectedTipView.setHint("您选择的查询条件将显示在这里");
			selected1View.setText("");
			selected2View.setText("");
			selected3View.setText("");
			realSecondId = 0;
			secondLevelId = 0;
			oneLevelFilterId = 0;
			
			selectionCounts.clear();
			break;
		case R.id.tv_clear_category:
			// Leaves category or keyword mode and reloads the default list; condition selections
			// are reset only when category mode was active.
			if(lastRecord == LastRecord.CATEGORY) {
				selected1View.setText("");
				selected2View.setText("");
				selected3View.setText("");
				realSecondId = 0;
				secondLevelId = 0;
				oneLevelFilterId = 0;
				selectionCounts.clear();
			}
			lastRecord = LastRecord.NONE;
			updateDisplayText();
			loadFactories();
			break;
		
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medicine_mall_main);
		
		mallService = new MedicineService(this);
		
		// Index 0 holds the top-level categories and index 1 the child conditions by type; when
		// the array is empty both stay null and the filter tab is disabled.
		Object[] datas = mallService.getFilterData(BonConstants.SearchConditionType.MEDICINE.getType());
		if(!CommonUtils.isArrayEmpty(datas)) {
			conditionList = (List<QueryParamVO>)datas[0];
			conditionMap = (Map<Integer, List<QueryParamVO>>)datas[1];
		}
		
		// The handler must exist before loadFactories runs, because it removes pending messages
		// from it.
		this.handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				// Runs on the main thread and swaps in the list from getFactoryList(false) only
				// when it is non-empty; failures are printed and ignored.
				case FACTORY_LIST:
					try {
						List<MedicineFactoryVO> loaded = mallService.getFactoryList(false);
						if(!CommonUtils.isListEmpty(loaded)) {
							factories = loaded;
							showFactories();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 352527621:
					// 隐藏新增提示，恢复条件栏样式
					updateDisplayText();
					displayLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
							CommonUtils.dpToPx(MedicineMallActivity.this,40)));
					displayLayout.setBackgroundColor(Color.parseColor("#55000000"));
					displayText.setGravity(Gravity.CENTER_VERTICAL);
					clearCategoryView.setVisibility(View.VISIBLE);
					break;
				}
			}
			
		};
		
		initViews();
		loadFactories();
		// Sent after loadFactories, so it survives unless another reload starts within the second.
		handler.sendEmptyMessageDelayed(FACTORY_LIST, 1000);
	}

	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes factories directly to pick the VIP or normal detail screen, each
		// given the factory id.
		MedicineFactoryVO medicineVO= factories.get(position);
		if(medicineVO.isVip()){
			Intent intent=new Intent(this,MedicineFactoryVIPDetailActivity.class);
			intent.putExtra("factoryId",medicineVO.getFactoryId());
			startActivity(intent);
		}else{
			Intent intent=new Intent(this,MedicineFactoryNomalDetailActivity.class);
			intent.putExtra("factoryId",medicineVO.getFactoryId());
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean isHandled;
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back with a panel open only closes it and reports the key as not handled;
				// otherwise the activity finishes and the event goes on to the superclass.
				if(menuState != MenuState.NONE) {
					this.searchLayout.setVisibility(View.GONE);
					this.filterLayout.setVisibility(View.GONE);
					menuState = MenuState.NONE;
					updateTabStyle(LastRecord.NONE);
					isHandled = false;
					break;
				}
				this.finish();
				// falls through
			default:
				isHandled = super.onKeyDown(keyCode, event);
				break;
		}
		return isHandled;
	
	}
	

	@Override
	protected void onPause() {
		super.onPause();
	    // The StatService calls are paired with the activity's pause and resume.
	    StatService.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
	    StatService.onResume(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch the views below leave unhandled closes the more menu.
		setMenuVisible(false);
		return super.onTouchEvent(event);
	}


}
