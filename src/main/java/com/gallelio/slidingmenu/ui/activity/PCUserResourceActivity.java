/*
 * Shows the signed-in user's shared or favorited feeds as a paged, pull-to-refresh list; the
 * "opType" intent extra picks which. onCreate wires the views and starts the first load.
 * loadResources runs a ResourceLoadTask that fetches 20 items off the main thread, merges them
 * into resources, and calls showList to build or refresh the adapter. Pull-to-refresh resets
 * pageCursor to 0, and load-more takes the cursor of the last loaded item. Taps open a detail
 * screen chosen by resource type; in favorites mode a long press removes the item locally and then
 * calls cancelFavorite.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.AppUiHelper;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.entity.Master;
import com.gallelio.slidingmenu.service.MessageService;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.adapter.StreamHallAdapter;
import com.gallelio.slidingmenu.ui.component.DragListView;
import com.gallelio.slidingmenu.ui.component.FavorManager;
import com.gallelio.slidingmenu.ui.vo.NewsVO;
import com.gallelio.slidingmenu.ui.vo.FeedVO;
import com.velrilin.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心-我的分享/我的收藏
 */
public class PCUserResourceActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DragListView.OnRefreshListener {

    /**
     * Created lazily on the first showList that has items, so it stays null until then; callbacks
     * check it before use.
     */
    private StreamHallAdapter adapter = null;
    /**
     * Backing list handed to the adapter. Its indices are data indices, which run one behind the
     * ListView positions passed to the item click handlers.
     */
    private List<FeedVO> resources;

    /**
     * Fetches pages and removes favorites; the same instance is passed to FavorManager.
     */
    private MessageService resourceService = null;
    private FavorManager thumbUpHelper;

    /**
     * 0 means a first-page load. Otherwise it holds the cursor of the last item already in
     * resources, and showResult uses it to tell a refresh from an append.
     */
    private long pageCursor = 0;
    /**
     * Written by showResult and read by showList to choose the load-more footer state.
     */
    private boolean noMoreData;

    //loading view
    private View loadingView;
    private AnimationDrawable loadingAnimation;
    private View errorView;

    private DragListView listView;

    private View noDataView;
    private TextView noDataText;

    //error layout
    private TextView descriptionText;
    private Button refreshButton;

    private UserService userService;

    /**
     * Decides which fetch call runs, the title and empty-list text, whether detail screens get
     * isFavorite=1, and whether long press offers deletion.
     */
    private BonConstants.OperationType operationType;

    /**
     * 当列表点击或者评论点击的时候打开详情
     *
     * @param position     点击的是第几个啊
     * @param showInputPop 是否弹出评论框
     */
    private void openResource(int position, boolean showInputPop) {
        // position must already be a resources index; click handlers subtract the ListView offset
        // before calling.
        FeedVO feed = resources.get(position);
        if (feed.getResType() == BonConstants.ResType.NEWS) {
            Intent newsDetail = new Intent(this, NewsDetailActivity.class);
            newsDetail.putExtra("newsModel", new NewsVO(feed.getNewsId(), feed.getNewsUrl()));
            if (operationType == BonConstants.OperationType.FAVORITE) {
                newsDetail.putExtra("isFavorite", 1);
            }
            newsDetail.putExtra("favId", feed.getFavId());
            startActivity(newsDetail);
        } else if (feed.getResType() == BonConstants.ResType.LONG_TEXT) {
            // A long-text item without a fid opens nothing.
            if (!CommonUtils.isNullOrEmpty(feed.getFid())) {
                Intent hallDetail = new Intent(this, LongTextDetailActivity.class);
                hallDetail.putExtra("fid", feed.getFid());
                hallDetail.putExtra("rootDelete",feed.getRootDelete());
                if (operationType == BonConstants.OperationType.FAVORITE) {
                    hallDetail.putExtra("isFavorite", 1);
                }
                if(showInputPop){
                    hallDetail.putExtra("type",BonConstants.InputPop.POP);
                }
                hallDetail.putExtra("favId", feed.getFavId());
                startActivity(hallDetail);
            }
        } else {
            // Any other type, QUESTION included, goes through openHallDetail.
            openHallDetail(feed,position);
        }
    }

    /**
     * Starts the detail screen for result with request code 0 and passes the list position.
     * onActivityResult later reads "oriPosition" under result code 8 and removes that index.
     */
    private void openHallDetail(FeedVO feed,int position){
        if (!CommonUtils.isNullOrEmpty(feed.getFid())) {
            Intent hallDetail;
            if(feed.getResType() == BonConstants.ResType.QUESTION){
                hallDetail = new Intent(this, QuestionDetailActivity.class);
            }else{
                hallDetail = new Intent(this, NewHallDetailActivity.class);
            }
            if (operationType == BonConstants.OperationType.FAVORITE) {
                hallDetail.putExtra("isFavorite", 1);
            }
            hallDetail.putExtra("favId", feed.getFavId());
            hallDetail.putExtra("fid", feed.getFid());
            hallDetail.putExtra("position",position);
            hallDetail.putExtra("rootDelete",feed.getRootDelete());
            startActivityForResult(hallDetail,0);
        }
    }

    /**
     * Runs removeFeed off the main thread. The caller has already removed the row locally, so a
     * failure only shows a toast and the row is not restored.
     */
    private void cancelFavorite(final String resId, final String fid) {
        new AsyncTask() {

            protected Boolean removeFavorite(Void... s) {
                Boolean success;
                try {
                    resourceService.removeFeed(resId, fid);
                    success = true;
                } catch (Exception ex) {
                    // errorMessage carries the exception text from the background thread to the
                    // result handler.
                    errorMessage = ex.getMessage();
                    success = false;
                }

                return success;
            }

            protected void showCancelResult(Boolean result) {
                if (result) {
                    showShortToast("取消收藏成功!");
                } else {
                    if (!CommonUtils.isNullOrEmpty(errorMessage)) {
                        showShortToast(errorMessage);
                        // Cleared after display, so a later failure with no message falls back to
                        // the network-error string.
                        errorMessage = null;
                    } else {
                        showShortToast(PCUserResourceActivity.this.getString(R.string.netconnecterror));
                    }
                }
            }

            // Raw AsyncTask: the typed helpers are called through casts in doInBackground and
            // onPostExecute.
            @Override
            protected Object doInBackground(Object[] params) {
                return removeFavorite((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object o) {
                showCancelResult((Boolean) o);
            }
        }.execute(new Void[0]);
    }

    /**
     * An empty message falls back to the network-error string. If rows are already shown, a toast
     * keeps them visible; otherwise the full error layout replaces the list and offers its refresh
     * button.
     */
    private void showError(String message) {
        if (CommonUtils.isNullOrEmpty(message)) {
            message = getString(R.string.netconnecterror);
        }
        dismissLoadingDialog();
        listView.onRefreshComplete();
        if (!CommonUtils.isListEmpty(resources)) {
            showShortToast(message);
        } else {
            errorView.setVisibility(View.VISIBLE);
            refreshButton.setText("刷新");
            descriptionText.setText(message);
        }
    }

    /**
     * loadResources creates a fresh instance for every load, so results belongs to that task
     * alone.
     */
    private class ResourceLoadTask extends AsyncTask {

        List<FeedVO> results = new ArrayList<>();

        protected Boolean fetchPage(Void... s) {
            Boolean success;
            try {
                if (operationType == BonConstants.OperationType.FAVORITE) {
                    // Sends the cursor, the current item count as offset, and a page size of 20.
                    // For example, after a first page of 20 rows, load-more sends the last row's
                    // cursor and offset 20.
                    results = resourceService.getFeedsPaged(pageCursor, resources.size(), 20);
                } else {
                    results = resourceService.getMySharesPaged(pageCursor, resources.size(), 20);
                }
                success = true;
            } catch (Exception ex) {
                errorMessage = ex.getMessage();
                success = false;
            }

            return success;
        }

        protected void showResult(Boolean result) {
            if (result) {
                // The list is cleared only when a first-page load returns items. An empty refresh
                // result keeps the old rows on screen.
                if (!CommonUtils.isListEmpty(results) && pageCursor == 0) {
                    resources.clear();
                }
                if (!CommonUtils.isListEmpty(results)) {
                    resources.addAll(results);
                    int size = resources.size();
                    // A short page marks the end. With 13 results noMoreData becomes true. With
                    // exactly 20 it stays false; if the next load then comes back empty, the else
                    // branch sets it.
                    if (results.size() < 20 && size != 0) {
                        noMoreData = true;
                    } else {
                        noMoreData = false;
                    }
                } else {
                    noMoreData = true;
                }
                // The "last refresh" label updates only on first-page loads, not on appends.
                if (pageCursor == 0) {
                    PCUserResourceActivity.this.updateRefreshTime();
                }
                showList();

            } else {
                showError(errorMessage);
            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchPage((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((Boolean) o);
        }
    }

    /**
     * Prefixes the label with 上次刷新 and the current time from CommonUtils.formatTimestamp.
     */
    private void updateRefreshTime() {
        if (listView != null) {
            listView.setLastRefreshTime("上次刷新 : "
                    + CommonUtils.formatTimestamp(
                    System.currentTimeMillis(), false));
        }
    }

    private void showList() {

        // The master profile is used only in favorites mode, to give the adapter the user's own
        // nickname and avatar.
        Master master = userService.getMaster();
        dismissLoadingDialog();
        // An empty list swaps the ListView for the no-data tip. Loading is dismissed in both
        // cases.
        if (!CommonUtils.isListEmpty(resources)) {
            noDataView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.onRefreshComplete();
            if (noMoreData) {
                listView.setLoadMoreState(DragListView.LoadMoreState.LV_OVER);
            } else {
                listView.setLoadMoreState(DragListView.LoadMoreState.LV_NORMAL);
            }
            // First population: sets the action callbacks once, then attaches the adapter. Later
            // calls only swap items and notify.
            if (adapter == null) {
                adapter = new StreamHallAdapter(this, listView);

                adapter.setActionListener(new StreamHallAdapter.ItemActionListener() {
                    @Override
                    public void onCommentClick(int position) {
                        openResource(position, true);
                    }

                    @Override
                    public void onAvatarClick(int position) {
                        FeedVO feed = resources.get(position);
                        if (AppUiHelper.checkUserInfoComplete(PCUserResourceActivity.this)) {
                            Intent intent = new Intent(PCUserResourceActivity.this, ProfileFriendActivity.class);
                            intent.putExtra("uid", feed.getUser().getUserId());
                            startActivity(intent);
                        }

                    }

                    @Override
                    public void onZanClick(int position) {
                        // The listener is replaced on every tap before addFavor is called.
                        // onFavorSuccess uses the index it receives as a resources index and adds
                        // 1 to that item's favor count locally.
                        thumbUpHelper.setFavoriteListener(new FavorManager.FavoriteListener() {
                            @Override
                            public void onFavorSuccess(int index) {
                                int favoCount = resources.get(index).getFavorCount();
                                resources.get(index).setFavorCount(favoCount + 1);
                                if (adapter != null) {
                                    adapter.setItems(resources);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                        thumbUpHelper.addFavor(resources.get(position).getFid(), position);
                    }

                    @Override
                    public void onLookAllClick(int position) {
                        // Long text opens its detail screen with fid, uid and rootDelete but no
                        // favId or isFavorite. Other types go through openResource without the
                        // comment popup.
                        FeedVO feed = resources.get(position);
                        if(feed.getResType() == BonConstants.ResType.LONG_TEXT){
                            if(!CommonUtils.isNullOrEmpty(feed.getFid())){
                                Intent intent = new Intent(PCUserResourceActivity.this,LongTextDetailActivity.class);
                                intent.putExtra("fid",feed.getFid());
                                intent.putExtra("uid",feed.getUser().getUserId());
                                intent.putExtra("rootDelete",feed.getRootDelete());
                                startActivity(intent);
                            }
                        }else{
                            openResource(position,false);
                        }
                    }
                });


                adapter.setItems(resources);
                if (operationType == BonConstants.OperationType.FAVORITE) {
                    adapter.setSelfInfo(true, master.getNickName(), master.getAvatarUrl());
                }
                listView.setAdapter(adapter);
            } else {
                adapter.setItems(resources);
                if (operationType == BonConstants.OperationType.FAVORITE) {
                    adapter.setSelfInfo(true, master.getNickName(), master.getAvatarUrl());
                }
                adapter.notifyDataSetChanged();
            }
        } else {
            listView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-down always reloads from the first page.
        pageCursor = 0;
        loadResources();
    }

    @Override
    public void onLoadMore() {
        // With an empty list the cursor keeps its previous value.
        if (!CommonUtils.isListEmpty(resources)) {
            pageCursor = resources.get(resources.size() - 1).getCursor();
        }
        loadResources();
    }

    public void loadResources() {
        ResourceLoadTask resourceloadtask = new ResourceLoadTask();
        // From API 11 the task runs on the shared thread pool, so a refresh and a load-more can
        // overlap; on older devices it uses the default execute path.
        if (Build.VERSION.SDK_INT > 10) {
            resourceloadtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            resourceloadtask.execute(new Void[0]);
        }
    }

    @Override
    public void showLoading() {
        // Guards against calls made before onCreate has found these views.
        if (loadingView != null && errorView != null && loadingAnimation != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingAnimation.start();
            errorView.setVisibility(View.GONE);
        }

    }

    @Override
    public void dismissLoadingDialog() {
        if (loadingView != null && errorView != null && loadingAnimation != null) {
            loadingView.setVisibility(View.GONE);
            loadingAnimation.stop();
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 8 is handled. The detail screen reports a removed item, and it is
        // dropped from the list without a reload.
        switch (resultCode){
            case 8:
                // The default of -1 fails the range check, so a missing extra removes nothing.
                int position = data.getIntExtra("oriPosition",-1);
                if(position >=0 && position < resources.size()){
                    resources.remove(position);
                    if(CommonUtils.isListEmpty(resources)){
                        noDataView.setVisibility(View.VISIBLE);
                    }else{
                        noDataView.setVisibility(View.GONE);
                    }
                    if(adapter != null){
                        adapter.setItems(resources);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The error layout's refresh button shows the loading animation and restarts from the
            // first page.
            case R.id.btn_refresh:
                showLoading();
                pageCursor = 0;
                loadResources();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mario_custom_listview);
        noMoreData = false;
        resources = new ArrayList<>();
        // The extra is an ordinal into OperationType.values(); a missing extra yields the first
        // constant.
        operationType = BonConstants.OperationType.values()[getIntent().getIntExtra("opType", 0)];
        resourceService = new MessageService(this);
        thumbUpHelper = new FavorManager(this, resourceService);
        userService = new UserService(this);
        TextView titleView = (TextView) findViewById(R.id.tv_title);

        if (operationType == BonConstants.OperationType.SHARED) {
            titleView.setText("我的分享");
        } else if (operationType == BonConstants.OperationType.FAVORITE) {
            titleView.setText("我的收藏");
        }

        ImageView backIcon = (ImageView) findViewById(R.id.iv_back);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(this);

        listView = (DragListView) findViewById(R.id.list);
        listView.setPullType(DragListView.ListViewPullType.LV_ALL);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setDividerHeight(0);
        loadingView = findViewById(R.id.layout_loading_stream);
        ImageView loadingImg = (ImageView) findViewById(R.id.iv_loading_in);
        loadingAnimation = (AnimationDrawable) loadingImg.getBackground();

        errorView = findViewById(R.id.layout_error_stream);
        descriptionText = (TextView) findViewById(R.id.tv_description);

        refreshButton = (Button) findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(this);

        noDataView = findViewById(R.id.layout_no_data_tip);
        noDataText = (TextView) findViewById(R.id.tv_nodata_tip);

        // Any type other than SHARED gets the favorites wording.
        noDataText.setText(operationType == BonConstants.OperationType.SHARED ? "暂无分享信息" : "暂无收藏信息");

        // Called last because showList and showError touch the views found above.
        updateRefreshTime();
        showLoading();
        loadResources();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions are one ahead of resources indices, so the offset is removed here.
        openResource(position - 1, false);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Same one-row offset as onItemClick.
        final FeedVO feed = resources.get(position - 1);
        if (operationType == BonConstants.OperationType.FAVORITE) {

            AlertDialog.Builder builder = new AlertDialog.Builder(PCUserResourceActivity.this, 3);

            builder.setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            String resId = feed.getFavId();
                            String fid = feed.getFid();
                            // resId and fid are captured first. The row is then removed and
                            // redrawn before the server call, so the list updates at once,
                            // whatever the outcome.
                            resources.remove(position - 1);
                            showList();
                            cancelFavorite(resId, fid);
                            break;
                    }
                }
            });
            builder.show();
        }
        // Returns true in both modes, which consumes the long press so no item click follows it.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause to the stats service; it pairs with the StatService.onResume call in
        // onResume.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
