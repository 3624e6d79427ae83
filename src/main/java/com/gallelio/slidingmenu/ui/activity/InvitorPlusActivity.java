/*
 * Loads a tree of users for the forwardId extra on a background thread and shows it in an
 * ExpandableListView with every group expanded. onCreate shows the loading view and starts the
 * load, and the refresh button repeats that same pair of calls. When the load ends, the loading
 * view is hidden. On success the list is refreshed. On failure, showError shows the full error
 * layout if nothing has been loaded yet, or only a toast if a list is already on screen.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.QuestionService;
import com.gallelio.slidingmenu.ui.adapter.InviteGroupAdapter;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;

import java.util.List;

/**
 * Show total invitor list
 */
public class InvitorPlusActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Taken from the intent extra and passed unchanged to getUserTree on every load.
     */
    private String forwardId;
    private QuestionService inviterService;
    /**
     * Written on the background thread and read on the UI thread in onPostExecute, refreshList and
     * showError. A failed load does not touch it, so a list shown earlier stays in place.
     */
    private List<UserVO> inviters;
    private ExpandableListView listView;
    private InviteGroupAdapter listAdapter;

    private View loadingLayout;
    private AnimationDrawable loadingAnimation;
    private View errorLayout;
    private TextView descriptionView;
    private Button refreshButton;
    private TextView titleView;
    private ImageView backButton;

    /**
     * Show the error layout when there is no data, otherwise a toast
     */
    private void showError(String errorMessage) {
        // Falls back to the network-error string when the message is null or empty, for example
        // when an exception carries no message.
        if (CommonUtils.isNullOrEmpty(errorMessage)) {
            errorMessage = getString(R.string.netconnecterror);
        }
        if (CommonUtils.isListEmpty(inviters)) {
            errorLayout.setVisibility(View.VISIBLE);
            refreshButton.setText("刷新");
            descriptionView.setText(errorMessage);
        } else {
            this.showShortToast(errorMessage);
        }
    }

    /**
     * load invitors form server
     */
    private void loadInviters() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // Runs off the UI thread. Any exception becomes false, and its message is kept
                    // in errorMessage for onPostExecute.
                    inviters = inviterService.getUserTree(forwardId);
                    return true;
                } catch (Exception ex) {
                    errorMessage = ex.getMessage();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Hides both the loading and the error layouts before branching, so that only
                // showError can bring the error layout back.
                hideLoading();
                if (result) {
                    refreshList();
                } else {
                    showError(errorMessage);
                }
            }
        }.execute();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("邀请人列表");
        this.backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        refreshButton = (Button) findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(this);
        loadingLayout = findViewById(R.id.layout_loading_stream);
        ImageView loadingIcon = (ImageView) findViewById(R.id.iv_loading_in);
        // The loading icon's background must be an AnimationDrawable, otherwise this cast throws.
        loadingAnimation = (AnimationDrawable) loadingIcon.getBackground();
        errorLayout = findViewById(R.id.layout_error_stream);
        descriptionView = (TextView) findViewById(R.id.tv_description);
        this.listView = (ExpandableListView) this.findViewById(R.id.exl_listview);
    }

    /**
     * Show the loading layout
     */
    private void showLoadingView() {
        // Does nothing until initViews has found all three views, so calling it before setup
        // cannot dereference a null view.
        if (null != loadingLayout && null != errorLayout && null != loadingAnimation) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingAnimation.start();
            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hide the loading layout
     */
    private void hideLoading() {
        if (null != loadingLayout && null != errorLayout && null != loadingAnimation) {
            loadingLayout.setVisibility(View.GONE);
            loadingAnimation.stop();
            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * refresh list
     */
    @SuppressWarnings("unchecked")
    protected void refreshList() {
        // A null or empty result leaves whatever is shown unchanged. The adapter is created once,
        // and later loads swap its groups and notify it.
        if (!CommonUtils.isListEmpty(inviters)) {
            if (null == listAdapter) {
                listAdapter = new InviteGroupAdapter(this);
                listAdapter.setGroups(inviters);
                listView.setAdapter(listAdapter);
            } else {
                listAdapter.setGroups(inviters);
                listAdapter.notifyDataSetChanged();
            }
            // Every group is expanded. Passing null to setGroupIndicator removes the default
            // expand arrow from the group rows.
            for (int i = 0, count = inviters.size(); i < count; i++) {
                listView.expandGroup(i);
            }
            listView.setGroupIndicator(null);
        }
    }

    /**
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_refresh:
            showLoadingView();
            loadInviters();
            break;

        case R.id.iv_back:
            finish();
            break;

        default:
            break;
        }
    }

    /**
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invitor_plus_main);
        inviterService = new QuestionService(this);
        forwardId = getIntent().getStringExtra("forwardId");
        initViews();
        showLoadingView();
        loadInviters();
    }

}
