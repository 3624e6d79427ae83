/*
 * Shows a paged list of device suppliers that can be narrowed either by a keyword or by up to
 * three category conditions, and opens a VIP or normal detail screen when an entry is tapped.
 * onCreate reads the filter data from DevicesService, builds the views, starts a first load
 * through reloadDevices and posts a delayed LOAD_DATA message. Each search or filter action sets
 * lastRecord together with keyword or the three condition ids, then calls updateFilterLabel and
 * reloadDevices. onLoadMore reads the same fields to fetch further pages of 20. menuState records
 * which panel is open, and the back button and back key close that panel before they finish the
 * activity.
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
import com.gallelio.slidingmenu.common.BonConstants.SearchConditionType;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.DevicesService;
import com.gallelio.slidingmenu.ui.adapter.ChildCategoryAdapter;
import com.gallelio.slidingmenu.ui.adapter.HistoryAdapter;
import com.gallelio.slidingmenu.ui.adapter.ParentCategoryAdapter;
import com.gallelio.slidingmenu.ui.adapter.DevicesMallAdapter;
import com.gallelio.slidingmenu.ui.component.DragListView;
import com.gallelio.slidingmenu.ui.vo.DevicesFactoryVO;
import com.gallelio.slidingmenu.ui.vo.QueryParamVO;
import com.velrilin.main.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the header, tab and panel buttons, as the item listener for the
 * supplier list, and as the refresh listener of the DragListView. Most UI state lives in fields
 * shared between the click handlers, the handler and the AsyncTask callbacks.
 */
public class DevicesMallActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
    DragListView.OnRefreshListener
{

    /**当前页*/
    private int pageNumber = 1;
    
    /**选中的筛选项*/
    private Map<Integer, Integer> selectedFilters = new HashMap<Integer, Integer>();

    /**搜索类型  CATEGORYOPEN:筛选打开,  KEYWORDSOPEN:搜索框打开  */
    public enum MenuState
    {
        /**
         * NONE means neither panel is open, KEYWORDSOPEN means the search panel is showing, and
         * CATEGORYOPEN means the filter panel is showing. Tapping the tab of the panel that is
         * already open sets the state back to NONE.
         */
        NONE,KEYWORDSOPEN,CATEGORYOPEN
    }

    /**查询条件 KEYWORDS:关键字查询  CATEGORY:条件查询  NONE:无*/
    public enum LastRecord
    {
        /**
         * Chooses which query reloadDevices and onLoadMore send. updateTabHighlight also takes it
         * to pick the tab to colour, where NONE leaves both tabs plain.
         */
        NONE,KEYWORDS,CATEGORY
    }

    /**菜单类型*/
    private MenuState menuState = MenuState.NONE;

    /**最后一次查询项*/
    private LastRecord lastRecord = LastRecord.NONE;

    /****************************标题头****************************/
    /**按钮：展开菜单*/
    private ImageView rightButton;

    /**按钮：返回*/
    private ImageView backButton;

    /**标题*/
    private TextView titleView;

    /**按钮：展开更多菜单提示框 主页*/
    private LinearLayout backMainLayout;

    /**遮罩层*/
    private View menuOverlay;
    
    /**set menu overlay visible*/
    private void setMenuOverlayVisible(boolean visible)
    {
        // Shows the overlay only when showing is asked for, the overlay exists and it is not
        // already on screen. Every other case hides it, so a second tap on the right button while
        // the overlay shows closes it again.
        if(visible&&null!=menuOverlay&&!menuOverlay.isShown())
        {
            menuOverlay.setVisibility(View.VISIBLE);
        }
        else
        {
            // Also reached from the overlay's own click and from onTouchEvent, both of which pass
            // false to dismiss the menu.
            menuOverlay.setVisibility(View.GONE);
        }
    }
    /****************************标题头****************************/
    
    /****************************顶部菜单****************************/
    /**按钮：搜索*/
    private TextView searchButton;

    /**按钮：筛选*/
    private TextView filterButton;
    /****************************顶部菜单****************************/

    /****************************显示框****************************/
    /**清除分类按钮*/
    private TextView clearCategoryView;

    /**显示条件面板*/
    private RelativeLayout displayLayout;

    /**显示条件*/
    private TextView displayText;

    /**显示提示文字*/
    private TextView emptyView;

    /**延迟加载供应商数据的消息*/
    private static final int LOAD_DATA = 1;

    /**恢复显示框样式的消息*/
    private static final int CLEAR_CATEGORY = 352527619;

    /**
     * Created in onCreate on the main thread, so both message types run on the main looper.
     * reloadDevices removes any pending LOAD_DATA so that the delayed load cannot overwrite a
     * newer query's result.
     */
    private Handler handler;
    /****************************显示框****************************/

    /****************************搜索框****************************/
    /**搜索面板*/
    private View searchPanel;

    /**搜索按钮*/
    private TextView searchSubmitButton;

    /**搜索输入框*/
    private EditText searchInput;

    /**搜索历史*/
    private ListView historyList;
    /****************************搜索框****************************/

    /****************************条件框****************************/
    /**筛选面板*/
    private View filterPanel;

    /**已筛选条件,共三个*/
    private TextView selectedText1, selectedText2, selectedText3;

    /**已筛选条件文字*/
    private TextView selectedTipView;

    /**清除筛选条件按钮*/
    private TextView conditionClearButton;

    /**按钮：筛选条件确认*/
    private TextView conditionOkButton;

    /**父商品类别选择GridView*/
    private GridView categoryGrid;

    /**子商品类别选择GridView*/
    private GridView conditionGrid;
    /****************************条件框****************************/

    /***********************service和adapter******************************/
    /**服务*/
    private DevicesService mallService;

    /**供应商适配器*/
    private DevicesMallAdapter devicesAdapter;

    /**父品类适配器*/
    private ParentCategoryAdapter categoryAdapter;

    /**子品类适配器*/
    private ChildCategoryAdapter conditionAdapter;

    /**搜索历史记录适配器*/
    private HistoryAdapter searchHistoryAdapter;

    /***********************service和adapter******************************/

    /***********************分页相关******************************/
    /**商城供应商列表*/
    private DragListView mallList;
    
    /**列表中显示的供应商*/
    private List<DevicesFactoryVO> devices;
    
    /**商品类别选中*/
    private int selectedCategory;
    
    /**商品父类条件*/
    private int categoryId;

    /**	二级条件编号*/
    private int secondConditionId;

    /**三级条件编号*/
    private int thirdConditionId;

    /**搜索框内容*/
    private String keyword;

    /**父分类*/
    private List<QueryParamVO> categories;

    /**子分类*/
    private Map<Integer, List<QueryParamVO>> subCategories;

    /**搜索历史*/
    private List<String> searchHistory;

    /**加载更多时取得的供应商*/
    private List<DevicesFactoryVO> newFactories;

    /**网络错误提示，点击重新加载*/
    private TextView networkErrorView;
    /***********************分页相关******************************/

    /**用于获取今日新增企业信息,显示3秒*/
    private void showTodayCount(int count)
    {
        // Turns the condition bar into a 30dp blue banner. CLEAR_CATEGORY restores the 40dp
        // condition style after 3 seconds.
        displayLayout.setVisibility(View.VISIBLE);
        displayLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(this, 30.0F)));
        displayLayout.setBackgroundColor(Color.parseColor("#63a2e8"));
        // Writes the count into the banner text, for example a count of 5 is placed between the
        // two literal parts.
        displayText.setText("今日新增"+count+"家企业");
        displayText.setGravity(Gravity.CENTER);
        clearCategoryView.setVisibility(View.GONE);
        // Each call queues its own restore. Two banners within 3 seconds queue two restores, and
        // running the restore twice gives the same result as running it once.
        handler.sendEmptyMessageDelayed(CLEAR_CATEGORY, 3000L);
    }

    /**获取今日新增企业数量*/
    private void loadTodayCount()
    {
        // Only the first page shows the banner. Load-more also ends in showDevices, but pageNumber
        // is at least 2 by then, so appended pages do not bring the banner back.
        if (pageNumber != 1)
        {
            return;
        }

        // The count is fetched off the main thread. onPostExecute runs on the main thread, where
        // the views may be changed.
        new AsyncTask<Void, Void, Boolean>()
        {
            // Carries the count from doInBackground to onPostExecute within this one task
            // instance.
            int count = 0;

            @Override
            protected Boolean doInBackground(Void... params)
            {
                try
                {
                    count = mallService.getSearchResultCount(SearchConditionType.DEVICES);
                    
                    return true;
                }
                catch (Exception e)
                {

                    // Any failure is swallowed, and the banner is then simply not shown.
                    return false;
                }
            }

            protected void onPostExecute(Boolean result)
            {
                // Shows the banner only when the count request did not throw.
                if (result)
                {
                    showTodayCount(count);
                }
            };
        }.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.devices_mall_main);
        
        // The service has to exist before getFilterData below and before reloadDevices, because
        // both use it.
        mallService = new DevicesService(this);

        //初始化
        Object[] object = mallService.getFilterData(SearchConditionType.DEVICES.getType());
        // object[0] holds the parent categories and object[1] maps a parent's type to its child
        // conditions. When nothing comes back, both fields stay null, and the filter tab then does
        // nothing because it checks categories first.
        if (!CommonUtils.isArrayEmpty(object))
        {
            categories = (List<QueryParamVO>)object[0];
            subCategories = (Map<Integer, List<QueryParamVO>>)object[1];
        }

        // The no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread, so handleMessage may touch views.
        handler = new Handler()
        {

            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    // Puts back the condition-bar style that updateFilterLabel expects: 40dp high,
                    // translucent, vertically centred, clear button visible. It then redraws the
                    // condition bar, which stays hidden when no condition is active.
                    case CLEAR_CATEGORY:
                        displayLayout.setVisibility(View.GONE);
                        displayLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(
                            DevicesMallActivity.this, 40.0F)));
                        displayLayout.setBackgroundColor(Color.parseColor("#55000000"));
                        displayText.setGravity(Gravity.CENTER_VERTICAL);
                        clearCategoryView.setVisibility(View.VISIBLE);
                        // Runs last so that the bar it may show already has the restored condition
                        // style.
                        updateFilterLabel();
                        break;
                    case LOAD_DATA:
                        try
                        {
                            // Runs synchronously inside handleMessage on the main thread, passing
                            // false where reloadDevices passes true. A non-empty result replaces
                            // devices and redraws. An empty result or an exception leaves the
                            // current list as it is.
                            List<DevicesFactoryVO> loaded = mallService.loadFactories(false);
                            if (!CommonUtils.isListEmpty(loaded))
                            {
                                devices = loaded;
                                showDevices();
                            }
                        }
                        catch (Exception e)
                        {
                            // Errors here are only logged, and no retry view or toast appears.
                            e.printStackTrace();
                        }
                        break;

                    default:
                        break;
                }
            }
        };

        // Must run before reloadDevices, which uses networkErrorView and mallList right away.
        initViews();

        // The handler was created above, as reloadDevices calls handler.removeMessages first.
        reloadDevices();

        // Posted after reloadDevices, so the removeMessages inside that first call cannot cancel
        // it. A later reloadDevices within the next second does cancel it.
        handler.sendEmptyMessageDelayed(LOAD_DATA, 1000L);
    }

    private void initViews()
    {
        displayLayout = (RelativeLayout)findViewById(R.id.layout_display);
        displayText = (TextView)findViewById(R.id.tv_display_content);
        clearCategoryView = (TextView)findViewById(R.id.tv_clear_category);
        clearCategoryView.setOnClickListener(this);
        emptyView = (TextView)findViewById(R.id.tv_list_empty);

        //标题头
        titleView = (TextView)findViewById(R.id.tv_title);
        titleView.setText("设备Mall");
        backButton = (ImageView)findViewById(R.id.iv_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        rightButton = (ImageView)findViewById(R.id.iv_right);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setBackgroundResource(R.drawable.btn_more);
        rightButton.setOnClickListener(this);
        menuOverlay = findViewById(R.id.menuLayout);
        // A click on the overlay goes to onClick, which hides the overlay.
        menuOverlay.setOnClickListener(this);
        backMainLayout = (LinearLayout)findViewById(R.id.btn_back_main);
        backMainLayout.setOnClickListener(this);

        //顶部搜索条件
        searchButton = (TextView)findViewById(R.id.tv_mall_search);
        searchButton.setOnClickListener(this);
        filterButton = (TextView)findViewById(R.id.tv_mall_filter);
        filterButton.setOnClickListener(this);

        //搜索面板
        searchPanel = findViewById(R.id.layout_mall_search);
        // Closes the search panel on any touch that reaches the panel itself rather than one of
        // its children. It resets the menu state and tab colours, and returns true so the list
        // underneath never receives the touch.
        searchPanel.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                searchPanel.setVisibility(View.GONE);
                menuState = MenuState.NONE;
                updateTabHighlight(LastRecord.NONE);
                hideKeyboard();
                return true;
            }
        });

        searchInput = (EditText)findViewById(R.id.et_mall_search);
        searchSubmitButton = (TextView)findViewById(R.id.btn_mall_search);
        searchSubmitButton.setOnClickListener(this);

        //搜索框历史
        historyList = (ListView)findViewById(R.id.lv_history_item);
        historyList.setVisibility(View.GONE);
        // The footer is added before any adapter is set and no header is added, so it sits at
        // position searchHistory.size() in the list.
        TextView tv = new TextView(this);
        tv.setText("清空历史记录");
        tv.setTextColor(getResources().getColor(R.color.mall_option_bg));
        tv.setTextSize(17);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 12, 0, 12);
        historyList.addFooterView(tv);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The footer is the clear-history row, for example three entries occupy positions
                // 0 to 2 and the footer is 3. Clearing deletes the stored history and hides the
                // list. searchHistory in memory is replaced the next time loadSearchHistory runs.
                if (position == searchHistory.size())
                {
                    mallService.deleteSearchHistory(SearchConditionType.DEVICES.getType());
                    historyList.setVisibility(View.GONE);
                }
                else
                {
                    // Picking an entry runs a keyword search like the submit button does, but it
                    // does not save the keyword again and does not copy it into the input box.
                    keyword = searchHistory.get(position).trim();
                    searchPanel.setVisibility(View.GONE);
                    menuState = MenuState.NONE;
                    lastRecord = LastRecord.KEYWORDS;

                    updateFilterLabel();
                    updateTabHighlight(LastRecord.NONE);
                    reloadDevices();
                }
            }
        });
        //筛选面板
        filterPanel = findViewById(R.id.layout_filter);
        // Consumes every touch so that taps do not fall through to the list below. Unlike the
        // search panel, touching it does not close it.
        filterPanel.setOnTouchListener(new View.OnTouchListener()
        {

            public boolean onTouch(View v, MotionEvent event)
            {

                return true;
            }
        });

        //筛选面板提示
        selectedTipView = (TextView)findViewById(R.id.tv_selected_tip);
        selectedText1 = (TextView)findViewById(R.id.tv_selected1);
        selectedText2 = (TextView)findViewById(R.id.tv_selected2);
        selectedText3 = (TextView)findViewById(R.id.tv_selected3);
        conditionClearButton = (TextView)findViewById(R.id.tv_condition_clear);
        conditionClearButton.setOnClickListener(this);
        conditionOkButton = (TextView)findViewById(R.id.btn_condition_ok);
        conditionOkButton.setOnClickListener(this);

        categoryGrid = (GridView)findViewById(R.id.gv_mall_category);
        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Uses the adapter's item id as the key into subCategories, so the parent
                // adapter's ids must equal the map's keys.
                selectedCategory = (int)id;
                if (categoryAdapter != null)
                {
                    // Moves the highlight to the tapped parent, while the condition labels and ids
                    // chosen earlier are kept.
                    categoryAdapter.setItems(categories);
                    categoryAdapter.setSelectedIndex(position);
                    categoryAdapter.notifyDataSetChanged();
                }
                else
                {
                    categoryAdapter = new ParentCategoryAdapter(DevicesMallActivity.this);
                    categoryAdapter.setItems(categories);
                    categoryAdapter.setSelectedIndex(position);
                    categoryGrid.setAdapter(categoryAdapter);
                }

                if (conditionAdapter == null)
                {
                    conditionAdapter = new ChildCategoryAdapter(DevicesMallActivity.this);
                    // The child grid lists the tapped parent's conditions. A parent without an
                    // entry in the map hands null to the adapter.
                    conditionAdapter.setCategories(subCategories.get(selectedCategory));
                    conditionGrid.setAdapter(conditionAdapter);
                }
                else
                {
                    conditionAdapter.setCategories(subCategories.get(selectedCategory));
                    conditionAdapter.notifyDataSetChanged();
                }
            }
        });

        conditionGrid = (GridView)findViewById(R.id.gv_search_condition);
        conditionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The first condition tap replaces the placeholder hint with the label prefix.
                selectedTipView.setText("条件: ");
                selectedTipView.setHint("");
                QueryParamVO item = (QueryParamVO)parent.getAdapter().getItem(position);

                // The item's limit picks the condition slot it fills: -1 sets categoryId, 1 sets
                // secondConditionId and 2 sets thirdConditionId. A later tap with the same limit
                // overwrites the earlier id.
                if (item.getLimit() == -1)
                {
                    categoryId = item.getType();
                }
                else if (item.getLimit() == 1)
                {
                    secondConditionId = item.getType();
                }
                else if (item.getLimit() == 2)
                {
                    thirdConditionId = item.getType();
                }
                // selectedFilters maps each limit to a display slot from 1 to 3 in the order first
                // chosen. For example, tapping limit 2 and then -1 gives {2→1, -1→2}. A limit
                // already present keeps its slot, and a new limit arriving once three slots are
                // taken gets none.
                if (selectedFilters.isEmpty())
                {
                    selectedFilters.put(item.getLimit(), 1);
                }
                else if (!selectedFilters.containsKey(item.getLimit()))
                {
                    if (selectedFilters.size() == 1)
                    {
                        selectedFilters.put(item.getLimit(), 2);
                    }
                    else if (selectedFilters.size() == 2)
                    {
                        selectedFilters.put(item.getLimit(), 3);
                    }
                }

                // A limit with no slot yields 0, so no label changes. A repeated limit overwrites
                // the label in its existing slot.
                switch (selectedFilters.containsKey(item.getLimit()) ? selectedFilters.get(item.getLimit()) : 0)
                {
                    case 1:
                        selectedText1.setText(item.getLabel());
                        break;
                    case 2:
                        selectedText2.setText(item.getLabel());
                        break;
                    case 3:
                        selectedText3.setText(item.getLabel());
                        break;

                    default:
                        break;
                }
            }
        });

        //商家列表
        mallList = (DragListView)findViewById(R.id.lv_drag_mall_list);
        // Only load-more is enabled. onRefresh is never expected to do work.
        mallList.setPullType(DragListView.ListViewPullType.LV_ONLY_LOAD_MORE);
        // onLoadMore is reached through this listener when the list is pulled past its end.
        mallList.setOnRefreshListener(this);
        mallList.setOnItemClickListener(this);
        // The list stays hidden until the first load succeeds with entries.
        mallList.setVisibility(View.GONE);
        
        //提示网络错误
        networkErrorView = (TextView)findViewById(R.id.tv_network_error);
        networkErrorView.setOnClickListener(this);
        // The parent grid gets its adapter here, so the filter tab and grid clicks normally take
        // their branch that updates the existing adapter.
        categoryAdapter = new ParentCategoryAdapter(this);
        categoryAdapter.setItems(categories);
        // Exactly two or three parents get a matching column count, and any other count keeps the
        // layout's setting.
        if(!CommonUtils.isListEmpty(categories))
        {
            if(categories.size()==2)
            {
                categoryGrid.setNumColumns(2);
            }
            else if(categories.size()==3)
            {
                categoryGrid.setNumColumns(3);
            }
        }
        // The first parent is highlighted initially, and opening the filter tab resets the
        // highlight to it each time.
        categoryAdapter.setSelectedIndex(0);

        categoryGrid.setAdapter(categoryAdapter);
    }

    /**根据上次查询条件更新数据*/
    private void reloadDevices()
    {
        // Cancels the delayed LOAD_DATA from onCreate so it cannot replace this query's result
        // with an unfiltered list.
        handler.removeMessages(LOAD_DATA);
        networkErrorView.setVisibility(View.GONE);
        mallList.setVisibility(View.GONE);
        // Resets the footer so that an earlier LV_OVER or network state does not block paging of
        // the new query.
        mallList.setLoadMoreState(DragListView.LoadMoreState.LV_NORMAL);
        pageNumber = 1;
        // The loading indicator is dismissed in onPostExecute on both success and failure.
        showLoading();
        new AsyncTask<Void, Void, Boolean>()
        {

            @Override
            protected Boolean doInBackground(Void... params)
            {
                try
                {
                    //无查询条件
                    if (lastRecord == LastRecord.NONE)
                    {
                        // With no condition the first page comes from loadFactories(true). Later
                        // pages in onLoadMore come from searchFactories with no keyword and zero
                        // ids.
                        devices = mallService.loadFactories(true);
                    }
                    //按筛选条件查询
                    else if (lastRecord == LastRecord.CATEGORY)
                    {
                        // Dropping the adapter makes showDevices build a new one and call
                        // setAdapter for the filtered result. The unconditioned branch keeps the
                        // existing adapter.
                        devicesAdapter = null;
                        // Asks for page 1 with a page size of 20, using the condition ids chosen
                        // in the filter panel. Ids that were never chosen stay 0.
                        devices =
                            mallService.searchFactories(null, secondConditionId, thirdConditionId, categoryId, 20,
                                pageNumber);
                    }
                    else if (lastRecord == LastRecord.KEYWORDS)
                    {
                        devicesAdapter = null;
                        // A keyword query passes zero for all three condition ids. The keyword may
                        // be empty when the search button was pressed with a blank input.
                        devices = mallService.searchFactories(keyword, 0, 0, 0, 20, pageNumber);
                    }
                    return true;
                }
                catch (Exception e)
                {
                    // errorMessage is an inherited field that carries the exception text to
                    // onPostExecute.
                    errorMessage = e.getMessage();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result)
            {
                dismissLoadingDialog();
                if (result)
                {
                    // A non-empty first page shorter than 20 entries, for example 12, marks the
                    // list as finished. Exactly 20 keeps load-more enabled, and an empty result
                    // keeps it normal while showDevices shows the empty view.
                    if (!CommonUtils.isListEmpty(devices) && devices.size() < pageNumber * 20)
                    {
                        mallList.setLoadMoreState(DragListView.LoadMoreState.LV_OVER);
                    }

                    showDevices();
                }
                else
                {
                    // Both branches show the tap-to-retry view. The toast uses the exception text
                    // when there is one, and the field is cleared so a later failure without a
                    // message cannot reuse it.
                    if (!CommonUtils.isNullOrEmpty(errorMessage))
                    {
                        
                        networkErrorView.setVisibility(View.VISIBLE);
                        showShortToast(errorMessage);
                        errorMessage = null;
                    }
                    else
                    {
                        networkErrorView.setVisibility(View.VISIBLE);
                        showShortToast(getString(R.string.netconnecterror));
                    }
                }

            }

        }.execute();
    }

    /**有供应商时显示列表，否则显示空提示*/
    private void showDevices()
    {
        // The empty hint is hidden first, so only the list or the hint is shown.
        emptyView.setVisibility(View.GONE);
        if (!CommonUtils.isListEmpty(devices))
        {
            //加载供应商时才加载供应商总数
            loadTodayCount();
            mallList.setVisibility(View.VISIBLE);
            // The existing adapter is given the same list again after onLoadMore has appended to
            // it in place, and is then notified.
            if (null != devicesAdapter)
            {
                devicesAdapter.setDevices(devices);
                devicesAdapter.notifyDataSetChanged();
            }
            else
            {
                // The adapter receives the list view as well as the context, and is attached only
                // on this first creation.
                devicesAdapter = new DevicesMallAdapter(this, mallList);
                devicesAdapter.setDevices(devices);
                mallList.setAdapter(devicesAdapter);
            }

        }
        else
        {
            emptyView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 调整场景后修改搜索UI底色
     * 
     * @param lastRecord  the tab to highlight
     */
    public void updateTabHighlight(LastRecord lastRecord)
    {
        // Both tabs are reset to white with the default text colour before at most one is
        // coloured. Callers pass NONE whenever a panel closes, so the highlight follows the open
        // panel rather than the active query.
        searchButton.setBackgroundColor(getResources().getColor(R.color.color_white));
        filterButton.setBackgroundColor(getResources().getColor(R.color.color_white));
        searchButton.setTextColor(getResources().getColor(R.color.add_friend_font));
        filterButton.setTextColor(getResources().getColor(R.color.add_friend_font));
        if (lastRecord == LastRecord.CATEGORY)
        {

            filterButton.setBackgroundColor(getResources().getColor(R.color.mall_option_bg));
            filterButton.setTextColor(Color.WHITE);

        }
        else if (lastRecord == LastRecord.KEYWORDS)
        {
            searchButton.setBackgroundColor(getResources().getColor(R.color.mall_option_bg));
            searchButton.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void onRefresh()
    {

    }

    @Override
    public void onLoadMore()
    {
        // When offline, pageNumber is not advanced, so the next attempt asks for the same page.
        if (!CommonUtils.isNetworkConnected(this))
        {
            mallList.setLoadMoreState(DragListView.LoadMoreState.LV_NETWORK_DISABLE);
            showShortToast(getString(R.string.netconnecterror));
        }
        else
        {

            // The page is advanced before the task starts so that doInBackground reads the new
            // value. A failure steps it back, for example from 2 to 1, so a retry fetches page 2
            // again.
            pageNumber++ ;
            // Cleared so that the empty check in onPostExecute looks only at this call's result.
            newFactories = null;
            new AsyncTask<Void, Void, Boolean>()
            {

                @Override
                protected Boolean doInBackground(Void... params)
                {
                    try
                    {
                        if (lastRecord == LastRecord.NONE)
                        {
                            // Unconditioned pages after the first use searchFactories with no
                            // keyword and zero ids.
                            newFactories = mallService.searchFactories(null, 0, 0, 0, 20, pageNumber);
                        }
                        else if (lastRecord == LastRecord.CATEGORY)
                        {
                            newFactories =
                                mallService.searchFactories(null, secondConditionId, thirdConditionId, categoryId, 20,
                                    pageNumber);
                        }
                        else if (lastRecord == LastRecord.KEYWORDS)
                        {
                            newFactories = mallService.searchFactories(keyword, 0, 0, 0, 20, pageNumber);
                        }
                        return true;
                    }
                    catch (Exception e)
                    {
                        errorMessage = e.getMessage();
                        pageNumber-- ;
                        return false;
                    }

                }

                protected void onPostExecute(Boolean result)
                {

                    dismissLoadingDialog();
                    if (result)
                    {
                        // Only an empty page ends paging. For example, 27 results give 20, then 7
                        // (appended, still normal), then an empty page that sets LV_OVER.
                        if (CommonUtils.isListEmpty(newFactories))
                        {

                            mallList.setLoadMoreState(DragListView.LoadMoreState.LV_OVER);
                        }
                        else
                        {
                            // Appends in place to the same list the adapter holds, and showDevices
                            // then refreshes it.
                            devices.addAll(newFactories);
                            mallList.setLoadMoreState(DragListView.LoadMoreState.LV_NORMAL);
                        }
                        // Also runs for an empty page. loadTodayCount is skipped here because
                        // pageNumber is above 1.
                        showDevices();
                    }
                    else
                    {

                        // A failure that carries a message shows a toast and re-enables
                        // load-more. The network-disabled state is set only when there is no message.
                        if (!CommonUtils.isNullOrEmpty(errorMessage))
                        {
                            showShortToast(errorMessage);
                            errorMessage = null;
                            mallList.setLoadMoreState(DragListView.LoadMoreState.LV_NORMAL);
                        }
                        else
                        {
                            showShortToast(getString(R.string.netconnecterror));
                            mallList.setLoadMoreState(DragListView.LoadMoreState.LV_NETWORK_DISABLE);
                        }
                    }

                };
            }.execute();
        }
    }

    public void loadSearchHistory()
    {
        // Rereads the stored history each time the search panel opens. The list stays hidden when
        // there is no history.
        searchHistory = mallService.getSearchHistory(SearchConditionType.DEVICES.getType());
        historyList.setVisibility(View.GONE);
        if (!CommonUtils.isListEmpty(searchHistory))
        {
            this.historyList.setVisibility(View.VISIBLE);
            // The adapter is created once and later only given the new list and notified.
            if (searchHistoryAdapter == null)
            {
                searchHistoryAdapter = new HistoryAdapter(this);
                searchHistoryAdapter.setItems(searchHistory);
                this.historyList.setAdapter(searchHistoryAdapter);
            }
            else
            {
                searchHistoryAdapter.setItems(searchHistory);
                searchHistoryAdapter.notifyDataSetChanged();
            }
        }
    }

    /**根据上次操作类型，调整绘制条件信息*/
    public void updateFilterLabel()
    {
        // The bar starts hidden and becomes visible only when there is text to show for the
        // current query type.
        displayLayout.setVisibility(View.GONE);
        if (lastRecord == LastRecord.KEYWORDS)
        {
            // A blank keyword leaves the bar hidden even though lastRecord is KEYWORDS.
            if (!CommonUtils.isNullOrEmpty(keyword.trim()))
            {
                displayLayout.setVisibility(View.VISIBLE);
                displayText.setText("条件：" + keyword);
            }
        }
        else if (lastRecord == LastRecord.CATEGORY)
        {
            // Joins the non-blank slot labels with " + ", for example A, B and C give "条件：A + B +
            // C". Slots fill in the order 1, 2, 3 and are cleared together, so each separator
            // checks only the slot before it.
            StringBuffer content = new StringBuffer("条件：");
            if (!CommonUtils.isNullOrEmpty(selectedText1.getText().toString().trim()))
            {
                displayLayout.setVisibility(View.VISIBLE);
                content.append(selectedText1.getText().toString());
            }
            if (!CommonUtils.isNullOrEmpty(selectedText2.getText().toString().trim()))
            {
                displayLayout.setVisibility(View.VISIBLE);
                if(!CommonUtils.isNullOrEmpty(selectedText1.getText().toString().trim()))
                {
                    content.append(" + ");
                }
                content.append(selectedText2.getText().toString());
            }
            if (!CommonUtils.isNullOrEmpty(selectedText3.getText().toString().trim()))
            {
                displayLayout.setVisibility(View.VISIBLE);
                if(!CommonUtils.isNullOrEmpty(selectedText2.getText().toString().trim()))
                {
                    content.append(" + ");
                }
                content.append(selectedText3.getText().toString());
                
            }
            // Set even when every label is blank, but the bar stays hidden in that case.
            displayText.setText(content.toString());
        }
        else
        {
            displayLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.menuLayout://遮罩层，点击任何地方取消遮罩

                setMenuOverlayVisible(false);
                break;

            case R.id.btn_back_main://返回主页
                goToTabActivity();
                break;

            case R.id.iv_right://设置右上角菜单可显示
                // The right button toggles the overlay, because a second tap finds it already
                // shown and hides it.
                setMenuOverlayVisible(true);
                break;

            case R.id.iv_back:
                // The back arrow first closes an open panel and resets the tabs. Only when no
                // panel is open does it finish the activity.
                if (menuState != MenuState.NONE)
                {
                    searchPanel.setVisibility(View.GONE);
                    filterPanel.setVisibility(View.GONE);
                    menuState = MenuState.NONE;
                    updateTabHighlight(LastRecord.NONE);
                }
                else
                {
                    finish();
                }
                break;

            case R.id.tv_network_error:
                // The retry view reruns the last query from page 1 with the same lastRecord and
                // fields.
                reloadDevices();
                break;
            
            case R.id.tv_mall_search://打开搜索
                // Opening the search panel from either closed or filter state clears both the
                // input box and keyword, then loads the history list and hides the filter panel.
                if (menuState == MenuState.NONE || menuState == MenuState.CATEGORYOPEN)
                {
                    menuState = MenuState.KEYWORDSOPEN;
                    updateTabHighlight(LastRecord.KEYWORDS);
                    searchInput.setText("");
                    keyword = "";
                    searchPanel.setVisibility(View.VISIBLE);
                    loadSearchHistory();
                    filterPanel.setVisibility(View.GONE);
                }
                else
                {
                    //关闭搜索
                    menuState = MenuState.NONE;
                    filterPanel.setVisibility(View.GONE);
                    searchPanel.setVisibility(View.GONE);
                    updateTabHighlight(LastRecord.NONE);
                    hideKeyboard();
                }

                break;

            case R.id.tv_mall_filter:
                //打开筛选条件
                if(!CommonUtils.isListEmpty(categories))
                {
                    // Hides the keyboard in case the search panel was open with focus in the
                    // input.
                    hideKeyboard();
                    if (menuState == MenuState.NONE || menuState == MenuState.KEYWORDSOPEN)
                    {
                        updateTabHighlight(LastRecord.CATEGORY);
                        menuState = MenuState.CATEGORYOPEN;
                        // Each opening resets the parent highlight and child grid to the first
                        // parent. Condition labels and ids chosen earlier are kept until they are
                        // cleared.
                        selectedCategory = categories.get(0).getType();
                        if (null != categoryAdapter)
                        {
                            categoryAdapter.setItems(categories);
                            categoryAdapter.setSelectedIndex(0);
                            categoryAdapter.notifyDataSetChanged();
                        }
                        else
                        {
                            categoryAdapter = new ParentCategoryAdapter(this);
                            categoryAdapter.setItems(categories);
                            categoryAdapter.setSelectedIndex(0);

                            categoryGrid.setAdapter(categoryAdapter);
                        }
    
                        if (conditionAdapter == null)
                        {
                            conditionAdapter = new ChildCategoryAdapter(this);
                            conditionAdapter.setCategories(subCategories.get(categories.get(0).getType()));
                            conditionGrid.setAdapter(conditionAdapter);
                        }
                        else
                        {
                            conditionAdapter.setCategories(subCategories.get(categories.get(0).getType()));
                            conditionAdapter.notifyDataSetChanged();
                        }
                        // Only one panel is visible at a time, so the search panel is hidden when
                        // the filter panel opens.
                        searchPanel.setVisibility(View.GONE);
                        filterPanel.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        menuState = MenuState.NONE;
                        searchPanel.setVisibility(View.GONE);
                        filterPanel.setVisibility(View.GONE);
                        updateTabHighlight(LastRecord.NONE);
                    }
                }
                
                break;

            case R.id.btn_mall_search:
                //确认查询关键字
                if (!CommonUtils.isNullOrEmpty(searchInput.getText().toString().trim()))
                {
                    // Only non-blank input is saved to the history, and it is saved untrimmed,
                    // while the query below uses the trimmed text.
                    mallService.saveSearchKeyword(searchInput.getText().toString(), SearchConditionType.DEVICES.getType(), 4);
                }

                // A blank submit still switches to a keyword query, with an empty keyword and a
                // hidden condition bar.
                keyword = searchInput.getText().toString().trim();
                lastRecord = LastRecord.KEYWORDS;
                searchPanel.setVisibility(View.GONE);
                menuState = MenuState.NONE;
                updateTabHighlight(LastRecord.NONE);
                updateFilterLabel();
                reloadDevices();
                break;

            case R.id.tv_clear_category:

                //清除条件，重新搜索
                if (lastRecord == LastRecord.CATEGORY)
                {
                    selectedText1.setText("");
                    selectedText2.setText("");
                    selectedText3.setText("");
                    thirdConditionId = 0;
                    secondConditionId = 0;
                    categoryId = 0;
                    selectedFilters.clear();
                }
                lastRecord = LastRecord.NONE;
                updateFilterLabel();
                reloadDevices();
                break;

            // Clears the selections inside the panel without running a query, so the list keeps
            // its old results until the OK button is pressed.
            case R.id.tv_condition_clear://清除已选筛选条件
                selectedTipView.setText("");
                selectedTipView.setHint("您选择的查询条件将显示在这里");
                selectedText1.setText("");
                selectedText2.setText("");
                selectedText3.setText("");
                thirdConditionId = 0;
                secondConditionId = 0;
                categoryId = 0;
                selectedFilters.clear();
                break;

            case R.id.btn_condition_ok://确认筛选条件
                // Always switches to a category query, even with nothing chosen, in which case all
                // three ids are 0.
                lastRecord = LastRecord.CATEGORY;
                filterPanel.setVisibility(View.GONE);
                menuState = MenuState.NONE;
                updateTabHighlight(LastRecord.NONE);
                updateFilterLabel();
                reloadDevices();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Uses the click position directly as an index into devices, the same list the adapter
        // shows.
        DevicesFactoryVO data = devices.get(position);
        // VIP suppliers open the VIP detail screen and others open the normal detail screen. Both
        // receive the supplier's id under the extra key factoryId.
        if(data.isVip())
        {
            Intent vipInfoIntent = new Intent(this,DevicesFactoryVIPDetailActivity.class);
            vipInfoIntent.putExtra("factoryId", data.getFactoryId());
            startActivity(vipInfoIntent);
        }
        else
        {
            Intent vipInfoIntent = new Intent(this,DevicesFactoryNomalDetailActivity.class);
            vipInfoIntent.putExtra("factoryId", data.getFactoryId());
            startActivity(vipInfoIntent);
        }
        
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // 当按下的是返回键时
            case KeyEvent.KEYCODE_BACK:
                // The back key first closes an open panel and returns false, so the event is not
                // handed to super and the activity stays open.
                if (menuState != MenuState.NONE)
                {
                    searchPanel.setVisibility(View.GONE);
                    filterPanel.setVisibility(View.GONE);
                    menuState = MenuState.NONE;
                    updateTabHighlight(LastRecord.NONE);
                    return false;
                }
                // With no panel open, finish is called directly, and super.onKeyDown still
                // receives the event afterwards.
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        // Each pause is reported to StatService, matching the report sent on resume.
        StatService.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Each resume is reported to StatService, matching the report sent on pause.
        StatService.onResume(this);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Any touch not consumed by a child view ends up here and dismisses the menu overlay.
        setMenuOverlayVisible(false);
        return super.onTouchEvent(event);
    }
}
