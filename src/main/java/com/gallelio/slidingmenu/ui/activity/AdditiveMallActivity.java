/*
 * Shows a paged list of additive factories, filtered either by a typed keyword or by up to three
 * category conditions picked in a filter panel. onCreate loads the filter data, builds the Handler
 * and then the views, because initViews reads categoryList and loadFactories cancels Handler
 * messages. lastRecord decides which query loadFactories and onLoadMore run, and menuState tracks
 * which drop-down panel is open. Results go into factories and reach the list through
 * refreshFactoryList. The same banner first shows the day's new-factory count and then, after a
 * delayed Handler message, the active condition text.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.AdditiveFactoryService;
import com.gallelio.slidingmenu.ui.adapter.AdditiveMallAdapter;
import com.gallelio.slidingmenu.ui.adapter.ChildCategoryAdapter2;
import com.gallelio.slidingmenu.ui.adapter.HistoryAdapter;
import com.gallelio.slidingmenu.ui.adapter.ParentCategoryAdapter;
import com.gallelio.slidingmenu.ui.component.DragListView;
import com.gallelio.slidingmenu.ui.vo.AdditiveFactoryVO;
import com.gallelio.slidingmenu.ui.vo.QueryParamVO;
import com.velrilin.main.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加剂交易商城
 */
public class AdditiveMallActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DragListView.OnRefreshListener {
    /**
     * Which drop-down panel is open. NONE means both the search and filter panels are hidden; the
     * back icon and the back key close a panel in any other state before they finish the activity.
     */
    public enum MenuState {NONE, KEYWORDSOPEN, CATEGORYOPEN}

    /**
     * Source of the current list: NONE loads the default list, KEYWORDS searches by searchKeyword,
     * CATEGORY searches by the three condition ids. updateTabHighlight also takes it to choose
     * which tab to colour.
     */
    public enum LastRecord {NONE, KEYWORDS, CATEGORY}

    /**
     * 数据包装器——服务
     */
    private AdditiveFactoryService dataService;

    /**
     * One-based page number. loadFactories resets it to 1, onLoadMore raises it before querying
     * and lowers it again if the query throws.
     */
    private int pageIndex = 1;

    /**
     * Maps a condition's limit value to the display slot (1 to 3) that shows its label. Slots are
     * given in click order: picking limits 1 then -1 gives {1→1, -1→2}. A fourth distinct limit
     * gets no slot and no label.
     */
    private Map<Integer, Integer> conditionSelection = new HashMap<>();

    /**
     * Changed by the tab clicks, the panel closers and the search or confirm actions; read by the
     * back handlers to decide between closing a panel and finishing.
     */
    private MenuState menuState = MenuState.NONE;

    /**
     * Set only by the search, history, confirm and clear-category actions, never by opening a
     * panel.
     */
    private LastRecord lastRecord = LastRecord.NONE;

    private AdditiveMallAdapter factoryAdapter;

    private ParentCategoryAdapter categoryAdapter;

    private ChildCategoryAdapter2 conditionAdapter;

    private HistoryAdapter historyAdapter;

    // 商城模块的头部控件
    private TextView searchTab, filterTab;

    // 参数设置默认是0（全部）
    private int firstConditionId, secondConditionId, thirdConditionId;

    private EditText searchInput;

    private TextView searchButton, titleView;

    private TextView selectedTipView, selectedView1, selectedView2, selectedView3, conditionClearView;

    private Button conditionOkButton;

    /**
     * childConditionList shows the conditions when the selected category id is anything but -1.
     */
    private ListView historyList, childConditionList;
    // 父类的网格 第一层
    private GridView categoryGrid;
    // 第二层
    private GridView conditionGrid;

    /**
     * The footer row added in initViews sits right after these items, so its position equals this
     * list's size.
     */
    private List<String> historyKeywords;
    // 包含二级
    private List<QueryParamVO> categoryList;
    // 包含三级条件
    private Map<Integer, List<QueryParamVO>> childConditionMap;

    private DragListView mallDragList;

    /**
     * factories holds every page loaded so far; moreFactories holds only the page fetched by the
     * latest onLoadMore.
     */
    private List<AdditiveFactoryVO> factories, moreFactories;

    private View searchLayout, filterLayout;

    private ImageView backButton, moreButton;

    private TextView listEmptyView, networkErrorView;

    private RelativeLayout displayLayout;

    private TextView displayText, clearCategoryView;

    /**
     * Trimmed keyword for KEYWORDS searches; the search tab resets it to an empty string, so it is
     * non-null whenever updateConditionDisplay trims it.
     */
    private String searchKeyword;

    /**
     * Category key for childConditionMap; the value -1 switches the conditions to the grid layout.
     */
    private int selectedCategory;

    private View menuLayout;

    private LinearLayout backMainLayout;


    /**
     * Handles two codes on the main thread: 1 reloads the default list one second after start, and
     * 0x15032502 turns the count banner back into the condition banner.
     */
    private Handler messageHandler;

    /**
     * 显示或隐藏更多菜单
     */
    private void setMenuVisible(boolean visible) {
        // A show request while the menu is already shown falls into the else branch and hides it,
        // so the more button toggles the menu.
        if (visible && menuLayout != null && !menuLayout.isShown()) {
            menuLayout.setVisibility(View.VISIBLE);
        } else {
            menuLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示当日新增信息
     *
     * @param todayAdded 当日新增家数
     */
    private void showTodayAddedTip(int todayAdded) {
        // Reshapes the shared banner for the count tip: 30dp high, blue, centred text, clear link
        // hidden. The delayed message three seconds later restores the 40dp condition style.
        displayLayout.setVisibility(View.VISIBLE);
        displayLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(this, 30)));
        displayLayout.setBackgroundColor(Color.parseColor("#63a2e8"));
        displayText.setText("今日新增" + todayAdded + "家企业");
        displayText.setGravity(Gravity.CENTER);
        clearCategoryView.setVisibility(View.GONE);
        messageHandler.sendEmptyMessageDelayed(0x15032502, 3000);
    }

    /**
     * 获取当日新增商家数（仅第一页请求）
     */
    private void fetchFactoryCount() {
        // 仅第一页加载
        if (this.pageIndex == 1) {
            // Called from refreshFactoryList, so the check lets only a page-one result fetch the
            // count; load-more redraws with pageIndex above 1 and skip it.
            new AsyncTask<Void, Void, Boolean>() {

                // Written by the background thread and read only in onPostExecute, which runs
                // after doInBackground finishes.
                int count = 0;

                @Override
                protected Boolean doInBackground(Void... params) {

                    try {
                        // Any exception yields false, so the tip is silently skipped.
                        count = dataService.getSearchResultCount(BonConstants.SearchConditionType.ADDITIVE);
                    } catch (Exception e) {
                        return false;
                    }

                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (result)
                        showTodayAddedTip(count);
                }

            }.execute();
        }
    }

    /**
     * 控件初始化
     */
    private void initViews() {

        // Needs categoryList and childConditionMap loaded first; onCreate calls this after
        // getFilterData.
        displayLayout = (RelativeLayout) findViewById(R.id.layout_display);
        displayText = (TextView) findViewById(R.id.tv_display_content);
        clearCategoryView = (TextView) findViewById(R.id.tv_clear_category);
        clearCategoryView.setOnClickListener(this);

        listEmptyView = (TextView) findViewById(R.id.tv_list_empty);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("添加剂Mall");

        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        moreButton = (ImageView) findViewById(R.id.iv_right);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setBackgroundResource(R.drawable.btn_more);
        moreButton.setOnClickListener(this);

        menuLayout = findViewById(R.id.menuLayout);
        menuLayout.setOnClickListener(this);


        backMainLayout = (LinearLayout) findViewById(R.id.btn_back_main);
        backMainLayout.setOnClickListener(this);

        // Tab切换
        searchTab = (TextView) findViewById(R.id.tv_mall_search);
        searchTab.setOnClickListener(this);
        filterTab = (TextView) findViewById(R.id.tv_mall_filter);
        filterTab.setOnClickListener(this);
        // 搜索区域
        searchLayout = findViewById(R.id.layout_mall_search);
        // Touching anywhere on the search overlay closes it, clears the tab highlight and hides
        // the keyboard; returning true keeps the touch from reaching views below.
        searchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchLayout.setVisibility(View.GONE);
                menuState = MenuState.NONE;
                updateTabHighlight(LastRecord.NONE);
                hideKeyboard();

                return true;
            }
        });

        searchInput = (EditText) findViewById(R.id.et_mall_search);

        searchButton = (TextView) findViewById(R.id.btn_mall_search);
        searchButton.setOnClickListener(this);

        historyList = (ListView) findViewById(R.id.lv_history_item);
        historyList.setVisibility(View.GONE);

        // Footer row for clearing history. Because it follows all items, a list of three keywords
        // puts it at position 3.
        TextView text_id = new TextView(this);
        text_id.setText("清空历史记录");
        text_id.setTextColor(getResources().getColor(R.color.mall_option_bg));
        text_id.setTextSize(17);
        text_id.setGravity(Gravity.CENTER);
        text_id.setPadding(0, 12, 0, 12);
        historyList.addFooterView(text_id);
        // 点击历史快速搜索
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 清空历史记录
                if (position == historyKeywords.size()) {
                    // Footer click: only the stored history is deleted; historyKeywords stays in
                    // memory until loadSearchHistory reloads it on the next panel opening.
                    dataService.deleteSearchHistory(BonConstants.SearchConditionType.ADDITIVE.getType());
                    historyList.setVisibility(View.GONE);
                } else {
                    // 作用筛选刷新
                    searchKeyword = historyKeywords.get(position).trim();
                    // A history pick runs the same steps as the search button but does not save
                    // the keyword again.
                    searchLayout.setVisibility(View.GONE);
                    menuState = MenuState.NONE;
                    lastRecord = LastRecord.KEYWORDS;
                    updateConditionDisplay();
                    updateTabHighlight(LastRecord.NONE);
                    loadFactories();
                }

            }
        });

        filterLayout = findViewById(R.id.layout_filter);
        // Consumes every touch so taps on the open filter panel do not reach the list beneath;
        // unlike the search overlay, touching it does not close it.
        filterLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        selectedTipView = (TextView) findViewById(R.id.tv_selected_tip);
        selectedView1 = (TextView) findViewById(R.id.tv_selected1);
        selectedView2 = (TextView) findViewById(R.id.tv_selected2);
        selectedView3 = (TextView) findViewById(R.id.tv_selected3);

        conditionClearView = (TextView) findViewById(R.id.tv_condition_clear);
        conditionClearView.setOnClickListener(this);


        conditionOkButton = (Button) findViewById(R.id.btn_condition_ok);
        conditionOkButton.setOnClickListener(this);

        categoryGrid = (GridView) findViewById(R.id.gv_mall_category);
        // The item id becomes the category key. Rebinding the adapter moves the highlight to the
        // tapped cell.
        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 赋值selectedCategory
                selectedCategory = (int) id;
                // 选项框互动
                if (categoryAdapter != null) {
                    categoryAdapter.setItems(categoryList);
                    categoryAdapter.setSelectedIndex(position);
                    categoryAdapter.notifyDataSetChanged();
                } else {
                    categoryAdapter = new ParentCategoryAdapter(AdditiveMallActivity.this);
                    categoryAdapter.setItems(categoryList);
                    categoryAdapter.setSelectedIndex(position);
                    categoryGrid.setAdapter(categoryAdapter);
                }

                // 查询条件更新
                conditionAdapter = new ChildCategoryAdapter2(AdditiveMallActivity.this);
                // A fresh condition adapter is built for each category, while conditionSelection
                // and the chosen ids remain, so picks from several categories add up.
                conditionAdapter.setData(childConditionMap.get(selectedCategory), selectedCategory);
                // Category -1 shows its conditions in a grid, any other category in a list; only
                // one of the two views is visible at a time.
                if (selectedCategory == -1) {
                    childConditionList.setVisibility(View.GONE);
                    conditionGrid.setVisibility(View.VISIBLE);
                    conditionGrid.setAdapter(conditionAdapter);
                } else {
                    childConditionList.setVisibility(View.VISIBLE);
                    conditionGrid.setVisibility(View.GONE);
                    childConditionList.setAdapter(conditionAdapter);
                }

            }
        });

        conditionGrid = (GridView) findViewById(R.id.gv_search_condition);
        conditionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedTipView.setText("条件: ");
                selectedTipView.setHint("");

                // Limits other than -1, 1 and 2 set no id, but such an item can still take a
                // display slot below.
                QueryParamVO item = (QueryParamVO) parent.getAdapter().getItem(position);

                // 获取查询参数的 ID
                if (item.getLimit() == -1)
                    firstConditionId = item.getType();
                else if (item.getLimit() == 1)
                    secondConditionId = item.getType();
                else if (item.getLimit() == 2)
                    thirdConditionId = item.getType();

                // 获取查询参数的 Limit
                if (conditionSelection.isEmpty()) {
                    // Assigns the next free slot to a new limit; picking an item with an
                    // already-seen limit keeps its slot and overwrites that slot's label.
                    conditionSelection.put(item.getLimit(), 1);
                } else if (!conditionSelection.containsKey(item.getLimit())) {
                    if (conditionSelection.size() == 1)
                        conditionSelection.put(item.getLimit(), 2);
                    else if (conditionSelection.size() == 2)
                        conditionSelection.put(item.getLimit(), 3);
                    // 如果==3的话那就是第四项了，不需要做处理
                }

                // 显示查询内容
                switch (conditionSelection.containsKey(item.getLimit()) ? conditionSelection.get(item.getLimit()) : 0) {
                    // A limit without a slot maps to 0, which matches no case, so nothing is
                    // shown.
                    case 1:
                        selectedView1.setText(item.getLabel());
                        break;
                    case 2:
                        selectedView2.setText(item.getLabel());
                        break;
                    case 3:
                        selectedView3.setText(item.getLabel());
                        break;
                }
            }
        });

        childConditionList = (ListView) findViewById(R.id.lv_child_condition);
        childConditionList.setDividerHeight(0);
        // Same handling as the condition grid, for categories whose conditions appear in the list.
        childConditionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // 选中后  显示在中间的参数 上面
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedTipView.setText("条件: ");
                selectedTipView.setHint("");
                // 显示
                QueryParamVO item = (QueryParamVO) parent.getAdapter().getItem(position);

                // 获取查询参数的 ID
                if (item.getLimit() == -1)
                    firstConditionId = item.getType();
                else if (item.getLimit() == 1)
                    secondConditionId = item.getType();
                else if (item.getLimit() == 2)
                    thirdConditionId = item.getType();

                // 获取查询参数的 Limit
                if (conditionSelection.isEmpty()) {
                    conditionSelection.put(item.getLimit(), 1);
                } else if (!conditionSelection.containsKey(item.getLimit())) {
                    if (conditionSelection.size() == 1)
                        conditionSelection.put(item.getLimit(), 2);
                    else if (conditionSelection.size() == 2)
                        conditionSelection.put(item.getLimit(), 3);
                    // 如果==3的话那就是第四项了，不需要做处理
                }

                // 显示查询内容
                switch (conditionSelection.containsKey(item.getLimit()) ? conditionSelection.get(item.getLimit()) : 0) {
                    case 1:
                        selectedView1.setText(item.getLabel());
                        break;
                    case 2:
                        selectedView2.setText(item.getLabel());
                        break;
                    case 3:
                        selectedView3.setText(item.getLabel());
                        break;
                }
            }
        });

        // Only load-more is enabled, so onRefresh never fires here; the list stays hidden until a
        // non-empty result arrives.
        mallDragList = (DragListView) findViewById(R.id.lv_drag_mall_list);
        mallDragList.setPullType(DragListView.ListViewPullType.LV_ONLY_LOAD_MORE);
        mallDragList.setOnRefreshListener(this);
        mallDragList.setOnItemClickListener(this);
        mallDragList.setVisibility(View.GONE);

        networkErrorView = (TextView) findViewById(R.id.tv_network_error);
        networkErrorView.setOnClickListener(this);

        // 适配第一层网格
        categoryAdapter = new ParentCategoryAdapter(this);
        // Two or three categories get two or three columns; other counts keep the column count
        // from the layout.
        categoryAdapter.setItems(categoryList);
        if (!CommonUtils.isListEmpty(categoryList)) {
            if (categoryList.size() == 2)
                categoryGrid.setNumColumns(2);
            else if (categoryList.size() == 3)
                categoryGrid.setNumColumns(3);
        }
        // The first category is highlighted at start, matching the default the filter tab chooses.
        categoryAdapter.setSelectedIndex(0);
        categoryGrid.setAdapter(categoryAdapter);

    }

    /**
     * 添加剂Mall商家列表初始化
     */
    private void loadFactories() {
        // Cancels the pending start-up reload so it cannot replace a search result fetched now.
        messageHandler.removeMessages(1);
        networkErrorView.setVisibility(View.GONE);
        mallDragList.setVisibility(View.GONE);
        mallDragList.setLoadMoreState(DragListView.LoadMoreState.LV_NORMAL);
        this.pageIndex = 1;

        showLoading();
        // NONE loads the default list; CATEGORY and KEYWORDS fetch page one of 20 rows. Clearing
        // factoryAdapter in the search branches makes refreshFactoryList build a new adapter.
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // 初始化
                    if (lastRecord == LastRecord.NONE) {
                        factories = dataService.loadFactories(true);
                    } else if (lastRecord == LastRecord.CATEGORY) {
                        factoryAdapter = null;
                        factories = dataService.searchFactories(null, secondConditionId,
                                thirdConditionId, firstConditionId, 20, pageIndex);
                    } else if (lastRecord == LastRecord.KEYWORDS) {
                        factoryAdapter = null;
                        factories = dataService.searchFactories(searchKeyword, 0, 0, 0, 20, pageIndex);
                    }
                } catch (Exception e) {
                    // The exception text is kept for onPostExecute, which shows it and then clears
                    // it.
                    errorMessage = e.getMessage();
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                dismissLoadingDialog();

                if (result) {
                    // 数据量是否覆盖
                    if (!CommonUtils.isListEmpty(factories) && factories.size() < (pageIndex * 20)) {
                        // Fewer rows than pageIndex × 20 means no further page: 13 rows on page 1
                        // (13 < 20) sets LV_OVER. An empty result keeps LV_NORMAL and shows the
                        // empty view instead.
                        mallDragList.setLoadMoreState(DragListView.LoadMoreState.LV_OVER);
                    }

                    refreshFactoryList();
                } else if (!CommonUtils.isNullOrEmpty(errorMessage)) {
                    // Both failure branches show the error view, whose click calls loadFactories
                    // again.
                    networkErrorView.setVisibility(View.VISIBLE);
                    showShortToast(errorMessage);
                    errorMessage = null;
                } else {
                    networkErrorView.setVisibility(View.VISIBLE);
                    showShortToast(getString(R.string.netconnecterror));
                }
            }


        }.execute();
    }

    /**
     * 刷新添加剂商家列表
     */
    private void refreshFactoryList() {
        // The empty view is hidden first and shown again only when factories is null or empty.
        listEmptyView.setVisibility(View.GONE);

        if (!CommonUtils.isListEmpty(factories)) {
            // 新增数量提示
            this.fetchFactoryCount();

            mallDragList.setVisibility(View.VISIBLE);
            // An existing adapter only gets the new list; after a search cleared it, a new adapter
            // is bound to the list.
            if (factoryAdapter != null) {
                factoryAdapter.setItems(factories);
                factoryAdapter.notifyDataSetChanged();
            } else {
                // 将工厂数据适配到实体
                factoryAdapter = new AdditiveMallAdapter(this, mallDragList);
                factoryAdapter.setItems(factories);
                mallDragList.setAdapter(factoryAdapter);
            }
        } else {
            listEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 商城条件切换的按钮样式设置
     */
    public void updateTabHighlight(LastRecord header) {
        // Both tabs are first reset to plain colours, so NONE leaves neither highlighted.
        searchTab.setBackgroundColor(this.getResources().getColor(R.color.color_white));
        filterTab.setBackgroundColor(this.getResources().getColor(R.color.color_white));
        searchTab.setTextColor(this.getResources().getColor(R.color.add_friend_font));
        filterTab.setTextColor(this.getResources().getColor(R.color.add_friend_font));
        if (header == LastRecord.CATEGORY) {
            filterTab.setBackgroundColor(this.getResources().getColor(R.color.mall_option_bg));
            filterTab.setTextColor(Color.WHITE);
        } else if (header == LastRecord.KEYWORDS) {
            searchTab.setBackgroundColor(this.getResources().getColor(R.color.mall_option_bg));
            searchTab.setTextColor(Color.WHITE);
        }
    }


    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Offline, nothing is requested and the page number stays as it was.
        if (!CommonUtils.isNetworkConnected(this)) {
            mallDragList.setLoadMoreState(DragListView.LoadMoreState.LV_NETWORK_DISABLE);
            showShortToast(getString(R.string.netconnecterror));
        } else {
            // Raised before the task starts because doInBackground reads pageIndex for the
            // request.
            this.pageIndex = this.pageIndex + 1;
            this.moreFactories = null;

            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        if (lastRecord == LastRecord.NONE) {
                            // The default list pages through searchFactories with all conditions
                            // 0, not through loadFactories.
                            moreFactories = dataService.searchFactories(null, 0, 0, 0, 20, pageIndex);
                        } else if (lastRecord == LastRecord.CATEGORY) {
                            moreFactories = dataService.searchFactories(null, secondConditionId,
                                    thirdConditionId, firstConditionId, 20, pageIndex);
                        } else if (lastRecord == LastRecord.KEYWORDS) {
                            moreFactories = dataService.searchFactories(searchKeyword, 0, 0, 0, 20, pageIndex);
                        }
                    } catch (Exception e) {
                        errorMessage = e.getMessage();
                        // Undoes the increment so the next attempt asks for the same page.
                        pageIndex = pageIndex - 1;
                        return false;
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    dismissLoadingDialog();
                    if (result) {
                        if (!CommonUtils.isListEmpty(moreFactories)) {
                            // New rows are appended, so item positions in factories line up with
                            // the rows already shown.
                            factories.addAll(moreFactories);
                        }
                        // An empty page marks the end; any non-empty page, even a short one, keeps
                        // load-more enabled.
                        if (CommonUtils.isListEmpty(moreFactories)) {
                            mallDragList.setLoadMoreState(DragListView.LoadMoreState.LV_OVER);
                        } else {
                            mallDragList.setLoadMoreState(DragListView.LoadMoreState.LV_NORMAL);
                        }

                        refreshFactoryList();
                    } else if (!CommonUtils.isNullOrEmpty(errorMessage)) {
                        showShortToast(errorMessage);
                        errorMessage = null;
                        mallDragList.setLoadMoreState(DragListView.LoadMoreState.LV_NORMAL);
                    } else {
                        showShortToast(getString(R.string.netconnecterror));
                        // Only the failure without a message switches the footer to
                        // LV_NETWORK_DISABLE. A failure with a message returns it to LV_NORMAL.
                        mallDragList.setLoadMoreState(DragListView.LoadMoreState.LV_NETWORK_DISABLE);
                    }
                }
            }.execute();
        }
    }

    /**
     * Reads stored keywords each time the search panel opens; the list stays hidden when there are
     * none.
     */
    public void loadSearchHistory() {
        historyKeywords = dataService.getSearchHistory(BonConstants.SearchConditionType.ADDITIVE.getType());
        historyList.setVisibility(View.GONE);
        if (!CommonUtils.isListEmpty(historyKeywords)) {
            historyList.setVisibility(View.VISIBLE);
            if (historyAdapter == null) {
                historyAdapter = new HistoryAdapter(this);
                historyAdapter.setItems(historyKeywords);
                historyList.setAdapter(historyAdapter);
            } else {
                historyAdapter.setItems(historyKeywords);
                historyAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 设置提示项
     */
    public void updateConditionDisplay() {
        // Builds the banner text from the active source. For KEYWORDS a blank keyword leaves the
        // banner hidden. For CATEGORY, labels "A", "B" and "C" give "条件：A + B + C", and only "A"
        // gives "条件：A".
        displayLayout.setVisibility(View.GONE);
        if (lastRecord == LastRecord.KEYWORDS) {
            if (!CommonUtils.isNullOrEmpty(searchKeyword.trim())) {
                displayLayout.setVisibility(View.VISIBLE);
                displayText.setText("条件：" + searchKeyword);
            }
        } else if (lastRecord == LastRecord.CATEGORY) {
            StringBuffer sb = new StringBuffer("条件：");
            // Each non-blank label makes the banner visible; with all three blank it stays hidden
            // although the text is still set.
            if (!CommonUtils.isNullOrEmpty(selectedView1.getText().toString().trim())) {
                displayLayout.setVisibility(View.VISIBLE);
                sb.append(selectedView1.getText().toString());
            }
            if (!CommonUtils.isNullOrEmpty(selectedView2.getText().toString().trim())) {
                displayLayout.setVisibility(View.VISIBLE);
                if (!CommonUtils.isNullOrEmpty(selectedView1.getText().toString().trim())) {
                    sb.append(" + ");
                }
                sb.append(selectedView2.getText().toString());
            }
            if (!CommonUtils.isNullOrEmpty(selectedView3.getText().toString().trim())) {
                displayLayout.setVisibility(View.VISIBLE);
                if (!CommonUtils.isNullOrEmpty(selectedView2.getText().toString().trim())) {
                    sb.append(" + ");
                }
                sb.append(selectedView3.getText().toString());
            }
            displayText.setText(sb.toString());
        } else {
            displayLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // With a panel open the back icon only closes it; otherwise it finishes the
                // activity.
                if (menuState != MenuState.NONE) {
                    searchLayout.setVisibility(View.GONE);
                    filterLayout.setVisibility(View.GONE);
                    menuState = MenuState.NONE;
                    updateTabHighlight(LastRecord.NONE);
                } else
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
            case R.id.tv_network_error:
                loadFactories();
                break;
            case R.id.tv_mall_search:
                // The search tab toggles: it opens the search panel when no panel or the filter
                // panel is open, and closes everything when search is already open.
                if (menuState == MenuState.NONE || menuState == MenuState.CATEGORYOPEN) {
                    menuState = MenuState.KEYWORDSOPEN;
                    updateTabHighlight(LastRecord.KEYWORDS);
                    // Opening the panel discards the previous input and keyword, though lastRecord
                    // and the displayed list are unchanged until a search runs.
                    searchInput.setText("");
                    searchKeyword = "";
                    searchLayout.setVisibility(View.VISIBLE);
                    loadSearchHistory();
                    filterLayout.setVisibility(View.GONE);
                } else {
                    menuState = MenuState.NONE;
                    filterLayout.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.GONE);
                    updateTabHighlight(LastRecord.NONE);
                    // 搜索按钮关闭输入板
                    hideKeyboard();
                }
                break;

            case R.id.tv_mall_filter:
                // Without category data the filter tab does nothing at all.
                if (!CommonUtils.isListEmpty(categoryList)) {
                    hideKeyboard();
                    if (menuState == MenuState.NONE || menuState == MenuState.KEYWORDSOPEN) {
                        updateTabHighlight(LastRecord.CATEGORY);
                        menuState = MenuState.CATEGORYOPEN;
                        // 默认全部 状态
                        selectedCategory = categoryList.get(0).getType();
                        if (categoryAdapter != null) {
                            // 重新适配背景色
                            categoryAdapter.setItems(categoryList);
                            categoryAdapter.setSelectedIndex(0);
                            categoryAdapter.notifyDataSetChanged();
                        } else {
                            categoryAdapter = new ParentCategoryAdapter(AdditiveMallActivity.this);
                            categoryAdapter.setItems(categoryList);
                            categoryAdapter.setSelectedIndex(0);
                            categoryGrid.setAdapter(categoryAdapter);
                        }

                        conditionAdapter = new ChildCategoryAdapter2(AdditiveMallActivity.this);
                        conditionAdapter.setData(childConditionMap.get(categoryList.get(0).getType()), selectedCategory);
                        if (selectedCategory == -1) {
                            childConditionList.setVisibility(View.GONE);
                            conditionGrid.setVisibility(View.VISIBLE);
                            conditionGrid.setAdapter(conditionAdapter);
                        } else {
                            childConditionList.setVisibility(View.VISIBLE);
                            conditionGrid.setVisibility(View.GONE);
                            childConditionList.setAdapter(conditionAdapter);
                        }

                        searchLayout.setVisibility(View.GONE);
                        filterLayout.setVisibility(View.VISIBLE);
                    } else {
                        menuState = MenuState.NONE;
                        searchLayout.setVisibility(View.GONE);
                        filterLayout.setVisibility(View.GONE);
                        updateTabHighlight(LastRecord.NONE);
                    }
                }
                break;
            // 清空查询条件
            case R.id.tv_condition_clear:
                // Clears only the panel's picks; the list is not reloaded until the confirm button
                // is pressed.
                selectedTipView.setText("");
                selectedTipView.setHint("您选择的查询条件将显示在这里");

                selectedView1.setText("");
                selectedView2.setText("");
                selectedView3.setText("");

                this.thirdConditionId = 0;
                this.secondConditionId = 0;
                this.firstConditionId = 0;
                conditionSelection.clear();
                break;
            // 查询条件筛选
            case R.id.btn_condition_ok:
                // Confirm switches to CATEGORY even with no condition picked, which searches with
                // all three ids at 0.
                lastRecord = LastRecord.CATEGORY;
                filterLayout.setVisibility(View.GONE);
                menuState = MenuState.NONE;
                updateTabHighlight(LastRecord.NONE);
                updateConditionDisplay();
                loadFactories();
                break;

            case R.id.btn_mall_search:
                // Only non-blank input is stored in history; the untrimmed text is saved while the
                // trimmed text is searched.
                if (!CommonUtils.isNullOrEmpty(searchInput.getText().toString().trim())) {
                    // 关键词保存
                    dataService.saveSearchKeyword(searchInput.getText().toString(),
                            BonConstants.SearchConditionType.ADDITIVE.getType(), 4);
                }

                // A blank input still switches to KEYWORDS and searches with an empty keyword; the
                // banner stays hidden for it.
                searchKeyword = searchInput.getText().toString().trim();
                lastRecord = LastRecord.KEYWORDS;
                searchLayout.setVisibility(View.GONE);
                menuState = MenuState.NONE;
                updateTabHighlight(LastRecord.NONE);
                updateConditionDisplay();
                loadFactories();
                break;
            case R.id.tv_clear_category:
                // Condition picks are cleared only when the filter was the active source; a
                // keyword source just drops back to the default list.
                if (lastRecord == LastRecord.CATEGORY) {
                    selectedView1.setText("");
                    selectedView2.setText("");
                    selectedView3.setText("");
                    this.thirdConditionId = 0;
                    this.secondConditionId = 0;
                    this.firstConditionId = 0;
                    conditionSelection.clear();
                }

                lastRecord = LastRecord.NONE;
                updateConditionDisplay();
                loadFactories();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: filter data before initViews, Handler before loadFactories.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.additive_mall_main);

        dataService = new AdditiveFactoryService(this);

        // Element 0 holds the category list and element 1 the condition map; when nothing comes
        // back both stay null and the filter tab is inert.
        Object[] filterData = dataService.getFilterData(BonConstants.SearchConditionType.ADDITIVE.getType());
        if (!CommonUtils.isArrayEmpty(filterData)) {
            categoryList = (List<QueryParamVO>) filterData[0];
            childConditionMap = (Map<Integer, List<QueryParamVO>>) filterData[1];
        }

        // 界面初始化信息
        messageHandler = new Handler() {
            // Runs on the main thread since the Handler is created there; case 1 calls the service
            // directly on it.
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Runs on the main thread one second after start, unless a later load has
                    // begun by then. A non-empty
                    // loadFactories(false) result replaces factories and redraws the list, and a
                    // failure only prints the stack trace.
                    case 1:
                        // 请求第一次的数据
                        try {
                            // 获取数据
                            List<AdditiveFactoryVO> loaded = dataService.loadFactories(false);
                            if (!CommonUtils.isListEmpty(loaded)) {
                                factories = loaded;
                                refreshFactoryList();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Restores the banner to its 40dp translucent condition style, shows the clear
                    // link and then lets updateConditionDisplay decide visibility and text.
                    case 0x15032502:
                        displayLayout.setVisibility(View.GONE);
                        displayLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(AdditiveMallActivity.this, 40)));
                        displayLayout.setBackgroundColor(Color.parseColor("#55000000"));
                        displayText.setGravity(Gravity.CENTER_VERTICAL);
                        // 设置样式
                        clearCategoryView.setVisibility(View.VISIBLE);
                        updateConditionDisplay();
                        break;
                    default:
                        break;
                }
            }

            ;
        };
        initViews();

        this.loadFactories();
        // Posted after the first loadFactories, whose removeMessages runs before the message
        // exists; any later load before one second cancels it.
        messageHandler.sendEmptyMessageDelayed(1, 1000);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position indexes factories directly; VIP entries open the VIP detail screen
        // and others the normal one, each given the factoryId extra.
        AdditiveFactoryVO factory = this.factories.get(position);
        Intent intent;
        if (factory.isVip) {
            intent = new Intent(AdditiveMallActivity.this, AdditiveFactoryVIPDetailActivity.class);
            intent.putExtra("factoryId", factory.factoryId);
            startActivity(intent);
        } else {
            intent = new Intent(AdditiveMallActivity.this, AdditiveFactoryNomalDetailActivity.class);
            intent.putExtra("factoryId", factory.factoryId);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press with a panel open closes it and returns false. Otherwise finish runs and
        // the case falls through to default, so the superclass also gets the key.
        boolean handler = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (menuState != MenuState.NONE) {
                    searchLayout.setVisibility(View.GONE);
                    filterLayout.setVisibility(View.GONE);
                    menuState = MenuState.NONE;
                    updateTabHighlight(LastRecord.NONE);
                    handler = false;
                    break;
                }
                this.finish();

            default:
                handler = super.onKeyDown(keyCode, event);
                break;
        }
        return handler;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The Baidu statistics calls are paired in onPause and onResume to track time spent on
        // this screen.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that reaches the activity itself hides the more menu.
        setMenuVisible(false);
        return super.onTouchEvent(event);
    }

}
