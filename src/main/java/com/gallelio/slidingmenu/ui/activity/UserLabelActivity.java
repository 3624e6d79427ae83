/*
 * Lets the user pick domain labels up to a server-supplied limit, add custom labels, and save the
 * selection. onCreate wires the views, shows the loading layout and starts loadLabels. loadLabels
 * fills labels and a cloned editingLabels list in the background, then renderLabels builds one
 * clickable view per editing label plus a trailing add button. Clicks toggle selection in
 * editingLabels only, so isLabelsUnchanged can compare it with labels to decide whether back asks
 * for confirmation and whether save calls the service. The input area appends selected custom
 * labels to editingLabels.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.component.ConfirmDialog;
import com.gallelio.slidingmenu.ui.component.LabelFlowLayout;
import com.gallelio.slidingmenu.ui.vo.UserLabelVO;
import com.velrilin.main.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 用户标签选择
 */
public class UserLabelActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private UserService userService;

    private TextView maxTipText; // 最多可选择

    private View loadingLayout;
    private AnimationDrawable loadingAnimation;

    private View errorLayout;
    private TextView descriptionText; // 描述内容
    private Button refreshButton; // 刷新按钮

    private View inputAllLayout;
    private View inputLayout; // 输入层
    private EditText inputEditText; // 输入框

    private LabelFlowLayout flowLayout;

    /**
     * Baseline list as loaded; never toggled by the UI, so isLabelsUnchanged can compare
     * editingLabels against it.
     */
    private List<UserLabelVO> labels; // 当前可用的用户标签
    /**
     * Upper bound on selected labels, read by canSelectMore and shown in the tip and toasts; stays
     * 0 until a load succeeds, so canSelectMore is false for any count before that.
     */
    private int maxLabelCount; // 标签可选范围
    /**
     * Working list the UI renders and toggles: clones of the loaded labels in load order, followed
     * by any custom labels added by the user.
     */
    private List<UserLabelVO> editingLabels = new ArrayList<UserLabelVO>(); // 可编辑的用户标签

    private void showDomainTip() {
        showCustomConfirmDialog("选择领域标签准确性将影响您：",
                "①能否结识同行业的人\n②能否看到同行业人的动态\n③能否被您的朋友/同行找到您\n④您发的动态能否被同行业的人看到",
                "知道了", null, null, null);
    }

    // 加载用户标签
    private void loadLabels() {
        // Runs the service calls off the UI thread; onPostExecute then hides the loading layout
        // and either renders or shows the error.
        new AsyncTask<Void, Void, Boolean>() {
            protected Boolean doInBackground(Void... params) {
                try {
                    labels = userService.loadLabels(true);
                    maxLabelCount = userService.getUnreadMessageCount();

                    if (!CommonUtils.isListEmpty(labels)) {
                        for (UserLabelVO label : labels) {
                            // Clones are added so selection changes hit the copies while labels
                            // keeps its loaded state; each successful load appends to
                            // editingLabels without clearing it first.
                            editingLabels.add((UserLabelVO) label.clone());
                        }
                    }

                    return true;
                } catch (Exception e) {
                    // Stored in the errorMessage field, which the UI-thread onPostExecute passes
                    // to showLoadError.
                    errorMessage = e.getMessage();
                    return false;
                }
            }

            protected void onPostExecute(Boolean success) {
                hideLoading();

                if (success) {
                    renderLabels();
                } else {
                    showLoadError(errorMessage);
                }
            }
        }.execute();
    }

    // 添加自定义标签
    private void addCustomLabel(String labelName) {
        UserLabelVO label = new UserLabelVO();
        label.setLabelName(labelName);
        // Custom labels get type 2 and start selected; they sit at indices at or beyond
        // labels.size(), which is where isLabelsUnchanged looks for them.
        label.setLabelType(2);
        label.setSelected(true);
        editingLabels.add(label);

        // 重新呈现用户标签
        renderLabels();
    }

    // 呈现用户标签
    private void renderLabels() {
        // With no loaded labels nothing is drawn, not even the add button, so custom labels cannot
        // be added then.
        if (!CommonUtils.isListEmpty(labels)) {
            maxTipText.setText("最多选择" + maxLabelCount + "个标签");

            // One params object is shared by every child: 20 left and top, 10 right and bottom.
            final ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(
                    ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                    ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            mlp.leftMargin = 20;
            mlp.rightMargin = 10;
            mlp.topMargin = 20;
            mlp.bottomMargin = 10;

            // Views are rebuilt from scratch on each call, so every view's tag index matches its
            // current position in editingLabels.
            flowLayout.removeAllViews();

            for (int idx = 0; idx < editingLabels.size(); idx++) {
                final UserLabelVO item = editingLabels.get(idx);
                TextView labelText = new TextView(this);
                labelText.setText(item.getLabelName());
                if (item.isSelected()) {
                    labelText.setTextColor(Color.WHITE);
                    labelText.setBackgroundResource(R.drawable.shape_user_label_selected);
                } else {
                    labelText.setTextColor(Color.parseColor("#333333"));
                    labelText.setBackgroundResource(R.drawable.shape_user_label);
                }
                labelText.setTextSize(16f);
                // The tag is the position in editingLabels; the click handler reads it back
                // instead of capturing the loop index.
                labelText.setTag(idx);
                labelText.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        int index = (Integer) v.getTag();
                        UserLabelVO label = editingLabels.get(index);
                        // Deselecting is always allowed, while selecting needs room: with
                        // maxLabelCount 3 and 3 selected, tapping a selected label turns it off,
                        // but tapping an unselected one shows the toast.
                        if (canSelectMore() || label.isSelected()) {
                            label.setSelected(!label.isSelected());
                            TextView textView = (TextView) v;
                            if (label.isSelected()) {
                                textView.setTextColor(Color.WHITE);
                                textView.setBackgroundResource(R.drawable.shape_user_label_selected);
                            } else {
                                textView.setTextColor(Color.parseColor("#333333"));
                                textView.setBackgroundResource(R.drawable.shape_user_label);
                            }
                        } else {
                            showShortToast("最多可选择" + maxLabelCount + "个标签");
                        }
                    }
                });
                flowLayout.addView(labelText, mlp);
            }

            // The add button is always the last child of the flow layout, after every label view.
            ImageView addBtn = new ImageView(this);
            addBtn.setBackgroundResource(R.drawable.shape_user_label);
            addBtn.setImageResource(R.drawable.plus);
            addBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Custom labels are created selected, so the input area opens only while
                    // another selection still fits.
                    if (canSelectMore()) {
                        showInputArea();
                    } else {
                        showShortToast("最多可选择" + maxLabelCount + "个标签");
                    }
                }
            });
            flowLayout.addView(addBtn, mlp);
        }
    }

    private void initViews() {
        ImageView backBtn = (ImageView) findViewById(R.id.iv_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        Button saveBtn = (Button) findViewById(R.id.btn_right);
        saveBtn.setText("保存");
        saveBtn.setBackgroundColor(Color.TRANSPARENT);
        saveBtn.setVisibility(View.VISIBLE);
        saveBtn.setOnClickListener(this);

        TextView titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("选择自己的领域标签");

        maxTipText = (TextView) findViewById(R.id.tv_max_label_tip);

        loadingLayout = findViewById(R.id.layout_loading_label);
        ImageView loadingImg = (ImageView) findViewById(R.id.iv_loading_in);
        // The loading image's background must be an AnimationDrawable, or this cast fails.
        loadingAnimation = (AnimationDrawable) loadingImg.getBackground();

        errorLayout = findViewById(R.id.layout_error_label);
        descriptionText = (TextView) findViewById(R.id.tv_description);
        refreshButton = (Button) findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(this);

        inputAllLayout = findViewById(R.id.layout_input_all);
        inputAllLayout.setOnClickListener(this);

        inputLayout = findViewById(R.id.layout_input);
        inputLayout.setOnClickListener(this);

        inputEditText = (EditText) findViewById(R.id.edit_input_label);
        inputEditText.addTextChangedListener(this);

        TextView confirmBtn = (TextView) findViewById(R.id.tv_input_ok);
        confirmBtn.setOnClickListener(this);

        flowLayout = (LabelFlowLayout) findViewById(R.id.layout_label_flow);
    }

    // 显示输入区域
    private void showInputArea() {
        inputAllLayout.setVisibility(View.VISIBLE);
        Animation slideFromBottom = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
        inputLayout.startAnimation(slideFromBottom);
    }

    // 隐藏输入区域
    private void hideInputArea() {
        // The slide-out animation is started before the container is set to GONE, and the keyboard
        // is closed using the edit text's window token.
        Animation slideToBottom = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
        inputLayout.startAnimation(slideToBottom);
        inputAllLayout.setVisibility(View.GONE);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
    }

    // 显示加载中
    private void showLoadingLayout() {
        // Guards against calls made before initViews has assigned these views.
        if (loadingLayout != null && errorLayout != null && loadingAnimation != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingAnimation.start();
            errorLayout.setVisibility(View.GONE);
        }
    }

    // 隐藏加载中
    private void hideLoading() {
        if (loadingLayout != null && errorLayout != null && loadingAnimation != null) {
            loadingLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Counts selected entries in editingLabels: with maxLabelCount 5 and 4 selected it returns
     * true; with 5 selected it returns false.
     */
    private boolean canSelectMore() {
        int selectCount = 0;
        for (UserLabelVO label : editingLabels) {
            if (label.isSelected()) {
                selectCount++;
            }
        }

        return selectCount < maxLabelCount;
    }

    private boolean isLabelsUnchanged() {
        // 标签没有变化
        if (CommonUtils.isListEmpty(labels) || CommonUtils.isListEmpty(editingLabels)) {
            // An empty list on either side counts as unchanged, so back closes directly and save
            // finishes without calling the service.
            return true;
        }

        // When sizes differ, any selected custom label from index labels.size() onward counts as
        // a change.
        if (labels.size() != editingLabels.size()) {
            // Example: 3 loaded labels and 2 custom ones at indices 3 and 4; if either custom
            // label is still selected, the edit counts as a change.
            for (int idx = labels.size(); idx < editingLabels.size(); idx++) {
                if (editingLabels.get(idx).isSelected()) {
                    return false;
                }
            }
        }

        // Loaded labels are compared position by position, which relies on
        // editingLabels keeping the load order.
        for (int idx = 0; idx < labels.size(); idx++) {
            UserLabelVO label = labels.get(idx);
            UserLabelVO editingLabel = editingLabels.get(idx);
            if (label.isSelected() != editingLabel.isSelected()) {
                return false;
            }
        }

        return true;
    }

    // 处理返回事件
    private void handleBack() {
        // An open input area takes the back press first; only a second back press checks for
        // unsaved changes.
        if (inputAllLayout.getVisibility() == View.VISIBLE) {
            hideInputArea();
        } else {
            if (isLabelsUnchanged()) {
                finish();
            } else {
                showCustomConfirmDialog("提示", "你编辑的个人标签还没有保存，确定要放弃编辑吗？",
                        "放弃", "继续编辑", new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        finish();
                    }
                }, null);
            }
        }
    }

    // 保存用户标签
    private void saveLabels() {
        // Nothing is sent when the selection matches what was loaded; the screen just closes.
        if (isLabelsUnchanged()) {
            finish();
            return;
        }

        showLoading();

        new AsyncTask<Void, Void, Boolean>() {
            protected Boolean doInBackground(Void... voids) {
                try {
                    List<UserLabelVO> newLabels = new ArrayList<UserLabelVO>();

                    // Only selected entries are sent, loaded and custom alike; deselected custom
                    // labels are dropped.
                    for (UserLabelVO label : editingLabels) {
                        if (label.isSelected()) {
                            newLabels.add(label);
                        }
                    }

                    userService.saveLabels(newLabels);

                    return true;
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                    return false;
                }
            }

            protected void onPostExecute(Boolean success) {
                dismissLoadingDialog();

                if (success) {
                    showShortToast("标签设置成功！");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // A service message is shown once and then cleared; otherwise the generic
                    // network error string is used.
                    if (!CommonUtils.isNullOrEmpty(errorMessage)) {
                        showShortToast(errorMessage);
                        errorMessage = null;
                    } else {
                        showShortToast(getString(R.string.netconnecterror));
                    }
                }
            }
        }.execute();
    }

    /**
     * The errorMessage parameter shadows the field; a null or empty value falls back to the
     * network error string.
     */
    public void showLoadError(String errorMessage) {
        hideLoading();

        if (CommonUtils.isNullOrEmpty(errorMessage)) {
            errorMessage = getString(R.string.netconnecterror);
        }

        // If labels are already loaded, the error is only toasted and the current list stays;
        // otherwise the error layout with its refresh button replaces the content.
        if (!CommonUtils.isListEmpty(labels)) {
            showShortToast(errorMessage);
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            refreshButton.setText("刷新");
            descriptionText.setText(errorMessage);
        }
    }

    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Accepts only ASCII letters and the CJK ideograph range; on a bad character the last
        // character is removed, e.g. "ab1" becomes "ab". The setText call fires this callback
        // again, and that pass matches and stops.
        if (charSequence != null && charSequence.length() > 0 && !Pattern.compile("^[a-zA-Z\\u4e00-\\u9fa5]+$").matcher(charSequence).matches()) {
            showShortToast("只能输入汉字和字母");
            CharSequence newCharSequence = charSequence.length() == 1 ? "" : charSequence.subSequence(0, charSequence.length() - 1);
            inputEditText.setText(newCharSequence);
        }
    }

    public void afterTextChanged(Editable editable) {

    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                handleBack();
                break;
            case R.id.btn_right:
                saveLabels();
                break;
            case R.id.btn_refresh:
                showLoadingLayout();
                loadLabels();
                break;
            case R.id.layout_input_all:
                hideInputArea();
                break;
            case R.id.tv_input_ok:
                hideInputArea();
                // The text is read after the input area is hidden and cleared afterwards; empty
                // input adds nothing.
                String labelName = inputEditText.getText().toString();
                if (!CommonUtils.isNullOrEmpty(labelName)) {
                    addCustomLabel(labelName);
                }
                inputEditText.setText("");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_label);

        // The service has to exist before loadLabels runs, and initViews has to run before
        // showLoadingLayout so its null guard passes.
        userService = new UserService(this);

        initViews();
        showLoadingLayout();
        loadLabels();
        showDomainTip();
    }

    /**
     * Back is consumed and sent through handleBack so unsaved edits can prompt before finishing.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
