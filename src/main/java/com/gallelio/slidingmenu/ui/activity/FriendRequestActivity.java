/*
 * Lists the user's incoming friend requests and lets the user accept or refuse each one.
 * loadRequests fetches the whole list on a worker thread when the screen is created, when refresh
 * is tapped and on every onRestart; a result replaces requests only if the fetch succeeded. The
 * adapter's pass callback calls acceptRequest. Its ignore callback stores the row in
 * selectedRequest and opens InputToolActivity with request code 123, and the returned "content"
 * text reaches refuseRequest through onActivityResult. Both actions change the dealResult of the
 * row's own RequestVO and redraw with showRequests, without fetching the list again. Tapping a row
 * opens a profile only while that request is still GONING.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.BonConstants.DealResult;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.FriendService;
import com.gallelio.slidingmenu.ui.activity.InputToolActivity.UpdateType;
import com.gallelio.slidingmenu.ui.adapter.FriendRequestAdapter;
import com.gallelio.slidingmenu.ui.adapter.FriendRequestAdapter.OnFriendRequestListener;
import com.gallelio.slidingmenu.ui.component.DragListView;
import com.gallelio.slidingmenu.ui.component.DragListView.ListViewPullType;
import com.gallelio.slidingmenu.ui.vo.RequestVO;
import com.velrilin.main.R;

import java.util.List;

public class FriendRequestActivity extends BaseActivity implements OnClickListener, OnItemClickListener
{
    
    private ImageView backView;
    
    private TextView titleText;
    
    private Button addFriendButton;
    
    private DragListView listView;
    private List<RequestVO> requests;
    private FriendRequestAdapter requestAdapter;
    
    private FriendService requestService;
    
    private View loadingView;
    
    private AnimationDrawable loadingAnimation;
    
    private View errorView;
    
    private TextView errorText;
    private Button refreshButton;
    
    private View emptyView;
    private TextView addFriendText;
    
    /**
     * Holds the row chosen by onIgnoreClick while the input tool is open. refuseRequest reads it
     * when the text comes back, so it must be set before refuseRequest runs.
     */
    private RequestVO selectedRequest;
    
    /**
     * Sends the accept call with the request's id while a loading dialog is shown. On success the
     * same RequestVO inside requests is marked ACCPTED and the list is redrawn. On failure a toast
     * shows the exception message, or the generic network error when that message is blank.
     */
    private void acceptRequest(final RequestVO request)
    {
        
        showLoadingDialog(false);
        
        new AsyncTask<Void, Void, Boolean>()
        {
            
            @Override
            protected Boolean doInBackground(Void... params)
            {
                
                boolean ok = false;
                
                try
                {
                    requestService.acceptRequest(request.getRequestId());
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
                
                dismissLoadingDialog();
                
                if (ok)
                {
                    showShortToast(getString(R.string.friend_request_accept));
                    // Updating the object already in the list lets the row show its new state
                    // without another fetch, because the adapter holds that same list.
                    request.setDealResult(DealResult.ACCPTED);
                    showRequests();
                }
                else if (!CommonUtils.isNullOrEmpty(errorMessage))
                {
                    showShortToast(errorMessage);
                }
                else
                {
                    showShortToast(getString(R.string.netconnecterror));
                }
            }
        }.execute();
    }
    
    private void initViews()
    {
        
        titleText = (TextView)findViewById(R.id.tv_title);
        titleText.setText("好友请求");
        
        backView = (ImageView)findViewById(R.id.iv_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);
        
        addFriendButton = (Button)findViewById(R.id.btn_right);
        addFriendButton.setVisibility(View.VISIBLE);
        addFriendButton.setText("添加好友");
        // A color of 0 is fully transparent in ARGB, so the button's background is cleared.
        addFriendButton.setBackgroundColor(0);
        addFriendButton.setOnClickListener(this);
        
        loadingView = findViewById(R.id.layout_loading);
        loadingAnimation = (AnimationDrawable)((ImageView)findViewById(R.id.iv_loading_in)).getBackground();
        
        errorView = findViewById(R.id.layout_error);
        errorText = (TextView)findViewById(R.id.tv_description);
        refreshButton = (Button)findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(this);
        
        listView = (DragListView)findViewById(R.id.list);
        listView.setPullType(ListViewPullType.LV_DISABLE);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(this);
        
        emptyView = findViewById(R.id.layout_empty_friend);
        addFriendText = (TextView)findViewById(R.id.tv_add_friend);
        addFriendText.setOnClickListener(this);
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
    
    /**
     * Unlike the other screens, this does not call hideLoading itself; loadRequests' onPostExecute
     * has already done so. Existing rows get only a toast, so a failed reload never blanks a list
     * that is on screen.
     */
    private void showError(String error)
    {
        
        if (CommonUtils.isNullOrEmpty(error))
        {
            error = getString(R.string.netconnecterror);
        }
        
        if (!CommonUtils.isListEmpty(requests))
        {
            showShortToast(error);
        }
        else
        {
            
            errorView.setVisibility(View.VISIBLE);
            
            refreshButton.setText("刷新");
            
            errorText.setText(error);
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
    
    private void loadRequests()
    {
        
        new AsyncTask<Void, Void, Boolean>()
        {
            // The result is held in the task and copied into requests on the UI thread only on
            // success. A failed reload therefore leaves the previous list in place.
            private List<RequestVO> loaded;
            
            @Override
            protected Boolean doInBackground(Void... params)
            {
                
                boolean ok = false;
                
                try
                {
                    // Integer.MAX_VALUE and 0 are passed, and the list has paging disabled, so
                    // this one call is the only fetch this screen makes for the list.
                    loaded = requestService.loadFriendRequests(Integer.MAX_VALUE, 0);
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
                
                hideLoading();
                
                if (ok)
                {
                    requests = loaded;
                    showRequests();
                }
                else
                {
                    showError(errorMessage);
                }
            }
        }.execute();
    }
    
    /**
     * Rebinds the list after a load or after a local change to a row. The listener is set again on
     * every call. Its positions index straight into requests, the same list the adapter was given,
     * so both must stay in step.
     */
    private void showRequests()
    {
        if (!CommonUtils.isListEmpty(requests))
        {
            emptyView.setVisibility(View.GONE);
            
            if (requestAdapter == null)
            {
                requestAdapter = new FriendRequestAdapter(this);
                requestAdapter.setRequests(requests);
                listView.setAdapter(requestAdapter);
            }
            else
            {
                requestAdapter.setRequests(requests);
                requestAdapter.notifyDataSetChanged();
            }
            
            requestAdapter.setListener(new OnFriendRequestListener()
            {
                
                @Override
                public void onPassClick(int position)
                {
                    RequestVO request = requests.get(position);
                    acceptRequest(request);
                }
                
                @Override
                public void onIgnoreClick(int position)
                {
                    
                    selectedRequest = requests.get(position);
                    
                    openInputTool();
                }
            });
        }
        else
        {
            // The empty layout is made visible and any old rows are removed from the list view.
            emptyView.setVisibility(View.VISIBLE);
            if (requestAdapter != null)
            {
                // Dropping the adapter clears the old rows, and the next non-empty result builds a
                // new adapter through the null branch above.
                listView.setAdapter(null);
                requestAdapter = null;
            }
        }
    }
    
    private void openInputTool()
    {
        Intent intent = new Intent(this, InputToolActivity.class);
        intent.putExtra("type", UpdateType.REFUSE_FRIEND);
        // Request code 123 is what onActivityResult checks to route the entered text to
        // refuseRequest.
        startActivityForResult(intent, 123);
    }
    
    /**
     * Sends the refusal text for selectedRequest. On success it marks that request REFUSED and
     * redraws; failures show a toast in the same way as acceptRequest.
     */
    public void refuseRequest(final String comment)
    {
        
        showLoadingDialog(false);
        
        new AsyncTask<Void, Void, Boolean>()
        {
            
            @Override
            protected Boolean doInBackground(Void... params)
            {
                
                boolean ok = false;
                
                try
                {
                    requestService.respondToRequest(selectedRequest.getRequestId(), comment);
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
                
                dismissLoadingDialog();
                
                if (ok)
                {
                    selectedRequest.setDealResult(DealResult.REFUSED);
                    showRequests();
                }
                else if (!CommonUtils.isNullOrEmpty(errorMessage))
                {
                    showShortToast(errorMessage);
                }
                else
                {
                    showShortToast(getString(R.string.netconnecterror));
                }
            }
        }.execute();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Cancelling the input tool, or returning no data, does nothing; selectedRequest then
        // keeps the last chosen row until the next ignore tap.
        if (requestCode == 123 && resultCode == RESULT_OK && data != null)
        {
            refuseRequest(data.getStringExtra("content"));
        }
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
                showLoadingView();
                loadRequests();
                break;
            
            // The header button and the link in the empty layout both open the add-friend screen.
            // onActivityResult here acts only on code 123, so that screen's result is not used,
            // but the onRestart reload still runs when the user comes back.
            case R.id.btn_right:
            case R.id.tv_add_friend:
                Intent intent = new Intent(this, AddFriendNewActivity.class);
                startActivityForResult(intent, 0);
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.friend_request_main);
        requestService = new FriendService(this);
        
        initViews();
        
        showLoadingView();
        loadRequests();
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        
        // The position is used directly as an index into requests.
        RequestVO request = requests.get(position);
        
        // Only requests still in the GONING state open the sender's profile; taps on rows already
        // accepted or refused do nothing.
        if (request.getDealResult() == DealResult.GONING)
        {
            
            Intent intent = new Intent(this, RequestUserProfileActivity.class);
            intent.putExtra("user", request);
            startActivity(intent);
        }
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        
        boolean ok = false;
        
        // The back key finishes the activity and reports the event as handled; every other key
        // falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            ok = true;
        }
        else {
            ok = super.onKeyDown(keyCode, event);
        }
        
        return ok;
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
    
    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Runs each time the activity comes back from the stopped state, for example after the
        // profile or add-friend screen closes, so the list is fetched again. No loading overlay is
        // shown, and the old rows stay until the result arrives.
        loadRequests();
    }
}
