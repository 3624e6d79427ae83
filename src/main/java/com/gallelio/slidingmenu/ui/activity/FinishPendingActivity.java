/*
 * Shows the group notices that have already been handled, as a read-only list that is loaded when
 * the screen opens. onCreate builds the views, shows a loading overlay and starts an AsyncTask.
 * The task fetches the list on a worker thread, then returns to the UI thread, hides the overlay
 * and calls either showList or showError. The error state and the empty state share one panel,
 * errorView with descriptionText. The refresh button shows the overlay again and repeats the same
 * load.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.MessageService;
import com.gallelio.slidingmenu.ui.adapter.PendingApplyAdapter;
import com.gallelio.slidingmenu.ui.component.DragListView;
import com.gallelio.slidingmenu.ui.component.DragListView.ListViewPullType;
import com.gallelio.slidingmenu.ui.vo.GroupNoticeVO;
import com.velrilin.main.R;

import java.util.List;

/**
 * 我已处理的
 */
public class FinishPendingActivity extends BaseActivity implements OnClickListener
{
    
    private ImageView backView;
    
    private TextView titleText;
    
    
    private DragListView listView;
    private List<GroupNoticeVO> finishedItems;
    private PendingApplyAdapter itemAdapter;
    
    private MessageService socialService;
    
    private View loadingView;
    
    private AnimationDrawable loadingAnimation;
    
    private View errorView;
    
    private TextView descriptionText;
    private Button refreshButton;
    
    /**
     * Shows a failure without wiping rows already on screen. A blank message becomes the generic
     * network error string. If rows exist, only a toast appears. Otherwise the full error panel is
     * shown. hideLoading runs first because it also sets errorView to GONE, and calling it later
     * would hide the panel shown here.
     */
    private void showError(String error)
    {
        
        hideLoading();
        
        if (CommonUtils.isNullOrEmpty(error))
        {
            error = getString(R.string.netconnecterror);
        }
        
        if (!CommonUtils.isListEmpty(finishedItems))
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
        
        titleText = (TextView)findViewById(R.id.tv_title);
        titleText.setText("已处理的事项");
        
        backView = (ImageView)findViewById(R.id.iv_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);
        
        listView = (DragListView)findViewById(R.id.list);
        // The list uses LV_DISABLE and this class sets no refresh listener, so in this class the
        // list can only be reloaded through the refresh button.
        listView.setPullType(ListViewPullType.LV_DISABLE);
        listView.setDividerHeight(0);
        
        loadingView = findViewById(R.id.layout_loading);
        // The cast needs the iv_loading_in image in the layout to have an animation drawable as
        // its background; any other drawable throws ClassCastException here.
        loadingAnimation = (AnimationDrawable)((ImageView)findViewById(R.id.iv_loading_in)).getBackground();
        
        errorView = findViewById(R.id.layout_error);
        descriptionText = (TextView)findViewById(R.id.tv_description);
        refreshButton = (Button)findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(this);
    }
    
    private void loadData()
    {
        // doInBackground runs off the UI thread and returns only a success flag. The exception
        // message goes into the shared errorMessage field so onPostExecute can pass it to
        // showError.
        new AsyncTask<Void, Void, Boolean>()
        {
            
            @Override
            protected Boolean doInBackground(Void... params)
            {
                
                boolean ok = false;
                
                try
                {
                    // finishedItems is replaced only when the call returns. After an exception it
                    // keeps its previous contents, so showError can still tell whether rows are
                    // already displayed.
                    finishedItems = socialService.getGroupInvites();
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
                super.onPostExecute(ok);
                
                hideLoading();
                
                if (ok)
                {
                    showList();
                }
                else
                {
                    showError(errorMessage);
                }
            }
        }.execute();
    }
    
    /**
     * The adapter is created once, on the first non-empty result. Later loads hand it the new list
     * and call notifyDataSetChanged. A null or empty list hides the list view and shows the empty
     * message instead.
     */
    private void showList()
    {
        
        if (!CommonUtils.isListEmpty(finishedItems))
        {
            listView.setVisibility(View.VISIBLE);
            if (itemAdapter == null)
            {
                itemAdapter = new PendingApplyAdapter(FinishPendingActivity.this);
                itemAdapter.setItems(finishedItems);
                listView.setAdapter(this.itemAdapter);
            }
            else
            {
                itemAdapter.setItems(finishedItems);
                itemAdapter.notifyDataSetChanged();
            }
        }
        else
        {
            listView.setVisibility(View.GONE);
            showEmpty();
        }
    }
    
    private void showLoadingView()
    {
        // The null checks make this a no-op if it is called before initViews has bound the views.
        if (loadingView != null && errorView != null && loadingAnimation != null)
        {
            loadingView.setVisibility(View.VISIBLE);
            loadingAnimation.start();
            errorView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Besides stopping the animation, this also hides errorView, so any caller that wants the
     * error panel visible must call this first.
     */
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
     * Reuses the error panel as the empty state, with the refresh button hidden and a fixed
     * message.
     */
    private void showEmpty()
    {
        errorView.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.GONE);
        descriptionText.setText("暂无已处理事项");
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_back:
                finish();
                break;

            case R.id.btn_refresh:
                // Showing the overlay also hides the error panel, so the panel does not sit under
                // the spinner while the reload runs.
                showLoadingView();
                loadData();
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.will_pending_main);
        socialService = new MessageService(this);
        
        // Must come after setContentView, because every lookup reads the inflated layout. It must
        // also come before showLoadingView, whose null checks would otherwise skip it silently.
        initViews();
        
        showLoadingView();
        loadData();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // StatService receives each resume here and the matching pause in onPause, so the two
        // calls stay paired for every visible period.
        StatService.onResume(this);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        StatService.onPause(this);
    }
}
