/*
 * Shows one user's activity feed, with pull-to-refresh, paged loading and a header with the user's
 * avatar and name. onCreate reads the uid, name and status extras, and then initViews builds the
 * views and header and starts the first load. loadStream replaces feedItems with the first page.
 * onLoadMore appends the next page, requested from the last item's timestamp and the current
 * count, and a page with fewer than 20 items marks the end. refreshAdapter turns the current list
 * into list rows, and row taps go through openItem to a detail screen chosen by resource type.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.AppUiHelper;
import com.gallelio.slidingmenu.common.BonConstants.ResType;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.service.MessageService;
import com.gallelio.slidingmenu.ui.adapter.FriendStreamAdapter;
import com.gallelio.slidingmenu.ui.adapter.FriendStreamAdapter.OnStreamItemListener;
import com.gallelio.slidingmenu.ui.component.DragListView;
import com.gallelio.slidingmenu.ui.component.DragListView.ListViewPullType;
import com.gallelio.slidingmenu.ui.component.DragListView.LoadMoreState;
import com.gallelio.slidingmenu.ui.component.DragListView.OnRefreshListener;
import com.gallelio.slidingmenu.ui.vo.FeedVO;
import com.gallelio.slidingmenu.ui.vo.NewsVO;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FriendStreamActivity extends BaseActivity implements OnClickListener, OnRefreshListener
{
    
    private ImageView backView;
    
    private TextView titleText;
    
    private MessageService socialService;
    
    private DragListView listView;
    
    private List<FeedVO> feedItems;
    private FriendStreamAdapter feedAdapter = null;
    
    private View loadingView;
    
    private AnimationDrawable loadingAnimation;
    
    private View errorView;
    
    private TextView descriptionText;
    private Button refreshButton;
    
    /**
     * The user whose feed is shown, taken from the "uid" extra. It is used for the feed calls, the
     * header's brief lookup and the profile screen.
     */
    private String uid;
    
    private String userName;
    /**
     * Set from the "status" extra, false by default. When it is true, tapping the header avatar
     * only closes this screen.
     */
    private boolean isSelf;
    
    /**
     * Opens the item at this index of feedItems. News opens from its id and catId. Long text opens
     * only when it has a non-empty fid. Everything else goes to openItemDetail.
     */
    private void openItem(int position)
    {
        FeedVO item = feedItems.get(position);
        if (item.getResType() == ResType.NEWS)
        {
            Intent intent = new Intent(this, NewsDetailActivity.class);
            intent.putExtra("newsModel", new NewsVO(item.getNewsId(), item.getNewsUrl()));
            startActivity(intent);
        }
        else if (item.getResType() == ResType.LONG_TEXT)
        {
            if(!CommonUtils.isNullOrEmpty(item.getFid()))
            {
                Intent intent = new Intent(this, LongTextDetailActivity.class);
                intent.putExtra("fid", item.getFid());
                intent.putExtra("rootDelete", item.getRootDelete());
                startActivity(intent);
            }
        }
        else
        {
            openItemDetail(item, position);
        }
    }
    
    /**
     * Does nothing when fid is empty. QUESTION items open the question detail screen and all other
     * types open the hall detail screen, each started for a result with the row position and the
     * rootDelete flag.
     */
    private void openItemDetail(FeedVO item, int position)
    {
        
        if (!CommonUtils.isNullOrEmpty(item.getFid()))
        {
            
            Intent intent;
            if(item.getResType() == ResType.QUESTION){
                intent=new Intent(this, QuestionDetailActivity.class);
            }else{
                intent=new Intent(this, NewHallDetailActivity.class);
            }
            intent.putExtra("fid", item.getFid());
            intent.putExtra("position", position);
            intent.putExtra("rootDelete", item.getRootDelete());
            startActivityForResult(intent, 0);
        }
    }
    
    /**
     * A blank message becomes the generic network error. If rows are already shown, only a toast
     * appears; otherwise the error panel is shown. hideLoading runs first because it hides
     * errorView.
     */
    private void showError(String error)
    {
        
        hideLoading();
        
        if (CommonUtils.isNullOrEmpty(error))
        {
            error = getString(R.string.netconnecterror);
        }
        
        if (!CommonUtils.isListEmpty(feedItems))
        {
            showShortToast(error);
        }
        else
        {
            
            errorView.setVisibility(View.VISIBLE);
            
            refreshButton.setText("刷新");
            
            descriptionText.setText(error);
        }
    }
    
    private void initViews()
    {
        
        loadingView = findViewById(R.id.layout_loading_stream);
        loadingAnimation = (AnimationDrawable)((ImageView)findViewById(R.id.iv_loading_in)).getBackground();
        
        errorView = findViewById(R.id.layout_error_stream);
        descriptionText = (TextView)findViewById(R.id.tv_description);
        refreshButton = (Button)findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(this);
        
        // Starts with an empty list so checks on feedItems have a list to look at before the first
        // load finishes.
        feedItems = new ArrayList<FeedVO>();
        
        titleText = (TextView)findViewById(R.id.tv_title);
        titleText.setText(userName+"的动态");
        
        backView = (ImageView)findViewById(R.id.iv_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);
        
        listView = (DragListView)findViewById(R.id.list);
        // 0xFFFFFFFF is opaque white.
        listView.setBackgroundColor(0xFFFFFFFF);
        // With LV_ALL and this activity set as the OnRefreshListener, the list's refresh and
        // load-more actions reach onRefresh and onLoadMore.
        listView.setPullType(ListViewPullType.LV_ALL);
        listView.setDividerHeight(0);
        listView.setOnRefreshListener(this);
        listView.setDividerHeight(0);
        
        View headerView = LayoutInflater.from(this).inflate(R.layout.friend_stream_head, null);
        ImageView imageView = (ImageView)headerView.findViewById(R.id.iv_user_image);
        imageView.setOnClickListener(this);
        TextView nameText = (TextView)headerView.findViewById(R.id.tv_name);
        nameText.setText(userName);
        // This lookup runs directly on the main thread during setup, before the first feed load
        // starts; the avatar URL and user type for the header come from its result.
        UserVO user=socialService.getUserBrief(uid);
        //小头像
        ImageLoader.getInstance().displayImage(user.getAvatarUrl(),imageView,ImageOptions.defaultItemOptions());
        //加V
        AppUiHelper.setUserTypeDrawable(nameText, user.getUserType());
        listView.addHeaderView(headerView);
        
        // Setup ends by stamping the refresh time, showing the overlay and starting the first
        // load, so onCreate needs no further call.
        updateRefreshTime();
        
        showLoadingView();
        loadStream();
    }
    
    private void showLoadingView()
    {
        
        if (loadingView != null && errorView != null && loadingAnimation != null)
        {
            loadingView.setVisibility(View.VISIBLE);
            loadingAnimation.start();
            errorView.setVisibility(View.GONE);
        }
    }
    
    private void hideLoading()
    {
        if (loadingView != null && errorView != null && loadingAnimation != null)
        {
            loadingView.setVisibility(View.GONE);
            loadingAnimation.stop();
            errorView.setVisibility(View.GONE);
        }
    }
    
    
    /**
     * Fetches the first page with 0L and 0 as the timestamp and count, where onLoadMore passes the
     * last item's timestamp and the list size.
     */
    private void loadStream(){
        
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>()
        {
            
            private List<FeedVO> firstFeeds = null;
            
            @Override
            protected Boolean doInBackground(Void... params)
            {
                boolean ok=false;
                try
                {
                    firstFeeds = socialService.getUserFeeds(uid, 0L, 0);
                    
                    ok=true;
                }
                catch (Exception e)
                {
                    errorMessage = e.getMessage();
                }
                return ok;
            }
            
            @Override
            protected void onPostExecute(Boolean ok)
            {
                
                super.onPostExecute(ok);
                
                hideLoading();
                
                if (ok)
                {
                    feedItems = firstFeeds;
                    if (!CommonUtils.isListEmpty(feedItems)) {
                        // A first page of 12 items sets LV_OVER because nothing more is expected;
                        // exactly 20 sets LV_NORMAL so load-more stays on. An empty or null result
                        // uses LV_REMOVE.
                        if (feedItems.size() < 20) {
                            listView.setLoadMoreState(LoadMoreState.LV_OVER);
                        }
                        else {
                            listView.setLoadMoreState(LoadMoreState.LV_NORMAL);
                        }
                    }
                    else
                    {
                        listView.setLoadMoreState(LoadMoreState.LV_REMOVE);
                    }
                    refreshAdapter();
                }
                else
                {
                    // refreshAdapter is not reached on failure, so the pull indicator is stopped
                    // here.
                    listView.onRefreshComplete();
                    showError(errorMessage);
                }
            }
        };
        
        // From API 11, AsyncTask.execute runs tasks one at a time, so the thread pool executor is
        // used to keep this load from queuing behind other tasks. Older versions keep plain
        // execute.
        if (Build.VERSION.SDK_INT > 10) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            task.execute();
        }
    }
    
    private void updateRefreshTime()
    {
        if (listView != null)
        {
            listView.setLastRefreshTime("上次刷新 : "
                + CommonUtils.formatTimestamp(System.currentTimeMillis(), false));
        }
    }
    
    /**
     * Always stops the refresh indicator first. A non-empty list creates the adapter or updates
     * the existing one, and the item listener is set again each time. An empty or null list
     * removes the adapter so no rows remain.
     */
    private void refreshAdapter()
    {
        listView.onRefreshComplete();
        
        if (!CommonUtils.isListEmpty(feedItems))
        {
            listView.setVisibility(View.VISIBLE);
            
            if (feedAdapter == null)
            {
                feedAdapter = new FriendStreamAdapter(FriendStreamActivity.this, listView);
                feedAdapter.setItems(feedItems);
                listView.setAdapter(feedAdapter);
            }
            else
            {
                feedAdapter.setItems(feedItems);
                feedAdapter.notifyDataSetChanged();
            }
            
            feedAdapter.setListener(new OnStreamItemListener()
            {
                
                @Override
                public void onItemClick(int position)
                {
                    openItem(position);
                }
            });
            
        }
        else
        {
            feedAdapter = null;
            listView.setAdapter(feedAdapter);
        }
    }
    
    @Override
    public void onRefresh()
    {
        updateRefreshTime();
        // Clearing the adapter makes refreshAdapter build a new one from the new first page.
        feedAdapter = null;
        loadStream();
    }
    
    @Override
    public void onLoadMore()
    {
        
        new AsyncTask<Void, Void, Boolean>()
        {
            
            private List<FeedVO> moreFeeds = null;
            
            private long lastFeedTime = 0;
            
            // Captures which list this page belongs to. onPostExecute compares it by reference
            // with feedItems to detect a refresh that ran in the meantime.
            private List<FeedVO> baseItems = feedItems;
            
            @Override
            protected Boolean doInBackground(Void... params)
            {
                boolean ok = false;
                
                try
                {
                    // With 20 items loaded, the 20th item's timestamp and the count 20 are sent.
                    // An empty list throws here, and that is reported through the failure branch.
                    lastFeedTime = baseItems.get(baseItems.size() - 1).getTimestamp();
                    moreFeeds = socialService.getUserFeeds(uid, lastFeedTime,
                        baseItems.size());
                    
                    ok = true;
                }
                catch (Exception e)
                {
                    
                    errorMessage = e.getMessage();
                }
                
                return ok;
            }
            
            @Override
            protected void onPostExecute(Boolean ok)
            {
                // If a refresh replaced feedItems while this page loaded, the result is dropped,
                // so an older page is never appended to the new list.
                if (baseItems != feedItems)
                {
                    return;
                }
                if (ok)
                {
                    if (!CommonUtils.isListEmpty(moreFeeds))
                    {
                        feedItems.addAll(moreFeeds);
                        // For example, 7 more items set LV_OVER and 20 set LV_NORMAL; an empty or
                        // null page also sets LV_OVER.
                        if (moreFeeds.size() < 20) {
                            listView.setLoadMoreState(LoadMoreState.LV_OVER);
                        }
                        else {
                            listView.setLoadMoreState(LoadMoreState.LV_NORMAL);
                        }
                        
                    }
                    else
                    {
                        listView.setLoadMoreState(LoadMoreState.LV_OVER);
                    }
                    refreshAdapter();
                }
                else if (!CommonUtils.isNullOrEmpty(errorMessage))
                {
                    
                    showShortToast(errorMessage);
                    // The message is cleared after it is shown, so a later failure without a
                    // message of its own shows the generic error instead of repeating this one.
                    errorMessage = null;
                }
                else
                {
                    showShortToast(getString(R.string.netconnecterror));
                }
                
            }
            
        }.execute();
    }
    
    @Override
    public void onClick(View v)
    {
        
        switch (v.getId())
        {
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_user_image:
                // For the user's own feed the avatar only closes the screen. For anyone else the
                // profile opens only when AppUiHelper.checkUserInfoComplete returns true.
                if(isSelf){
                    finish();
                }else{
                    if(AppUiHelper.checkUserInfoComplete(this)){
                        Intent intent = new Intent(this, ProfileFriendActivity.class);
                        intent.putExtra("uid", uid);
                        startActivity(intent);
                    }
                }
                
                break;
            case R.id.btn_refresh:
                // The reload fetches the first page again and keeps the existing adapter, which is
                // then updated in place.
                showLoadingView();
                loadStream();
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.mario_custom_listview);
        
        socialService = new MessageService(this);
        // The extras are read before initViews because the title, the header and the loads all use
        // them.
        uid = getIntent().getStringExtra("uid");
        userName = getIntent().getStringExtra("name");
        isSelf = getIntent().getBooleanExtra("status", false);
        
        initViews();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        StatService.onResume(this);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        StatService.onPause(this);
    }
    
}
