/*
 * Shows a paged list of breeding-boar factories and lets the user narrow it either by a typed
 * keyword or by up to three filter conditions picked from category grids. onCreate reads the
 * category list and the per-category condition map from BoarFactoryService, builds a Handler,
 * wires the views in initViews, starts loadFactories, and posts a delayed message that reloads the
 * default list once more. menuState records which panel (keyword search or filter) is open, and
 * lastRecord records which kind of search the list reflects; loadFactories and onLoadMore both
 * branch on lastRecord to pick the service call. Whenever a non-empty list is shown on page 1, the
 * tip bar shows the day's new-factory count for three seconds, then a handler message restores it
 * to the active condition.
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
import com.gallelio.slidingmenu.service.BoarFactoryService;
import com.gallelio.slidingmenu.ui.adapter.BoarMallAdapter;
import com.gallelio.slidingmenu.ui.adapter.ChildCategoryAdapter;
import com.gallelio.slidingmenu.ui.adapter.HistoryAdapter;
import com.gallelio.slidingmenu.ui.adapter.ParentCategoryAdapter;
import com.gallelio.slidingmenu.ui.component.DragListView;
import com.gallelio.slidingmenu.ui.vo.BoarFactoryVO;
import com.gallelio.slidingmenu.ui.vo.QueryParamVO;
import com.velrilin.main.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 种猪商城主界面
 */
public class BoarMallActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DragListView.OnRefreshListener {
    //选择展示的大类目
    private int selectedCategory;

    //GridView的适配器
    private ParentCategoryAdapter categoryAdapter;

    //条件类目的Adapter
    private ChildCategoryAdapter conditionAdapter;

    /**
     * Top-level categories, taken from element 0 of the service's filter data. It stays null when
     * that data is empty, which is why the filter tab and the grid column setup check it before
     * use.
     */
    private List<QueryParamVO> categoryItems;

    private GridView categoryGrid;

    /**
     * Condition lists per category, from element 1 of the filter data. Opening the filter panel
     * looks them up by categoryItems' getType(), and a category grid click looks them up by the
     * clicked item id.
     */
    private Map<Integer, List<QueryParamVO>> conditionMap;

    private TextView filterButton;

    //标题栏的查询条件
    private TextView tipText;

    //还原筛选条件
    private TextView clearConditionButton;

    //确定筛选条件
    private TextView conditionOkButton;

    /**
     * The tip bar switches between two looks: a 30 dp blue banner with the new-count text and the
     * clear button hidden, and a 40 dp translucent bar with the condition text and the clear
     * button shown.
     */
    private RelativeLayout tipLayout;

    private TextView clearTipView;

    private TextView selectedTipView;

    /**
     * The three slots echo the picked conditions in the order they were picked.
     * updateConditionText reads their text back to build the title-bar condition, so they also
     * serve as the record of the current selection.
     */
    private TextView selectedView1;

    private TextView selectedView2;

    private TextView selectedView3;

    private TextView keywordTab;

    private TextView titleView;

    /**
     * Keyword panel holding the edit box and the history list; it is visible only while menuState
     * is KEYWORDSOPEN.
     */
    private View searchPanel;

    /**
     * Created in onCreate before the first loadFactories, which calls removeMessages on it. It
     * serves message 0x15032501 (restore the tip bar) and 0x0001 (a delayed call to
     * loadBoarFactories(false)).
     */
    private Handler handler;

    private ImageView rightIcon;

    private ImageView backIcon;

    /**
     * The list only supports load-more. It is hidden while a new search runs, and showFactories
     * shows it again only when results exist.
     */
    private DragListView factoryList;

    private EditText searchEdit;

    private TextView searchButton;

    private ListView historyList;

    private GridView conditionGrid;

    private TextView emptyView;

    private HistoryAdapter historyAdapter;

    /**
     * Keywords currently shown in historyList. Its size is also the footer row's position, which
     * the history click handler uses to recognise the clear-history row.
     */
    private List<String> historyKeywords;

    /**
     * Which drop-down panel is open. Opening either tab hides the other panel, so at most one is
     * open, and back handling closes it before leaving the activity.
     */
    public enum MenuState{
        NONE, //没有弹出Mall的查询条件
        KEYWORDSOPEN, //弹出关键字搜索界面
        CATEGORYOPEN//弹出分类搜索界面
    }

    //每次点击搜索后操作的类型
    public enum LastRecord{
        NONE, //既没有关键字了搜索，也没有分类筛选
        KEYWORDS, //关键字搜索
        CATEGORY //分类查找
    }

    //关键字搜索
    private String keyword;

    //第一筛选条件
    private int selectedFirstId;

    //第二筛选条件
    private  int selectedSecondId;

    //第三筛选条件
    private  int selectedThirdId;

    //查询得到的种猪厂
    private List<BoarFactoryVO> factories;

    /**
     * Shown when a full load fails; clicking it just calls loadFactories again.
     */
    private TextView networkErrorView;

    private BoarFactoryService dataService;

    private BoarMallAdapter factoryAdapter;

    /**
     * Page of the list, counted from 1. loadFactories resets it to 1; onLoadMore increments it
     * before the request and decrements it on failure, so the same page is retried next time.
     */
    private int pageNum = 1;

    /**
     * Holds only the latest onLoadMore request's result. It is cleared before each request and
     * appended to factories when non-empty.
     */
    private List<BoarFactoryVO> pageResults;

    /**
     * 筛选条件在已选区域中的显示序号（1-3），按选择先后分配
     */
    private Map<Integer, Integer> conditionSelections = new HashMap<Integer, Integer>();

    private MenuState menuState = MenuState.NONE;

    // 记录上一次选择的分类
    private LastRecord lastRecord = LastRecord.NONE;

    /**
     * Pop-up menu toggled by the top-right icon. A tap on the menu itself, or any touch that
     * reaches onTouchEvent, hides it.
     */
    private View menuLayout;

    /**
     * Category filter panel, visible only while menuState is CATEGORYOPEN.
     */
    private View filterPanel;


    /**
     * Turns the tip bar into the blue banner and schedules message 0x15032501 three seconds later;
     * that message's handler returns the bar to 40 dp and the condition text. For count 5 the
     * banner reads 今日新增5家企业.
     */
    private void showTodayNewCount(int count) {
        tipLayout.setVisibility(View.VISIBLE);
        tipLayout.setLayoutParams(new
                RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, CommonUtils.dpToPx(this, 30)));
        tipLayout.setBackgroundColor(Color.parseColor("#63a2e8"));
        tipText.setText("今日新增" + count +"家企业");
        tipText.setGravity(Gravity.CENTER);
        clearTipView.setVisibility(View.GONE);
        handler.sendEmptyMessageDelayed(0x15032501, 3000);
    }

    /**
     * When menu is true and the menu is already shown, the else branch hides it, so a second tap
     * on the top-right icon closes the menu.
     */
    private void setMenuVisible(boolean menu) {
        //右上角的菜单点击之后显示
        if (menu && menuLayout != null && !menuLayout.isShown()) {
            menuLayout.setVisibility(View.VISIBLE);
        } else {
            menuLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Queries only when the list is on its first page, so pages appended by onLoadMore don't fetch
     * the count again. A failed count request leaves the tip bar untouched. searchCount is written
     * on the background thread and read in onPostExecute.
     */
    private void loadTodayCount() {
        if(pageNum == 1){
            new AsyncTask<Void, Void, Boolean>() {

                int searchCount = 0;
                @Override
                protected Boolean doInBackground(Void... voids) {
                    try {
                        searchCount = dataService.getSearchResultCount(BonConstants.SearchConditionType.BOAR);
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (result) {
                        showTodayNewCount(searchCount);
                    }
                }
            }.execute();
        }
    }

    /**
     * Looks up and wires every view. It must run after onCreate has read categoryItems, because it
     * sizes the category grid and fills categoryAdapter from that list.
     */
    private void initViews(){
        tipLayout = (RelativeLayout) findViewById(R.id.layout_display);
        tipText = (TextView) findViewById(R.id.tv_display_content);
        clearTipView = (TextView) findViewById(R.id.tv_clear_category);
        //查询筛选条件的清空
        clearTipView.setOnClickListener(this);

        emptyView = (TextView) findViewById(R.id.tv_list_empty);

        //标题布局
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("种猪Mall");
        backIcon = (ImageView) findViewById(R.id.iv_back);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(this);

        rightIcon = (ImageView) findViewById(R.id.iv_right);
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setBackgroundResource(R.drawable.btn_more);
        rightIcon.setOnClickListener(this);

        menuLayout = findViewById(R.id.menuLayout);
        menuLayout.setOnClickListener(this);

        LinearLayout backLayout = (LinearLayout) findViewById(R.id.btn_back_main);
        backLayout.setOnClickListener(this);

        //搜索tab
        keywordTab = (TextView) findViewById(R.id.tv_mall_search);
        keywordTab.setOnClickListener(this);

        filterButton = (TextView) findViewById(R.id.tv_mall_filter);
        filterButton.setOnClickListener(this);

        searchPanel = findViewById(R.id.layout_mall_search);
        // A touch that reaches the keyword panel itself closes the panel, clears both tab
        // highlights and hides the keyboard. Returning true keeps the touch from reaching the list
        // underneath.
        searchPanel.setOnTouchListener(new View.OnTouchListener() {
                                          @Override
                                          public boolean onTouch(View v, MotionEvent event) {
                                              searchPanel.setVisibility(View.GONE);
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

        // The footer row comes after the history items, so its position equals
        // historyKeywords.size(). For example, with 3 keywords, positions 0-2 are keywords and 3
        // is the clear row.
        TextView footView = new TextView(this);
        footView.setText("清空历史记录");
        footView.setTextSize(17);
        footView.setTextColor(getResources().getColor(R.color.mall_option_bg));
        footView.setGravity(Gravity.CENTER);
        footView.setPadding(0, 12, 0, 12);
        historyList.addFooterView(footView);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position == historyKeywords.size()){
                    //清空历史记录
                    dataService.deleteSearchHistory(BonConstants.SearchConditionType.BOAR.getType());
                    historyList.setVisibility(View.GONE);
                } else {
                    // Picking a history keyword runs the same steps as the search button, except
                    // that the keyword is not saved again.
                    keyword = historyKeywords.get(position).trim();
                    searchPanel.setVisibility(View.GONE);
                    menuState = MenuState.NONE;
                    lastRecord = LastRecord.KEYWORDS;
                    updateConditionText();
                    updateTabHighlight(LastRecord.NONE);
                    loadFactories();
                }
            }
        });

        filterPanel = findViewById(R.id.layout_filter);
        // Consumes every touch that reaches the filter panel's background so it doesn't fall
        // through to the list below. Unlike the keyword panel, this panel closes only through the
        // tabs, back, or the OK button.
        filterPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        selectedTipView = (TextView) findViewById(R.id.tv_selected_tip);
        selectedView1 = (TextView) findViewById(R.id.tv_selected1);
        selectedView2 = (TextView) findViewById(R.id.tv_selected2);
        selectedView3 = (TextView) findViewById(R.id.tv_selected3);

        //还原筛选条件
        clearConditionButton = (TextView) findViewById(R.id.tv_condition_clear);
        clearConditionButton.setOnClickListener(this);

        //确定筛选条件
        conditionOkButton = (TextView) findViewById(R.id.btn_condition_ok);
        conditionOkButton.setOnClickListener(this);

        categoryGrid = (GridView) findViewById(R.id.gv_mall_category);
        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked item's id becomes selectedCategory and is the key into conditionMap
                // for the condition grid; the parent grid marks the clicked position as selected.
                selectedCategory = (int)id;
                if(categoryAdapter != null){
                    categoryAdapter.setItems(categoryItems);
                    categoryAdapter.setSelectedIndex(position);
                    categoryAdapter.notifyDataSetChanged();
                } else {
                    categoryAdapter = new ParentCategoryAdapter(BoarMallActivity.this);
                    categoryAdapter.setItems(categoryItems);
                    categoryAdapter.setSelectedIndex(position);
                    categoryGrid.setAdapter(categoryAdapter);
                }

                // conditionAdapter can be null here because loadFactories discards it after each
                // search; in that case the condition grid gets a fresh adapter.
                if(conditionAdapter == null) {
                    conditionAdapter = new ChildCategoryAdapter(BoarMallActivity.this);
                    conditionAdapter.setCategories(conditionMap.get(selectedCategory));
                    conditionGrid.setAdapter(conditionAdapter);
                } else {
                    conditionAdapter.setCategories(conditionMap.get(selectedCategory));
                    conditionAdapter.notifyDataSetChanged();
                }
            }
        });

        conditionGrid = (GridView) findViewById(R.id.gv_search_condition);
        conditionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //先清空提示语
                selectedTipView.setText("条件: ");
                selectedTipView.setHint("");

                // vo.getLimit() decides which id field takes the picked type: -1 fills
                // selectedFirstId, 2 fills selectedSecondId and 1 fills selectedThirdId. Other
                // limit values set no id.
                QueryParamVO vo = (QueryParamVO) parent.getAdapter().getItem(position);
                if(vo.getLimit() == -1) {
                    selectedFirstId = vo.getType();
                } else if(vo.getLimit() == 2){
                    selectedSecondId = vo.getType();
                } else if(vo.getLimit() == 1){
                    selectedThirdId = vo.getType();
                }

                // Each distinct limit gets a display slot 1-3 in the order it is first picked, and
                // later picks with the same limit reuse that slot. Example: a limit-2 pick and
                // then a limit -1 pick give {2=1, -1=2}, and a second limit-2 pick overwrites
                // selectedView1.
                if(conditionSelections.isEmpty()) {
                    conditionSelections.put(vo.getLimit(), 1);
                } else if(! conditionSelections.containsKey(vo.getLimit())) {
                    if(conditionSelections.size() == 1) {
                        conditionSelections.put(vo.getLimit(), 2);
                    } else if(conditionSelections.size() == 2){
                        conditionSelections.put(vo.getLimit(), 3);
                    }
                }

                // A limit with no slot, such as a fourth distinct limit after three slots are
                // taken, maps to 0 and shows no label.
                int limit = conditionSelections.containsKey(vo.getLimit()) ? conditionSelections.get(vo.getLimit()) : 0;
                switch (limit) {
                    case 1:
                        selectedView1.setText(vo.getLabel());
                        break;
                    case 2:
                        selectedView2.setText(vo.getLabel());
                        break;
                    case 3:
                        selectedView3.setText(vo.getLabel());
                        break;
                    default:
                        break;
                }
            }
        });

        factoryList = (DragListView) findViewById(R.id.lv_drag_mall_list);
        // Pull-to-refresh is off, so this list drives only onLoadMore, and onRefresh stays empty.
        factoryList.setPullType(DragListView.ListViewPullType.LV_ONLY_LOAD_MORE);
        factoryList.setOnRefreshListener(this);
        factoryList.setOnItemClickListener(this);
        factoryList.setVisibility(View.GONE);

        networkErrorView = (TextView) findViewById(R.id.tv_network_error);
        networkErrorView.setOnClickListener(this);

        // The grid gets 2 or 3 columns when there are exactly that many categories; other counts
        // keep the layout's own column setting. The first category starts selected.
        categoryAdapter = new ParentCategoryAdapter(this);
        categoryAdapter.setItems(categoryItems);
        if(! CommonUtils.isListEmpty(categoryItems)) {
            if(categoryItems.size() == 2) {
                categoryGrid.setNumColumns(2);
            } else if(categoryItems.size() == 3){
                categoryGrid.setNumColumns(3);
            }
        }
        categoryAdapter.setSelectedIndex(0);
        categoryGrid.setAdapter(categoryAdapter);

    }

    /**
     * Starts a fresh first-page load for the current lastRecord. NONE calls
     * loadBoarFactories(true); CATEGORY passes the three selected ids in third, second, first
     * order; KEYWORDS passes the keyword with zero ids; the searches use page size 20. It first
     * cancels the pending 0x0001 message so that message can't later replace these results with
     * the default list.
     */
    private void loadFactories() {
        handler.removeMessages(0x0001);
        networkErrorView.setVisibility(View.GONE);
        factoryList.setVisibility(View.GONE);
        factoryList.setLoadMoreState(DragListView.LoadMoreState.LV_NORMAL);

        //默认显示种猪厂的第一页列表
        pageNum = 1;
        showLoading();
        new AsyncTask<Void, Void, Boolean>(){
            @Override
            protected Boolean doInBackground(Void... voids) {
                try{
                    if(lastRecord == LastRecord.NONE) {
                        factories = dataService.loadBoarFactories(true);
                    } else if(lastRecord == LastRecord.CATEGORY) {
                        // Dropping conditionAdapter makes the next filter-tab or category click
                        // build a new ChildCategoryAdapter instead of refreshing the old one.
                        conditionAdapter = null;
                        factories = dataService.searchFactories(null, selectedThirdId, selectedSecondId, selectedFirstId, 20, pageNum);
                    } else if(lastRecord == LastRecord.KEYWORDS) {
                        conditionAdapter = null;
                        factories = dataService.searchFactories(keyword, 0, 0, 0, 20, pageNum);
                    }
                    return true;
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                dismissLoadingDialog();
                if(result) {
                    // With page size 20, a first page shorter than 20 rows (say 13) is the whole
                    // result, so load-more is marked over at once; a full page leaves it open. An
                    // empty result skips this, and showFactories shows the empty view.
                    if(!CommonUtils.isListEmpty(factories) && factories.size() < pageNum * 20) {
                        factoryList.setLoadMoreState(DragListView.LoadMoreState.LV_OVER);
                    }
                    showFactories();
                } else if(!CommonUtils.isNullOrEmpty(errorMessage)) {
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
     * Points the list adapter at factories, creating the adapter on first use, or shows the empty
     * view. The count banner is requested on every non-empty display, and loadTodayCount limits it
     * to page 1.
     */
    private void showFactories() {
        emptyView.setVisibility(View.GONE);
        if(! CommonUtils.isListEmpty(factories)){
            //获取当天新增种猪厂数量
            loadTodayCount();
            factoryList.setVisibility(View.VISIBLE);
            if(factoryAdapter != null) {
                factoryAdapter.setItems(factories);
                factoryAdapter.notifyDataSetChanged();
            } else {
                factoryAdapter = new BoarMallAdapter(this, factoryList);
                factoryAdapter.setItems(factories);
                factoryList.setAdapter(factoryAdapter);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Resets both tabs to white first, so NONE leaves neither tab highlighted. Callers pass the
     * kind of panel being opened rather than lastRecord, so the highlight follows the open panel.
     */
    public void updateTabHighlight(LastRecord record) {
        // 点击Tab之后刷新界面焦点
        keywordTab.setBackgroundColor(getResources().getColor(R.color.color_white));
        filterButton.setBackgroundColor(getResources().getColor(R.color.color_white));
        keywordTab.setTextColor(getResources().getColor(R.color.add_friend_font));
        filterButton.setTextColor(getResources().getColor(R.color.add_friend_font));
        if (record == LastRecord.CATEGORY) {
            // 刷新分类查询条件tab
            filterButton.setBackgroundColor(getResources().getColor(R.color.mall_option_bg));
            filterButton.setTextColor(Color.WHITE);
        } else if (record == LastRecord.KEYWORDS) {
            // 刷新关键字搜索tab
            keywordTab.setBackgroundColor(getResources().getColor(R.color.mall_option_bg));
            keywordTab.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void onRefresh() {
        // 列表只支持加载更多
    }

    /**
     * Without a network connection it only marks the footer and leaves pageNum alone. Otherwise it
     * requests the next page with the first page's criteria, except that NONE uses searchFactories
     * with no keyword and zero ids instead of loadBoarFactories.
     */
    @Override
    public void onLoadMore() {
        if (!CommonUtils.isNetworkConnected(this)) {
            factoryList.setLoadMoreState(DragListView.LoadMoreState.LV_NETWORK_DISABLE);
            showShortToast(getString(R.string.netconnecterror));
            return;
        }
        pageNum++;
        pageResults = null;
        new AsyncTask<Void, Void ,Boolean>(){

            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    if(lastRecord == LastRecord.NONE) {
                        pageResults = dataService.searchFactories(null, 0, 0, 0, 20, pageNum);
                    } else if(lastRecord == LastRecord.CATEGORY) {
                        pageResults = dataService.searchFactories(null, selectedThirdId, selectedSecondId, selectedFirstId, 20, pageNum);
                    } else if(lastRecord == LastRecord.KEYWORDS) {
                        pageResults = dataService.searchFactories(keyword, 0, 0, 0, 20, pageNum);
                    }
                    return true;
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                    pageNum--;
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                dismissLoadingDialog();
                if(result){
                    // Only an empty page ends loading; a short non-empty page is appended and the
                    // footer stays normal. Example: 20 rows on page 1 and 7 on page 2 leave
                    // loading open, and the empty page 3 then sets LV_OVER.
                    if(CommonUtils.isListEmpty(pageResults)) {
                        factoryList.setLoadMoreState(DragListView.LoadMoreState.LV_OVER);
                    } else {
                        // The page is appended to factories in place, and showFactories hands that
                        // same list back to the adapter.
                        factories.addAll(pageResults);
                        factoryList.setLoadMoreState(DragListView.LoadMoreState.LV_NORMAL);
                    }
                    showFactories();
                } else if(!CommonUtils.isNullOrEmpty(errorMessage)) {
                    showShortToast(errorMessage);
                    errorMessage = null;
                    factoryList.setLoadMoreState(DragListView.LoadMoreState.LV_NORMAL);
                }else{
                    showShortToast(getString(R.string.netconnecterror));
                    factoryList.setLoadMoreState(DragListView.LoadMoreState.LV_NETWORK_DISABLE);
                }
            }
        }.execute();
    }

    /**
     * Reads the saved keywords synchronously and shows the history list only if there are any. The
     * list is hidden first, so an empty history leaves it hidden.
     */
    public void loadSearchHistory() {
        historyKeywords = dataService.getSearchHistory(BonConstants.SearchConditionType.BOAR.getType());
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
     * 点击确定筛选条件之后展示
     */
    public void updateConditionText() {
        // The bar stays hidden unless there is text to show, and a blank keyword keeps it hidden.
        // For CATEGORY the non-blank slot labels are joined with " + ", so labels A, B and C give
        // 条件：A + B + C.
        tipLayout.setVisibility(View.GONE);
        if(lastRecord == LastRecord.KEYWORDS) {
            if(! CommonUtils.isNullOrEmpty(keyword.trim())) {
                tipLayout.setVisibility(View.VISIBLE);
                tipText.setText("条件：" + keyword);
            }
        } else if(lastRecord == LastRecord.CATEGORY) {
            StringBuffer text = new StringBuffer("条件：");
            if (!CommonUtils.isNullOrEmpty(selectedView1.getText().toString().trim())) {
                tipLayout.setVisibility(View.VISIBLE);
                text.append(selectedView1.getText().toString());
            }

            if (!CommonUtils.isNullOrEmpty(selectedView2.getText().toString().trim())) {
                tipLayout.setVisibility(View.VISIBLE);
                if (!CommonUtils.isNullOrEmpty(selectedView1.getText().toString().trim())) {
                    text.append(" + ");
                }
                text.append(selectedView2.getText().toString());
            }
            if (!CommonUtils.isNullOrEmpty(selectedView3.getText().toString().trim())) {
                tipLayout.setVisibility(View.VISIBLE);
                if (!CommonUtils.isNullOrEmpty(selectedView2.getText().toString().trim())) {
                    text.append(" + ");
                }
                text.append(selectedView3.getText().toString());
            }
            tipText.setText(text.toString());
        } else {
            tipLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The back icon first closes an open panel and finishes the activity only when none is
            // open, matching the hardware back key in onKeyDown.
            case R.id.iv_back:
                if(menuState != MenuState.NONE) {
                    searchPanel.setVisibility(View.GONE);
                    filterPanel.setVisibility(View.GONE);
                    menuState = MenuState.NONE;
                    updateTabHighlight(LastRecord.NONE);
                } else {
                    finish();
                }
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
            // lastRecord is set to CATEGORY before updateConditionText and loadFactories because
            // both branch on it. The ids and slot labels were already filled in by the condition
            // grid clicks.
            case R.id.btn_condition_ok:
                //更新标志位
                lastRecord = LastRecord.CATEGORY;
                filterPanel.setVisibility(View.GONE);
                menuState = MenuState.NONE;
                updateTabHighlight(LastRecord.NONE);
                updateConditionText();
                loadFactories();
                break;
            // Resets only the pending selection inside the filter panel; lastRecord and the
            // current list stay unchanged until OK is pressed.
            case R.id.tv_condition_clear:
                selectedTipView.setText("");
                selectedTipView.setHint("您选择的查询条件将显示在这里");
                selectedView1.setText("");
                selectedView2.setText("");
                selectedView3.setText("");
                selectedFirstId = 0;
                selectedSecondId = 0;
                selectedThirdId = 0;
                conditionSelections.clear();
                break;
            // Drops the category selection only when the list came from a category search. In
            // every case it then hides the bar and reloads the default list, because lastRecord
            // becomes NONE.
            case R.id.tv_clear_category:
                if(lastRecord == LastRecord.CATEGORY) {
                    selectedView1.setText("");
                    selectedView2.setText("");
                    selectedView3.setText("");
                    selectedFirstId = 0;
                    selectedSecondId = 0;
                    selectedThirdId = 0;
                    conditionSelections.clear();
                }
                lastRecord = LastRecord.NONE;
                updateConditionText();
                loadFactories();
                break;
            // Toggles the filter panel and does nothing when no categories were loaded. Opening it
            // resets selectedCategory, the parent grid selection and the condition grid to the
            // first category, while conditions already picked stay in their slots.
            case R.id.tv_mall_filter:
                if(!CommonUtils.isListEmpty(categoryItems)) {
                    hideKeyboard();
                    if(menuState == MenuState.NONE ||menuState == MenuState.KEYWORDSOPEN) {
                        menuState = MenuState.CATEGORYOPEN;
                        updateTabHighlight(LastRecord.CATEGORY);
                        selectedCategory = categoryItems.get(0).getType();

                        if (categoryAdapter != null) {
                            categoryAdapter.setItems(categoryItems);
                            categoryAdapter.setSelectedIndex(0);
                            categoryAdapter.notifyDataSetChanged();
                        } else {
                            categoryAdapter = new ParentCategoryAdapter(BoarMallActivity.this);
                            categoryAdapter.setItems(categoryItems);
                            categoryAdapter.setSelectedIndex(0);
                            categoryGrid.setAdapter(categoryAdapter);
                        }

                        if(conditionAdapter == null) {
                            conditionAdapter = new ChildCategoryAdapter(BoarMallActivity.this);
                            conditionAdapter.setCategories(conditionMap.get(categoryItems.get(0).getType()));
                            conditionGrid.setAdapter(conditionAdapter);
                        } else {
                            conditionAdapter.setCategories(conditionMap.get(categoryItems.get(0).getType()));
                            conditionAdapter.notifyDataSetChanged();
                        }
                        searchPanel.setVisibility(View.GONE);
                        filterPanel.setVisibility(View.VISIBLE);
                    } else {
                        menuState = MenuState.NONE;
                        searchPanel.setVisibility(View.GONE);
                        filterPanel.setVisibility(View.GONE);
                        updateTabHighlight(LastRecord.NONE);
                    }
                }
                break;
            // Toggles the keyword panel; opening it clears the edit box and keyword and reloads
            // the history list.
            case R.id.tv_mall_search:
                if(menuState ==  MenuState.NONE || menuState == MenuState.CATEGORYOPEN) {
                    menuState = MenuState.KEYWORDSOPEN;
                    updateTabHighlight(LastRecord.KEYWORDS);
                    searchPanel.setVisibility(View.VISIBLE);
                    searchEdit.setText("");
                    loadSearchHistory();
                    keyword = "";
                    filterPanel.setVisibility(View.GONE);
                } else {
                    menuState = MenuState.NONE;
                    searchPanel.setVisibility(View.GONE);
                    filterPanel.setVisibility(View.GONE);
                    updateTabHighlight(LastRecord.NONE);
                    hideKeyboard();
                }
                break;
            case R.id.btn_mall_search:
                // Only a non-blank entry is saved to history, and it is saved untrimmed. The
                // search uses the trimmed text, so an empty box still runs a KEYWORDS search with
                // an empty keyword and leaves the tip bar hidden.
                if(!CommonUtils.isNullOrEmpty(searchEdit.getText().toString().trim())) {
                    dataService.saveSearchKeyword(searchEdit.getText().toString(), BonConstants.SearchConditionType.BOAR.getType(), 4);
                }
                keyword = searchEdit.getText().toString().trim();
                lastRecord = LastRecord.KEYWORDS;
                searchPanel.setVisibility(View.GONE);
                menuState = MenuState.NONE;
                updateTabHighlight(LastRecord.NONE);
                updateConditionText();
                loadFactories();
                break;
            case R.id.tv_network_error:
                loadFactories();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.boar_mall_main);
        dataService = new BoarFactoryService(this);
        // Element 0 is the category list and element 1 the condition map. If the array is empty,
        // both fields stay null.
        Object[] filterData = dataService.getFilterData(BonConstants.SearchConditionType.BOAR.getType());
        if(!CommonUtils.isArrayEmpty(filterData)) {
            categoryItems = (List<QueryParamVO>) filterData[0];
            conditionMap = (Map<Integer, List<QueryParamVO>>)filterData[1];
        }

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // This undoes showTodayNewCount. The bar returns to 40 dp with a translucent
                    // background and the clear button visible, and it shows the active
                    // condition again.
                    case 0x15032501:
                        tipLayout.setVisibility(View.GONE);
                        tipLayout.setLayoutParams(new
                                RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, CommonUtils.dpToPx(BoarMallActivity.this, 40)));
                        tipLayout.setBackgroundColor(Color.parseColor("#55000000"));
                        tipText.setGravity(Gravity.CENTER_VERTICAL);
                        //查询筛选条件的清空
                        clearTipView.setVisibility(View.VISIBLE);
                        updateConditionText();
                        break;
                    // Posted once, a second after onCreate, unless a later loadFactories removed
                    // it. A non-empty result from loadBoarFactories(false) replaces factories and
                    // is shown; an empty result or an exception keeps the current list. It runs on
                    // the thread that created the handler.
                    case 0x0001:
                        try {
                            List<BoarFactoryVO> loaded = dataService.loadBoarFactories(false);
                            if(!CommonUtils.isListEmpty(loaded)) {
                                factories = loaded;
                                showFactories();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:break;
                }
            }
        };

        // initViews follows the handler creation and the filter data read, and loadFactories
        // follows initViews because it uses the list and error views. The 0x0001 message is posted
        // after loadFactories, so that call's removeMessages doesn't cancel it.
        initViews();
        loadFactories();

        handler.sendEmptyMessageDelayed(0x0001, 1000);
    }

    /**
     * Positions outside factories are ignored. VIP factories open the VIP detail screen and the
     * others open the normal one, each receiving factoryId.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(CommonUtils.isListEmpty(factories) || position >= factories.size()) {
            return;
        }
        BoarFactoryVO factory = factories.get(position);
        if(factory.isVip()) {
            Intent intent = new Intent(this, BoarFactoryVIPDetailActivity.class);
            intent.putExtra("factoryId", factory.getFactoryId());
            this.startActivity(intent);
        } else {
            Intent intent = new Intent(this, BoarFactoryNomalDetailActivity.class);
            intent.putExtra("factoryId", factory.getFactoryId());
            this.startActivity(intent);
        }
    }

    /**
     * With a panel open, back only closes it and returns false. Otherwise back finishes the
     * activity and falls through into default, so super.onKeyDown still sees the key; other keys
     * go straight to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean back = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (menuState != MenuState.NONE) {
                    searchPanel.setVisibility(View.GONE);
                    filterPanel.setVisibility(View.GONE);
                    menuState = MenuState.NONE;
                    updateTabHighlight(LastRecord.NONE);
                    break;
                }
                finish();
                // 继续交给父类处理返回键
            default:
                back = super.onKeyDown(keyCode, event);
        }
        return back;
    }

    /**
     * StatService.onPause here and StatService.onResume below are paired so the statistics library
     * can record this page's visits.
     */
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

    /**
     * Touches that no view consumed close the top-right menu before normal handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        setMenuVisible(false);
        return super.onTouchEvent(event);
    }
}
