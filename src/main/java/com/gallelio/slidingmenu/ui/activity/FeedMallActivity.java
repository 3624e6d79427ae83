/*
 * Shows a paged list of feed factories and lets the user narrow it either by a typed keyword or by
 * up to three filter conditions picked from category grids. Clicks on tabs, buttons and list items
 * set menuState and lastRecord, and loadFactories reads lastRecord to choose which
 * FeedFactoryService query fills feedFactories for page 1, while onLoadMore appends later pages
 * using the same query. refreshFeedList pushes feedFactories into the list adapter and, while on
 * page 1, asks for a count that briefly shows a tip bar. A Handler hides that bar after three
 * seconds and also runs one delayed list reload that onCreate schedules. Background calls run in
 * AsyncTasks whose results are applied to views in onPostExecute.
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
import com.gallelio.slidingmenu.service.FeedFactoryService;
import com.gallelio.slidingmenu.ui.adapter.ChildCategoryAdapter;
import com.gallelio.slidingmenu.ui.adapter.HistoryAdapter;
import com.gallelio.slidingmenu.ui.adapter.ParentCategoryAdapter;
import com.gallelio.slidingmenu.ui.adapter.FeedMallAdapter;
import com.gallelio.slidingmenu.ui.component.DragListView;
import com.gallelio.slidingmenu.ui.vo.FeedFactoryVO;
import com.gallelio.slidingmenu.ui.vo.QueryParamVO;
import com.velrilin.main.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click listener for most views, its own item listener for the factory
 * list and the refresh listener of the DragListView, so onClick dispatches by view id.
 */
public class FeedMallActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        DragListView.OnRefreshListener {

    /**
     * Which drop-down panel is open: the keyword search panel, the condition filter panel, or
     * neither. At most one is open at a time, because opening one hides the other.
     */
    public enum MenuState {
        NONE, KEYWORDSOPEN, CATEGORYOPEN
    }

    /**
     * The kind of query that last produced the list. loadFactories, onLoadMore and
     * refreshConditionText branch on it, so it must be set before those are called.
     */
    public enum LastRecord {
        NONE, KEYWORDS, CATEGORY
    }

    /**
     * Page of results currently shown, starting at 1. loadFactories resets it to 1. onLoadMore
     * raises it before requesting and lowers it again if the request throws. Pages hold 20 rows.
     */
    private int pageIndex = 1;//页数

    private MenuState menuState = MenuState.NONE;//菜单状态

    /**
     * Type ids of the chosen conditions, one per condition group: a pick with limit -1 sets the
     * first, limit 1 the second and limit 2 the third. Zero means no pick, and all three are reset
     * to zero when conditions are cleared. They are passed to searchFactories in the order second,
     * third, first.
     */
    private int filterIdFirst, filterIdSecond, filterIdThird;//当点击查询时已经拿到的数据

    private int selectedCategoryId;

    /**
     * Maps a condition group's limit value to the display slot (1 to 3) its label occupies, given
     * in the order groups were first picked. For example, picking a limit 2 item first takes slot
     * 1 (selectedView1), and then a limit -1 item takes slot 2.
     */
    private Map<Integer, Integer> selectedSlots = new HashMap<Integer, Integer>();//存在位置

    private LastRecord lastRecord = LastRecord.NONE;//最后一次记录

    private RelativeLayout displayLayout;

    private TextView displayText;

    private TextView clearCategoryView;

    private LinearLayout backMainLayout;

    private TextView titleView;

    private ImageView backImage;

    private ImageView moreImage;

    private View menuMaskView;

    private TextView searchTab;

    private TextView filterTab;

    private View searchLayout;

    private EditText searchEdit;

    private TextView searchButton;

    private ListView historyList;

    private View filterLayout;

    private GridView categoryGrid;

    private TextView selectedTipView;

    private TextView selectedView1;

    private TextView selectedView2;

    private TextView selectedView3;

    private TextView clearConditionView;

    private Button confirmButton;

    private GridView conditionGrid;

    private DragListView mallListView;

    private TextView emptyView;

    private TextView networkErrorView;

    private FeedFactoryService feedService;

    private FeedMallAdapter feedListAdapter;

    private ParentCategoryAdapter categoryAdapter;

    private ChildCategoryAdapter conditionAdapter;

    private HistoryAdapter historyAdapter;

    /**
     * Child conditions per category, keyed by category type. Both this map and filterItems come
     * from getFilterData in onCreate and stay null if it returns nothing.
     */
    private Map<Integer, List<QueryParamVO>> categoryItemsMap;

    private List<QueryParamVO> filterItems;

    private List<String> searchHistory;

    private List<FeedFactoryVO> feedFactories;

    /**
     * Rows of the page being fetched by onLoadMore, appended to feedFactories on success.
     */
    private List<FeedFactoryVO> pageFactories;

    private String keyword;

    private Handler handler;

    /**
     * Turns the shared display bar into a 30dp centered notice with the count of new factories and
     * hides its clear button. It then posts the message that, three seconds later, restores the
     * bar's normal 40dp condition style.
     */
    private void showNewFactoryTip(int factoryCount) {
        displayLayout.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                CommonUtils.dpToPx(this, 30f));
        displayLayout.setLayoutParams(params);
        displayLayout.setBackgroundColor(Color.parseColor("#63a2e8"));
        displayText.setText("今日新增" + factoryCount + "家企业");
        displayText.setGravity(Gravity.CENTER);
        clearCategoryView.setVisibility(View.GONE);
        handler.sendEmptyMessageDelayed(352527620, 3000);
    }

    /**
     * Shows the overlay menu only if it is not already visible. Every other call, including a show
     * request while it is already shown, hides it.
     */
    private void setMenuMaskVisible(boolean isShowing) {
        if (isShowing) {
            if (menuMaskView != null && !menuMaskView.isShown()) {
                menuMaskView.setVisibility(View.VISIBLE);
                return;
            }
        }
        menuMaskView.setVisibility(View.GONE);
    }

    /**
     * Fetches the new-factory count only while the list is on its first page. It is called from
     * refreshFeedList, so loading further pages never brings the tip back. A failed fetch shows
     * nothing. factoryCount is written in the background and read in onPostExecute.
     */
    private void loadTodayNewCount() {
        if (pageIndex == 1) {
            new AsyncTask<Void, Void, Boolean>() {

                int factoryCount = 0;

                @Override
                protected Boolean doInBackground(Void... params) {
                    boolean isSuccess = false;
                    try {
                        factoryCount = feedService.getSearchResultCount(BonConstants.SearchConditionType.FEED);
                        isSuccess = true;
                    }
                    catch (Exception e) {
                        isSuccess = false;
                    }
                    return isSuccess;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (result) {
                        showNewFactoryTip(factoryCount);
                    }
                }
            }.execute();
        }
    }

    /**
     * Binds every view, wires listeners and prepares the category grid. onCreate calls it after
     * filterItems is loaded and before loadFactories, which needs these views.
     */
    private void initViews() {
        displayLayout = (RelativeLayout) findViewById(R.id.layout_display);
        displayText = (TextView) findViewById(R.id.tv_display_content);
        clearCategoryView = (TextView) findViewById(R.id.tv_clear_category);
        clearCategoryView.setOnClickListener(this);
        
        emptyView = (TextView) findViewById(R.id.tv_list_empty);
        //返回键
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("饲料Mall");
        backImage = (ImageView) findViewById(R.id.iv_back);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);
        //右上角设置
        moreImage = (ImageView) findViewById(R.id.iv_right);
        moreImage.setVisibility(View.VISIBLE);
        moreImage.setBackgroundResource(R.drawable.btn_more);
        moreImage.setOnClickListener(this);
        menuMaskView = findViewById(R.id.menuLayout);
        menuMaskView.setOnClickListener(this);
        //返回首页
        backMainLayout = (LinearLayout) findViewById(R.id.btn_back_main);
        backMainLayout.setOnClickListener(this);
        //右上角查询菜单
        searchTab = (TextView) findViewById(R.id.tv_mall_search);
        searchTab.setOnClickListener(this);
        filterTab = (TextView) findViewById(R.id.tv_mall_filter);
        filterTab.setOnClickListener(this);
        //关键字查询布局
        searchLayout = findViewById(R.id.layout_mall_search);
        // Any touch on the search panel's area closes it, resets the tab colors and hides the
        // keyboard. Returning true consumes the touch so it does not reach the list below.
        searchLayout.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                searchLayout.setVisibility(View.GONE);
                menuState = MenuState.NONE;
                updateTabHighlight(LastRecord.NONE);
                hideKeyboard();
                return true;
            }
        });
        searchEdit = (EditText) findViewById(R.id.et_mall_search);
        searchButton = (TextView) findViewById(R.id.btn_mall_search);
        searchButton.setOnClickListener(this);
        historyList = (ListView) findViewById(R.id.lv_history_item);
        historyList.setVisibility(View.GONE);
        // The footer row is added after all history items. Its position therefore equals the
        // history size, which is how the item listener below tells it apart.
        TextView footerView = new TextView(this);
        footerView.setText("清空历史记录");
        footerView.setTextColor(getResources().getColor(R.color.mall_option_bg));
        footerView.setTextSize(17);
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(0, 12, 0, 12);
        historyList.addFooterView(footerView);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With three history entries, positions 0 to 2 are keywords and position 3 is the
                // footer, so 3 == size() means clear all.
                if (position == searchHistory.size()) {//清空历史记录
                    feedService.deleteSearchHistory(BonConstants.SearchConditionType.FEED.getType());
                    historyList.setVisibility(View.GONE);
                }
                else {//根据关键字查询
                    // Choosing a history entry behaves like pressing search: the keyword is set,
                    // the panel is closed, lastRecord becomes KEYWORDS, and only then is the list
                    // reloaded.
                    keyword = searchHistory.get(position).trim();
                    searchLayout.setVisibility(View.GONE);
                    menuState = MenuState.NONE;
                    lastRecord = LastRecord.KEYWORDS;
                    refreshConditionText();
                    updateTabHighlight(LastRecord.NONE);
                    loadFactories();
                }
            }
        });
        //条件选择布局
        filterLayout = findViewById(R.id.layout_filter);
        // Consuming every touch on the filter panel keeps taps from falling through to the list
        // underneath while conditions are being picked.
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
        clearConditionView = (TextView) findViewById(R.id.tv_condition_clear);
        clearConditionView.setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.btn_condition_ok);
        confirmButton.setOnClickListener(this);
        categoryGrid = (GridView) findViewById(R.id.gv_mall_category);
        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item id is used as the key into categoryItemsMap, the same map
                // that onClick keys by getType(). The tapped category is marked selected, and the
                // condition grid shows its children.
                selectedCategoryId = (int) id;
                //更新一级ListView
                if (categoryAdapter != null) {
                    categoryAdapter.setItems(filterItems);
                    categoryAdapter.setSelectedIndex(position);
                    categoryAdapter.notifyDataSetChanged();
                }
                else {
                    categoryAdapter = new ParentCategoryAdapter(FeedMallActivity.this);
                    categoryAdapter.setItems(filterItems);
                    categoryAdapter.setSelectedIndex(position);
                    categoryGrid.setAdapter(categoryAdapter);
                }
                //更新可选条件
                if (conditionAdapter == null) {
                    conditionAdapter = new ChildCategoryAdapter(FeedMallActivity.this);
                    conditionAdapter.setCategories(categoryItemsMap.get(selectedCategoryId));
                    conditionGrid.setAdapter(conditionAdapter);
                }
                else {
                    conditionAdapter.setCategories(categoryItemsMap.get(selectedCategoryId));
                    conditionAdapter.notifyDataSetChanged();
                }
            }
        });
        conditionGrid = (GridView) findViewById(R.id.gv_search_condition);
        conditionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Records the tapped condition's type under its group (limit) and shows its label in
            // that group's slot. Picking another item of the same group overwrites the same slot
            // instead of taking a new one.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedTipView.setText("条件: ");
                selectedTipView.setHint("");
                QueryParamVO param = (QueryParamVO) parent.getAdapter().getItem(position);
                if (param.getLimit() == -1) {
                    filterIdFirst = param.getType();
                }
                else if (param.getLimit() == 1) {
                    filterIdSecond = param.getType();
                }
                else if (param.getLimit() == 2) {
                    filterIdThird = param.getType();
                }
                // The first group picked gets slot 1. A new group gets slot 2 or 3 depending on
                // how many groups are already marked.
                if (selectedSlots.isEmpty()) {//标记已经选取的角标
                    selectedSlots.put(param.getLimit(), 1);
                }
                else {
                    if (!selectedSlots.containsKey(param.getLimit())) {
                        if (selectedSlots.size() == 1) {
                            selectedSlots.put(param.getLimit(), 2);
                        }
                        else if (selectedSlots.size() == 2) {
                            selectedSlots.put(param.getLimit(), 3);
                        }
                    }
                }
                // A group with no slot falls to 0 and changes no label.
                switch (selectedSlots.containsKey(param.getLimit()) ? selectedSlots.get(param.getLimit()) : 0) {
                    case 1:
                        selectedView1.setText(param.getLabel());
                        break;
                    case 2:
                        selectedView2.setText(param.getLabel());
                        break;
                    case 3:
                        selectedView3.setText(param.getLabel());
                        break;
                    default:
                        break;
                }
            }
        });
        //饲料Mall列表
        mallListView = (DragListView) findViewById(R.id.lv_drag_mall_list);
        // Only load-more is enabled on the list; onRefresh is left empty. The list stays hidden
        // until the first load succeeds.
        mallListView.setPullType(DragListView.ListViewPullType.LV_ONLY_LOAD_MORE);
        mallListView.setOnRefreshListener(this);
        mallListView.setOnItemClickListener(this);
        mallListView.setVisibility(View.GONE);
        networkErrorView = (TextView) findViewById(R.id.tv_network_error);
        networkErrorView.setOnClickListener(this);
        //加载一级分类标题
        categoryAdapter = new ParentCategoryAdapter(this);
        categoryAdapter.setItems(filterItems);
        // The grid uses as many columns as there are top categories when there are two or three.
        // Any other count keeps the layout's column setting.
        if (!CommonUtils.isListEmpty(filterItems)) {
            if (filterItems.size() == 2) {
                categoryGrid.setNumColumns(2);
            }
            else if (filterItems.size() == 3) {
                categoryGrid.setNumColumns(3);
            }
        }
        categoryAdapter.setSelectedIndex(0);
        categoryGrid.setAdapter(categoryAdapter);
    }

    /**
     * 加载饲料厂家列表
     */
    private void loadFactories() {
        // Cancels the pending delayed reload (message 1), so that it cannot replace the results of
        // this new query.
        handler.removeMessages(1);
        networkErrorView.setVisibility(View.GONE);
        mallListView.setVisibility(View.GONE);
        mallListView.setLoadMoreState(DragListView.LoadMoreState.LV_NORMAL);
        // Every new query starts from page 1, and the load-more footer is reset so that it can
        // fetch again.
        pageIndex = 1;//分页复位，加载第一页
        showLoading();
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean isSuccess = false;
                try {
                    // Without a query, the list comes from getFactoryList. A condition or keyword
                    // query goes through searchFactories for page 1 with 20 rows. The keyword form
                    // passes zeros for all three condition ids.
                    if (lastRecord == LastRecord.NONE) {//没有点过查询
                        feedFactories = feedService.getFactoryList(true);
                    }
                    else if (lastRecord == LastRecord.CATEGORY) {//根据条件查询
                        // Clearing the adapter makes refreshFeedList build and attach a new one
                        // for the fresh result set.
                        feedListAdapter = null;//如果重新查，feedListAdapter置空
                        feedFactories = feedService.searchFactories(null, filterIdSecond, filterIdThird, filterIdFirst,
                                20, pageIndex);
                    }
                    else if (lastRecord == LastRecord.KEYWORDS) {//根据关键字查询
                        feedListAdapter = null;
                        feedFactories = feedService.searchFactories(keyword, 0, 0, 0, 20,
                                pageIndex);
                    }
                    isSuccess = true;
                }
                catch (Exception e) {
                    // The exception's message is kept so that onPostExecute can show it. If there
                    // is none, the generic network error text is shown.
                    errorMessage = e.getMessage();
                    isSuccess = false;
                }
                return isSuccess;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                dismissLoadingDialog();
                if (result) {
                    if (!CommonUtils.isListEmpty(feedFactories)) {
                        // With pageIndex 1, a result of 12 rows is less than 20, so there is no
                        // further page and load-more is marked over.
                        if (feedFactories.size() < pageIndex * 20) {
                            mallListView.setLoadMoreState(DragListView.LoadMoreState.LV_OVER);
                        }
                    }
                    refreshFeedList();
                }
                else {
                    // Either way of failing reveals networkErrorView; tapping it reruns
                    // loadFactories.
                    if (!CommonUtils.isNullOrEmpty(errorMessage)) {
                        networkErrorView.setVisibility(View.VISIBLE);
                        showShortToast(errorMessage);
                        errorMessage = null;
                    }
                    else {
                        networkErrorView.setVisibility(View.VISIBLE);
                        showShortToast(getString(R.string.netconnecterror));
                    }
                }
            }
        }.execute();
    }

    /**
     * 刷新列表
     */
    private void refreshFeedList() {
        // An empty or null feedFactories shows the empty view and leaves the list as it was.
        // Otherwise the list is made visible and the new-count fetch is tried.
        emptyView.setVisibility(View.GONE);
        if (!CommonUtils.isListEmpty(feedFactories)) {
            loadTodayNewCount();
            mallListView.setVisibility(View.VISIBLE);
            // The adapter is reused when present and only rebound with the list. It is created and
            // attached when loadFactories has cleared it or on the first load.
            if (feedListAdapter != null) {
                feedListAdapter.setFeeds(feedFactories);
                feedListAdapter.notifyDataSetChanged();
            }
            else {
                feedListAdapter = new FeedMallAdapter(FeedMallActivity.this, mallListView);
                feedListAdapter.setFeeds(feedFactories);
                mallListView.setAdapter(feedListAdapter);
            }
        }
        else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置顶部tab高亮度显示
     * @param lastRecord
     */
    @SuppressWarnings("deprecation")
    public void updateTabHighlight(LastRecord lastRecord) {
        // Both tabs are first reset to white with normal text, then at most one is highlighted.
        // Passing NONE leaves both plain, which is how the code un-highlights after closing a
        // panel.
        searchTab.setBackgroundColor(getResources().getColor(R.color.color_white));
        filterTab.setBackgroundColor(getResources().getColor(R.color.color_white));
        searchTab.setTextColor(getResources().getColor(R.color.add_friend_font));
        filterTab.setTextColor(getResources().getColor(R.color.add_friend_font));
        if (lastRecord == LastRecord.CATEGORY) {
            filterTab.setBackgroundColor(getResources().getColor(R.color.mall_option_bg));
            filterTab.setTextColor(Color.WHITE);
        }
        else if (lastRecord == LastRecord.KEYWORDS) {
            searchTab.setBackgroundColor(getResources().getColor(R.color.mall_option_bg));
            searchTab.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        if (!CommonUtils.isNetworkConnected(this)) {
            mallListView.setLoadMoreState(DragListView.LoadMoreState.LV_NETWORK_DISABLE);
            showShortToast(getString(R.string.netconnecterror));
        }
        else {
            // pageIndex is raised before the request so the query asks for the next page. For
            // example, after page 1, this requests page 2. The catch block lowers it back, so a
            // retry asks for page 2 again.
            pageIndex = pageIndex + 1;
            // Cleared so that only rows fetched by this request can be appended.
            pageFactories = null;
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {
                    boolean isSuccess = false;
                    try {
                        // Unlike the first page, which comes from getFactoryList, later pages with
                        // no active query come from searchFactories with no keyword and zero
                        // condition ids.
                        if (lastRecord == LastRecord.NONE) {//没有点过查询
                            pageFactories = feedService.searchFactories(null, 0, 0, 0, 20,
                                    pageIndex);
                        }
                        else if (lastRecord == LastRecord.CATEGORY) {//根据条件查询
                            pageFactories = feedService.searchFactories(null, filterIdSecond, filterIdThird,
                                    filterIdFirst, 20, pageIndex);
                        }
                        else if (lastRecord == LastRecord.KEYWORDS) {//根据关键字查询
                            pageFactories = feedService.searchFactories(keyword, 0, 0, 0, 20,
                                    pageIndex);
                        }
                        isSuccess = true;
                    }
                    catch (Exception e) {
                        errorMessage = e.getMessage();
                        pageIndex--;
                        isSuccess = false;
                    }
                    return isSuccess;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    dismissLoadingDialog();
                    if (result) {
                        // An empty page means the end of the data. Otherwise the rows are appended
                        // to feedFactories, and refreshFeedList rebinds the same adapter to the
                        // grown list.
                        if (CommonUtils.isListEmpty(pageFactories)) {
                            mallListView.setLoadMoreState(DragListView.LoadMoreState.LV_OVER);
                        }
                        else {
                            feedFactories.addAll(pageFactories);
                            mallListView.setLoadMoreState(DragListView.LoadMoreState.LV_NORMAL);
                        }
                        refreshFeedList();
                    }
                    else {
                        // A failure with a message returns load-more to normal. Only the
                        // generic failure marks the footer as network-disabled.
                        if (!CommonUtils.isNullOrEmpty(errorMessage)) {
                            showShortToast(errorMessage);
                            errorMessage = null;
                            mallListView.setLoadMoreState(DragListView.LoadMoreState.LV_NORMAL);
                        }
                        else {
                            showShortToast(getString(R.string.netconnecterror));
                            mallListView.setLoadMoreState(DragListView.LoadMoreState.LV_NETWORK_DISABLE);
                        }
                    }
                }
            }.execute();
        }
    }

    /**
     * 读取历史记录
     */
    public void loadSearchHistory() {
        // History is read synchronously on each opening of the search panel. The list is shown
        // only when entries exist, so the clear-history footer is hidden when there is nothing to
        // clear.
        searchHistory = feedService.getSearchHistory(BonConstants.SearchConditionType.FEED.getType());
        historyList.setVisibility(View.GONE);
        if (!CommonUtils.isListEmpty(searchHistory)) {
            historyList.setVisibility(View.VISIBLE);
            if (historyAdapter == null) {
                historyAdapter = new HistoryAdapter(this);
                historyAdapter.setItems(searchHistory);
                historyList.setAdapter(historyAdapter);
            }
            else {
                historyAdapter.setItems(searchHistory);
                historyAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 更新条件文字
     */
    public void refreshConditionText() {
        // The display bar stays hidden unless the active query has something to show. A blank
        // keyword hides it even though a keyword query ran.
        displayLayout.setVisibility(View.GONE);
        if (lastRecord == LastRecord.KEYWORDS) {
            if (!CommonUtils.isNullOrEmpty(keyword.trim())) {
                displayLayout.setVisibility(View.VISIBLE);
                displayText.setText("条件：" + keyword);
            }
        }
        else if (lastRecord == LastRecord.CATEGORY) {
            // The text is built from the three slot labels rather than from the ids. " + " is
            // added before the second label only when the first has text, and before the third
            // only when the second has text.
            StringBuffer stringBuffer = new StringBuffer("条件：");
            if (!CommonUtils.isNullOrEmpty(selectedView1.getText().toString().trim())) {
                displayLayout.setVisibility(View.VISIBLE);
                stringBuffer.append(selectedView1.getText().toString());
            }
            if (!CommonUtils.isNullOrEmpty(selectedView2.getText().toString().trim())) {
                displayLayout.setVisibility(View.VISIBLE);
                if (!CommonUtils.isNullOrEmpty(selectedView1.getText().toString().trim())) {
                    stringBuffer.append(" + ");
                }
                stringBuffer.append(selectedView2.getText().toString());
            }
            if (!CommonUtils.isNullOrEmpty(selectedView3.getText().toString().trim())) {
                displayLayout.setVisibility(View.VISIBLE);
                if (!CommonUtils.isNullOrEmpty(selectedView2.getText().toString().trim())) {
                    stringBuffer.append(" + ");
                }
                stringBuffer.append(selectedView3.getText().toString());
            }
            displayText.setText(stringBuffer.toString());
        }
        else {
            displayLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_network_error://加载指定数据
                loadFactories();
                break;
            // While a panel is open, the back arrow only closes it; the activity finishes only
            // when no panel is open.
            case R.id.iv_back://退出活动
                if (menuState != MenuState.NONE) {
                    searchLayout.setVisibility(View.GONE);
                    filterLayout.setVisibility(View.GONE);
                    menuState = MenuState.NONE;
                    updateTabHighlight(LastRecord.NONE);
                    return;
                }
                finish();
                break;
            case R.id.iv_right:
                setMenuMaskVisible(true);
                break;
            case R.id.menuLayout:
                setMenuMaskVisible(false);
                break;
            case R.id.btn_back_main://返回到主页
                goToTabActivity();
                break;
            case R.id.btn_mall_search://关键字查询
                // Only a non-blank keyword is saved to history. A blank one still runs a keyword
                // query with an empty keyword.
                if (!CommonUtils.isNullOrEmpty(searchEdit.getText().toString().trim())) {
                    feedService.saveSearchKeyword(searchEdit.getText().toString(),
                            BonConstants.SearchConditionType.FEED.getType(), 4);
                }
                keyword = searchEdit.getText().toString().trim();
                lastRecord = LastRecord.KEYWORDS;
                searchLayout.setVisibility(View.GONE);
                menuState = MenuState.NONE;
                updateTabHighlight(LastRecord.NONE);
                refreshConditionText();
                loadFactories();//搜索条件刷新
                break;
            case R.id.tv_mall_search://打开关键字查询界面
                // The search tab toggles: from no panel or the filter panel it opens search,
                // clearing both the input and keyword, and from the open search panel it closes
                // everything.
                if (menuState == MenuState.NONE || menuState == MenuState.CATEGORYOPEN) {
                    menuState = MenuState.KEYWORDSOPEN;
                    updateTabHighlight(LastRecord.KEYWORDS);
                    searchEdit.setText("");//清空上次输入的内容
                    keyword = "";
                    searchLayout.setVisibility(View.VISIBLE);
                    loadSearchHistory();
                    filterLayout.setVisibility(View.GONE);
                }
                else {
                    menuState = MenuState.NONE;
                    filterLayout.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.GONE);
                    updateTabHighlight(LastRecord.NONE);
                    hideKeyboard();
                }
                break;
            // Resets the picks and their slot order but keeps lastRecord and the current list.
            // Results change only after the confirm button or the clear-category button.
            case R.id.tv_condition_clear://重置查询条件
                selectedTipView.setText("");
                selectedTipView.setHint("您选择的查询条件将显示在这里");
                selectedView1.setText("");
                selectedView2.setText("");
                selectedView3.setText("");
                filterIdFirst = filterIdSecond = filterIdThird = 0;
                selectedSlots.clear();
                break;
            case R.id.btn_condition_ok://确认查询
                // Confirming runs a condition query with whatever ids are set, all zeros included,
                // and closes the panel before reloading.
                lastRecord = LastRecord.CATEGORY;
                filterLayout.setVisibility(View.GONE);
                menuState = MenuState.NONE;
                updateTabHighlight(LastRecord.NONE);
                refreshConditionText();
                loadFactories();//搜索条件刷新
                break;
            case R.id.tv_mall_filter://打开选择条件界面
                // The filter panel never opens when no filter data was loaded. Opening it always
                // selects the first category and shows that category's conditions.
                if (!CommonUtils.isListEmpty(filterItems)) {
                    hideKeyboard();
                    if (menuState == MenuState.NONE || menuState == MenuState.KEYWORDSOPEN) {
                        updateTabHighlight(LastRecord.CATEGORY);
                        menuState = MenuState.CATEGORYOPEN;
                        selectedCategoryId = filterItems.get(0).getType();
                        //更新一级ListView
                        if (categoryAdapter != null) {
                            categoryAdapter.setItems(filterItems);
                            categoryAdapter.setSelectedIndex(0);
                            categoryAdapter.notifyDataSetChanged();
                        }
                        else {
                            categoryAdapter = new ParentCategoryAdapter(FeedMallActivity.this);
                            categoryAdapter.setItems(filterItems);
                            categoryAdapter.setSelectedIndex(0);
                            categoryGrid.setAdapter(categoryAdapter);
                        }
                        //更新可选条件
                        if (conditionAdapter == null) {
                            conditionAdapter = new ChildCategoryAdapter(FeedMallActivity.this);
                            conditionAdapter.setCategories(categoryItemsMap.get(filterItems.get(0).getType()));
                            conditionGrid.setAdapter(conditionAdapter);
                        }
                        else {
                            conditionAdapter.setCategories(categoryItemsMap.get(filterItems.get(0).getType()));
                            conditionAdapter.notifyDataSetChanged();
                        }
                        searchLayout.setVisibility(View.GONE);
                        filterLayout.setVisibility(View.VISIBLE);
                    }
                    else {
                        menuState = MenuState.NONE;
                        searchLayout.setVisibility(View.GONE);
                        filterLayout.setVisibility(View.GONE);
                        updateTabHighlight(LastRecord.NONE);
                    }
                }
                break;
            case R.id.tv_clear_category:
                // Clearing from the display bar drops any condition picks when the last query used
                // them. It always returns to the unfiltered list.
                if (lastRecord == LastRecord.CATEGORY) {
                    selectedView1.setText("");
                    selectedView2.setText("");
                    selectedView3.setText("");
                    filterIdThird = filterIdSecond = filterIdFirst = 0;
                    selectedSlots.clear();
                }
                lastRecord = LastRecord.NONE;
                refreshConditionText();
                loadFactories();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_mall_main);
        feedService = new FeedFactoryService(this);
        // The filter data is read as an array whose first element is the category list and second
        // is the map of child conditions. The casts rely on that order.
        Object[] filterDatas = feedService.getFilterData(BonConstants.SearchConditionType.FEED.getType());
        if (!CommonUtils.isArrayEmpty(filterDatas)) {
            filterItems = (List<QueryParamVO>) filterDatas[0];
            categoryItemsMap = (Map<Integer, List<QueryParamVO>>) filterDatas[1];
        }
        // Created before initViews and loadFactories, because loadFactories calls
        // handler.removeMessages.
        handler = new Handler() {

            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Delayed reload posted at the end of onCreate. It runs on the UI thread and
                    // replaces the list only when getFactoryList(false) returns rows, so an empty
                    // or failing reload keeps what is shown.
                    case 1:
                        try {
                            List<FeedFactoryVO> reloaded = feedService.getFactoryList(false);
                            if (!CommonUtils.isListEmpty(reloaded)) {
                                feedFactories = reloaded;
                                refreshFeedList();
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // This code is posted by showNewFactoryTip. Three seconds later it hides the
                    // tip bar, restores the 40dp translucent style, left-aligned text and clear
                    // button, and lets refreshConditionText show the active condition again.
                    case 352527620:
                        displayLayout.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(
                                FeedMallActivity.this, 40f));
                        displayLayout.setLayoutParams(params);
                        displayLayout.setBackgroundColor(Color.parseColor("#55000000"));
                        displayText.setGravity(Gravity.CENTER_VERTICAL);
                        clearCategoryView.setVisibility(View.VISIBLE);
                        refreshConditionText();
                        break;
                    default:
                        break;
                }
            }
        };
        initViews();
        loadFactories();
        handler.sendEmptyMessageDelayed(1, 1000);//1秒后再次加载列表
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position indexes feedFactories directly, and the factory's VIP flag picks
        // which detail screen receives its factoryId.
        FeedFactoryVO feed = feedFactories.get(position);
        if (feed.isVip()) {
            Intent intent_Factory_Details = new Intent(this, FeedFactoryVIPDetailActivity.class);
            intent_Factory_Details.putExtra("factoryId", feed.getFactoryId());
            startActivity(intent_Factory_Details);
        }
        else {
            Intent intent_Factory_Details = new Intent(this, FeedFactoryNomalDetailActivity.class);
            intent_Factory_Details.putExtra("factoryId", feed.getFactoryId());
            startActivity(intent_Factory_Details);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: //返回键
                // Mirrors the back arrow: an open panel is closed and the key is reported as not
                // handled. Otherwise the activity finishes.
                if (menuState != MenuState.NONE) {
                    searchLayout.setVisibility(View.GONE);
                    filterLayout.setVisibility(View.GONE);
                    menuState = MenuState.NONE;
                    updateTabHighlight(LastRecord.NONE);
                    return false;
                }
                finish();
                return super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are reported to the Baidu statistics SDK in step with the activity
        // lifecycle.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumed reach the activity and hide the overlay menu.
        setMenuMaskVisible(false);
        return super.onTouchEvent(event);
    }
}
