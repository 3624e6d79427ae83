/*
 * Shows a screen where the user picks labels from a list fetched through UserService and returns
 * the picks to the caller. onCreate shows a loading view and starts loadLabels. Its background
 * task fetches the labels and stores an unselected copy of each. On success showLabels rebuilds
 * the flow layout with one tappable TextView per label; on failure showError shows a toast or the
 * error panel. Taps toggle the selected flag on the shared labels list, canSelectMore caps how
 * many may be on, and the confirm button packs the selected ones into the result intent.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.component.LabelFlowLayout;
import com.gallelio.slidingmenu.ui.vo.UserLabelVO;
import com.velrilin.main.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @desc 选择标签页面
 */
public class SelectLabelActivity extends BaseActivity implements OnClickListener {

    private View loadingLayout;
    private AnimationDrawable loadingAnimation;

    private View errorLayout;
    private Button refreshButton;
    private TextView descriptionView;

    /**
     * Label copies the screen works on; each view's tag is an index into this list. It starts
     * empty, so confirming or counting before the first load finishes sees no labels rather than
     * null.
     */
    private List<UserLabelVO> labels = new ArrayList<UserLabelVO>();
    /**
     * Labels as the service returned them; showLabels and showError only check whether this is
     * empty, to decide whether anything was loaded.
     */
    private List<UserLabelVO> serverLabels;

    /**
     * Selection cap. It is set to 4 on each load attempt that reaches it; before that it is 0, so
     * canSelectMore returns false (0 < 0).
     */
    private int maxLabelCount;

    private UserService labelService;

    private TextView maxLabelTip;

    private LabelFlowLayout labelFlowLayout;

    /**
     * 加载标签数据
     */
    private void loadLabels() {
        // This runs on a background thread. It fills serverLabels, loadedLabels and maxLabelCount;
        // onPostExecute then hands loadedLabels to labels on the UI thread.
        new AsyncTask<Void, Void, Boolean>() {
            // Filled only on the worker thread and handed to labels in onPostExecute, so the UI
            // thread never reads a half-built list.
            private final List<UserLabelVO> loadedLabels = new ArrayList<UserLabelVO>();

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean sucessFlag = false;
                try {
                    serverLabels = labelService.loadLabels(false);
                    maxLabelCount = 4;
                    if (!CommonUtils.isListEmpty(serverLabels)) {
                        for (UserLabelVO vo : serverLabels) {
                            // The flag is cleared on the service's object before cloning, so every
                            // copy starts unselected.
                            vo.setSelected(false);
                            loadedLabels.add((UserLabelVO) vo.clone());
                        }
                    }
                    sucessFlag = true;
                } catch (Exception e) {
                    // Kept for onPostExecute, which passes it to showError; a null or empty
                    // message is replaced there by the network-error string.
                    errorMessage = e.getMessage();
                    sucessFlag = false;
                }
                return sucessFlag;
            }

            @Override
            protected void onPostExecute(Boolean sucessFlag) {
                hideLoading();
                if (sucessFlag) {
                    // The list is replaced, not merged, so a refresh drops every earlier
                    // selection.
                    labels = loadedLabels;
                    showLabels();
                } else {
                    showError(errorMessage);
                }
            }

        }.execute();
    }

    private void showLabels() {
        // A null or empty result leaves the flow layout untouched, so views from an earlier load
        // stay on screen.
        if (!CommonUtils.isListEmpty(serverLabels)) {
            maxLabelTip.setText("最多选择" + maxLabelCount + "个标签");

            // One params object is shared by every label view: margins of 20 px left and top, 10
            // px right and bottom.
            MarginLayoutParams viewParameters = new MarginLayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            viewParameters.leftMargin = 20;
            viewParameters.rightMargin = 10;
            viewParameters.topMargin = 20;
            viewParameters.bottomMargin = 10;

            // Clearing first makes a reload rebuild the views instead of appending a second set.
            labelFlowLayout.removeAllViews();
            for (int index = 0; index < labels.size(); index++) {
                final UserLabelVO vo = labels.get(index);
                TextView view = new TextView(SelectLabelActivity.this);
                view.setText(vo.getLabelName());
                if (vo.isSelected()) {
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundResource(R.drawable.shape_user_label_selected);
                } else {
                    view.setTextColor(Color.parseColor("#333333"));
                    view.setBackgroundResource(R.drawable.shape_user_label);
                }
                view.setTextSize(16);
                // The index tag lets the click listener find its label in labels. It stays valid
                // because labels is only replaced by a load, and that load also rebuilds the
                // views.
                view.setTag(index);
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int tag = (Integer) v.getTag();
                        UserLabelVO vo = labels.get(tag);
                        // Turning a label off is always allowed; turning one on only while fewer
                        // than maxLabelCount are on. Example: with a cap of 4 and 4 selected,
                        // tapping a fifth shows the toast, while tapping one of the four deselects
                        // it.
                        if (canSelectMore() || vo.isSelected()) {
                            vo.setSelected(!vo.isSelected());
                            TextView tv = (TextView) v;
                            if (vo.isSelected()) {
                                tv.setTextColor(Color.WHITE);
                                tv.setBackgroundResource(R.drawable.shape_user_label_selected);
                            } else {
                                tv.setTextColor(Color.parseColor("#333333"));
                                tv.setBackgroundResource(R.drawable.shape_user_label);
                            }
                        } else {
                            showShortToast("最多可选择" + maxLabelCount + "个标签");
                        }
                    }
                });
                labelFlowLayout.addView(view, viewParameters);
            }
        }
    }

    private void initViews() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);

        Button btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setText("确定");
        btn_right.setBackgroundColor(0);
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setOnClickListener(this);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("选择标签");
        maxLabelTip = (TextView) findViewById(R.id.tv_max_label_tip);

        loadingLayout = findViewById(R.id.layout_loading_label);
        ImageView ivloadinling = (ImageView) findViewById(R.id.iv_loading_in);
        loadingAnimation = (AnimationDrawable) ivloadinling.getBackground();

        errorLayout = findViewById(R.id.layout_error_label);
        descriptionView = (TextView) findViewById(R.id.tv_description);
        refreshButton = (Button) findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(this);

        labelFlowLayout = (LabelFlowLayout) findViewById(R.id.layout_label_flow);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_right:
                // Collects the selected labels in list order, passing the same objects the screen
                // holds.
                List<UserLabelVO> selectedLabels = new ArrayList<UserLabelVO>();
                for (UserLabelVO vo : labels) {
                    if (vo.isSelected()) {
                        selectedLabels.add(vo);
                    }
                }
                // With nothing selected the screen stays open and shows a "please select a label"
                // toast instead of returning an empty list.
                if (!CommonUtils.isListEmpty(selectedLabels)) {
                    Intent intent = new Intent();
                    // The caller reads the result under "labelList".
                    intent.putExtra("labelList", (Serializable) selectedLabels);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    showShortToast("请选择标签!");
                }
                break;
            case R.id.btn_refresh:
                // showLoading also hides the error panel before the new load starts.
                showLoading();
                loadLabels();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_label);
        labelService = new UserService(this);
        initViews();

        showLoading();
        loadLabels();
    }

    /**
     * Counts by scanning every label on each call; there is no running total to keep in sync.
     */
    private boolean canSelectMore() {
        int selectedCount = 0;
        for (UserLabelVO vo : labels) {
            if (vo.isSelected()) {
                selectedCount++;
            }
        }
        return selectedCount < maxLabelCount;
    }

    public void showError(String errorMessage) {
        hideLoading();
        if (CommonUtils.isNullOrEmpty(errorMessage)) {
            errorMessage = getString(R.string.netconnecterror);
        }
        // If labels were already loaded, a failure only shows a toast. Otherwise the error panel
        // with its refresh button appears, and that button is the only way to retry.
        if (!CommonUtils.isListEmpty(serverLabels)) {
            showShortToast(errorMessage);
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            refreshButton.setText("刷新");
            descriptionView.setText(errorMessage);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Back finishes without setting a result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    public void showLoading() {
        // The null checks make this a no-op if it is called before initViews has found the views.
        if (loadingLayout != null && errorLayout != null && loadingAnimation != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingAnimation.start();
            errorLayout.setVisibility(View.GONE);
        }
    }

    private void hideLoading() {
        if (loadingLayout != null && errorLayout != null && loadingAnimation != null) {
            loadingLayout.setVisibility(View.GONE);
            loadingAnimation.stop();
            errorLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are both reported to StatService.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
