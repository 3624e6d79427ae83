/*
 * Shows the current user's own shared feed items in a pull-to-refresh DragListView with a profile
 * header. onCreate creates the message and user services before initViews, which needs both for
 * the header and then starts loadFirstPage. Pages of 20 come from getMySharesPaged on AsyncTasks.
 * The first page replaces feedItems, while onLoadMore appends using the last item's id and the
 * current count, and both hand off to refreshAdapter on the UI thread. The adapter, the item-click
 * routing and the removal in onActivityResult all index into feedItems. Errors go to errorMessage
 * and appear as a toast or as the full-screen error layout.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.AppUiHelper;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.service.MessageService;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.adapter.FriendStreamAdapter;
import com.gallelio.slidingmenu.ui.component.DragListView;
import com.gallelio.slidingmenu.ui.vo.FeedVO;
import com.gallelio.slidingmenu.ui.vo.NewsVO;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的转发
 * 
 */
public class MyForwardActivity extends BaseActivity implements View.OnClickListener, DragListView.OnRefreshListener {
    // 服务类实例
    private MessageService feedService;
    // 列表
    private DragListView listView;
    // 顶部栏
    private TextView titleText;
    // 后退
    private ImageView backButton;
    /**
     * Retry button in the error layout; a click shows the loader and reloads the first page.
     */
    private Button refreshButton;
    // 错误提示文字
    private TextView errorText;

    // 显示加载动画
    private View loadingLayout;
    // 错误提示布局
    private View errorLayout;
    /**
     * Frame animation taken from the loading ImageView's background; it starts and stops together
     * with the loading layout.
     */
    private AnimationDrawable loadingAnimation;
    
    // 适配器
    private FriendStreamAdapter adapter = null;
    // 用户服务
    private UserService userService;
    // feed列表
    private List<FeedVO> feedItems;
    
    /**
     * 显示详情
     */
    private void openFeedDetail(FeedVO feed, int position) {
        // An item without an fid cannot be opened, so the click is ignored.
        if (CommonUtils.isNullOrEmpty(feed.getFid())) {
            return;
        }

        Intent intent = null;
        // Questions open the question detail screen; every other type that reaches here goes to
        // the generic detail screen.
        if (feed.getResType() == BonConstants.ResType.QUESTION) {
            intent = new Intent(this, QuestionDetailActivity.class);
        } else {
            intent = new Intent(this, NewHallDetailActivity.class);
        }
        intent.putExtra("fid", feed.getFid());
        // The list position goes along so that a result code 8 from the detail screen can remove
        // the item in onActivityResult.
        intent.putExtra("position", position);
        intent.putExtra("rootDelete", feed.getRootDelete());
        // Request code 0; onActivityResult switches only on the result code.
        startActivityForResult(intent, 0);
    }

    /**
     * 发生错误时显示出错提示
     * 
     * @param errMsg
     */
    private void showError(String errMsg) {
        hideLoading();

        // Falls back to the generic network error text when the exception carried no message.
        if (CommonUtils.isNullOrEmpty(errMsg)) {
            errMsg = getString(R.string.netconnecterror);
        }

        // If items are already on screen, only a toast is shown and the list stays. If nothing is
        // loaded, the full error layout with a refresh button takes its place.
        if (!CommonUtils.isListEmpty(feedItems)) {
            showShortToast(errMsg);
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            refreshButton.setText("刷新");
            errorText.setText(errMsg);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back: {
            finish();
        }
            break;
        case R.id.iv_user_image: {
            Intent uInfoIntent = new Intent(MyForwardActivity.this, UserInfoEditActivity.class);
            startActivity(uInfoIntent);
        }
            break;
        case R.id.btn_refresh:// 刷新
            // Retry from the error layout; if the load fails again, loadFirstPage's failure path
            // calls showError again.
            showLoading();
            loadFirstPage();
            break;
        }
    }

    /**
     * 初始化页面控件
     */
    private void initViews() {
        loadingLayout = findViewById(R.id.layout_loading_stream);
        loadingAnimation = (AnimationDrawable) ((ImageView) findViewById(R.id.iv_loading_in)).getBackground();
        errorLayout = findViewById(R.id.layout_error_stream);
        errorText = (TextView) findViewById(R.id.tv_description);
        refreshButton = (Button) findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(this);

        // Starts empty so the isListEmpty checks in showError work before the first load finishes.
        // loadFirstPage later replaces this list object.
        feedItems = new ArrayList<FeedVO>();

        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("我的动态");
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        listView = (DragListView) findViewById(R.id.list);
        listView.setBackgroundColor(Color.WHITE);
        listView.setPullType(DragListView.ListViewPullType.LV_ALL);
        listView.setDividerHeight(0);
        listView.setOnRefreshListener(this);
        listView.setDividerHeight(0);

        LayoutInflater inflater = LayoutInflater.from(this);
        View headerView = inflater.inflate(R.layout.friend_stream_head, null);
        ImageView avatarImgView = (ImageView) headerView.findViewById(R.id.iv_user_image);
        avatarImgView.setOnClickListener(this);
        TextView nameText = (TextView) headerView.findViewById(R.id.tv_name);
        // The header uses both services, which is why onCreate must construct them before calling
        // initViews.
        nameText.setText(feedService.getCurrentUserName());
        UserVO currentUser = userService.getCurrentUser();
        ImageLoader.getInstance().displayImage(currentUser.getAvatarUrl(), avatarImgView, ImageOptions.defaultItemOptions());
        AppUiHelper.setUserTypeDrawable(nameText, currentUser.getUserType());
        
        // The header is added before refreshAdapter ever calls setAdapter, which ListView on older
        // Android versions requires.
        listView.addHeaderView(headerView);

        // Stamps the refresh time, shows the loader and fetches the first page at once.
        updateRefreshTime();
        showLoading();
        loadFirstPage();
    }

    /**
     * 显示加载框
     */
    public void showLoading() {
        // The guard makes this a no-op until initViews has bound all three views.
        if (loadingLayout != null && errorLayout != null && loadingAnimation != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingAnimation.start();
            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏加载框
     */
    private void hideLoading() {
        if (loadingLayout != null && errorLayout != null && loadingAnimation != null) {
            loadingLayout.setVisibility(View.GONE);
            loadingAnimation.stop();
            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 异步执行加载
     */
    private void loadFirstPage() {
        // Fetches the first 20 items (last id 0, offset 0) off the UI thread. feedItems is
        // replaced only on success, so a failed refresh keeps the old list.
        AsyncTask<Void, Void, Boolean> loadTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean succ = false;
                try {
                    feedItems = feedService.getMySharesPaged(0, 0, 20);
                    succ = true;
                } catch (Exception e) {
                    // Stored in the shared errorMessage so that onPostExecute can show it.
                    errorMessage = e.getMessage();
                }
                return succ;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                hideLoading();
                if (result) {
                    if (!CommonUtils.isListEmpty(feedItems)) {
                        // The page size is 20. A short first page means there is no more data, so
                        // load-more is ended; an empty result removes the footer altogether.
                        if (feedItems.size() < 20) {
                            listView.setLoadMoreState(DragListView.LoadMoreState.LV_OVER);
                        } else {
                            listView.setLoadMoreState(DragListView.LoadMoreState.LV_NORMAL);
                        }
                    } else {
                        listView.setLoadMoreState(DragListView.LoadMoreState.LV_REMOVE);
                    }
                    refreshAdapter();
                } else {
                    // Ends the pull-to-refresh header here, because refreshAdapter, which normally
                    // does this, is skipped on failure.
                    listView.onRefreshComplete();
                    showError(errorMessage);
                }
            }
        };
        // From API 11 on, plain execute() runs tasks one at a time on a serial executor, so the
        // thread pool is requested explicitly.
        if (Build.VERSION.SDK_INT > 10) { // run in parallel
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadTask.execute();
        }
    }

    /**
     * 更新刷新时间
     */
    private void updateRefreshTime() {
        if (listView != null) {
            // The label shows the current time as formatted by CommonUtils. It is set when a load
            // starts, not when it completes.
            String lastRefreshStr = "上次刷新 : " + CommonUtils.formatTimestamp(System.currentTimeMillis(), false);
            listView.setLastRefreshTime(lastRefreshStr);
        }
    }

    /**
     * 更新列表
     */
    private void refreshAdapter() {
        // Ends the pull-to-refresh animation first, whether or not the list is empty.
        listView.onRefreshComplete();
        if (!CommonUtils.isListEmpty(feedItems)) {
            listView.setVisibility(View.VISIBLE);
            // When the adapter is null (first load, or after onRefresh), a new one is created and
            // attached. Otherwise the existing adapter gets the current feedItems and is notified.
            if (adapter == null) {
                adapter = new FriendStreamAdapter(this, listView);
                adapter.setItems(feedItems);
                listView.setAdapter(adapter);
            } else {
                adapter.setItems(feedItems);
                adapter.notifyDataSetChanged();
            }
            // The click listener is reattached on every call, and openFeedItem uses the positions
            // it reports directly as indexes into feedItems.
            adapter.setListener(new FriendStreamAdapter.OnStreamItemListener() {
                @Override
                public void onItemClick(int position) {
                    openFeedItem(position);
                }
            });
        } else {//列表为空的状态
            // When nothing is left, the adapter is dropped and the list is detached from any data.
            adapter = null;
            listView.setAdapter(adapter);
        }
    }

    /**
     * 打开详情
     * 
     * @param i
     */
    private void openFeedItem(int i) {
        FeedVO feed = feedItems.get(i);
        // News items open the news page, built from the resource id and URL. Long text needs an
        // fid, as openFeedDetail does. All other types go through openFeedDetail, which also
        // passes the position.
        if (feed.getResType() == BonConstants.ResType.NEWS) {
            Intent newsIntent = new Intent(this, NewsDetailActivity.class);
            newsIntent.putExtra("newsModel", new NewsVO(feed.getResId(), feed.getNewsUrl()));
            startActivity(newsIntent);
        } else if (feed.getResType() == BonConstants.ResType.LONG_TEXT) {
            if (CommonUtils.isNullOrEmpty(feed.getFid())) {
                return;
            }
            Intent longTextIntent = new Intent(MyForwardActivity.this, LongTextDetailActivity.class);
            longTextIntent.putExtra("fid", feed.getFid());
            longTextIntent.putExtra("rootDelete", feed.getRootDelete());
            startActivity(longTextIntent);
        } else {
            openFeedDetail(feed, i);
        }
    }

    @Override
    public void onRefresh() {
        updateRefreshTime();
        // Clearing the field makes refreshAdapter build and set a fresh adapter once the reload
        // succeeds.
        adapter = null;
        loadFirstPage();
    }

    @Override
    public void onLoadMore() {
        AsyncTask<Void, Void, Boolean> loadMoreTask = new AsyncTask<Void, Void, Boolean>() {
            // Per-task holders for the fetched page and for the id of the last item already shown.
            List<FeedVO> moreItems = null;
            long lastId = 0;

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean succ = false;
                try {
                    // The cursor is the last loaded item's id, with the current count as the
                    // offset: 20 items loaded gives offset 20 for the next 20. If feedItems is
                    // empty, get(-1) throws, and the catch turns it into a failed load.
                    lastId = feedItems.get(feedItems.size() - 1).getId();
                    moreItems = feedService.getMySharesPaged(lastId, feedItems.size(), 20);
                    succ = true;
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                }
                return succ;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    if (!CommonUtils.isListEmpty(moreItems)) {
                        // Appends to the same list the adapter holds; refreshAdapter then hands it
                        // over again and notifies.
                        feedItems.addAll(moreItems);
                        if (moreItems.size() < 20) {
                            listView.setLoadMoreState(DragListView.LoadMoreState.LV_OVER);
                        } else {
                            listView.setLoadMoreState(DragListView.LoadMoreState.LV_NORMAL);
                        }
                    } else {
                        // An empty page ends load-more but keeps the footer, unlike the LV_REMOVE
                        // used for an empty first page.
                        listView.setLoadMoreState(DragListView.LoadMoreState.LV_OVER);
                    }
                    refreshAdapter();
                } else {
                    // Failures here only show a toast, never the error layout. The message is
                    // cleared after use, so a later failure without a message falls back to the
                    // generic text.
                    if (!CommonUtils.isNullOrEmpty(errorMessage)) {
                        showShortToast(errorMessage);
                        errorMessage = null;
                    } else {
                        showShortToast(getString(R.string.netconnecterror));
                    }
                }
            }
        };
        // Runs on AsyncTask's default executor, unlike loadFirstPage.
        loadMoreTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
        case 8: {
            // 从列表中移除详情页返回位置上的条目
            int pos = data.getIntExtra("oriPosition", -1);
            // A missing (-1) or out-of-range position is ignored. If the removal empties the list,
            // the load-more footer is removed, and any existing adapter is given the list again
            // and notified.
            if (pos >= 0 && pos < feedItems.size()) {
                feedItems.remove(pos);
                if (CommonUtils.isListEmpty(feedItems)) {
                    listView.setLoadMoreState(DragListView.LoadMoreState.LV_REMOVE);
                }
                if (adapter != null) {
                    adapter.setItems(feedItems);
                    adapter.notifyDataSetChanged();
                }
            }
        }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mario_custom_listview);
        // Created before initViews, which reads from both services and starts the first load
        // through feedService.
        feedService = new MessageService(this);
        userService = new UserService(this);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with StatService.onResume below, so each visible period of this screen is
        // reported.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
