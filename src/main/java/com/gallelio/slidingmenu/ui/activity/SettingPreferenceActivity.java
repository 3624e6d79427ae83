/*
 * Lets the user pick interest labels (circles) from a grid, capped at a maximum count, and uploads
 * the chosen set. On creation it shows a loading layout and starts two background loads: one reads
 * locally stored labels, the other fetches them through MessageService.loadLabels. Both also read
 * the user's current labels and the cap, and both end in showLabels, which marks matching labels
 * selected and binds the grid adapter. Taps toggle a label's selected flag in allLabels, limited
 * by canSelectMore. The confirm button uploads the flagged labels and finishes with RESULT_OK on
 * success.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.MessageService;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.adapter.UserLabelAdapter;
import com.gallelio.slidingmenu.ui.vo.UserLabelVO;
import com.velrilin.main.R;

import java.util.ArrayList;
import java.util.List;

public class SettingPreferenceActivity extends BaseActivity implements
		View.OnClickListener {

	private AnimationDrawable loadingAnimation;
	private TextView maxLabelTip;
	private TextView descriptionText;
	private Button refreshButton;
	private View loadingLayout;
	private View errorLayout;
	private GridView gridView;

	/**
	 * Every label shown in the grid; the selected flags on its entries are the working selection
	 * that clicks toggle and submitSelected reads.
	 */
	private List<UserLabelVO> allLabels;
	/**
	 * Labels the user already had at load time; used to pre-mark entries of allLabels and handed
	 * on to the adapter.
	 */
	private List<UserLabelVO> selectedLabels;
	private UserLabelAdapter labelAdapter;

	private UserService labelService;
	private MessageService circleService;
	/**
	 * Upper bound on how many labels may be flagged, taken from UserService.getLaunchCount on each
	 * load.
	 */
	private int maxSelect;

	/**
	 * Fields are assigned on the worker thread and read in onPostExecute on the UI thread. Any
	 * exception becomes a false result, and its message is kept in errorMessage for showError.
	 */
	private void loadLabelList() {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean result = false;
				try {
					allLabels = circleService.getLocalLabels();
					selectedLabels = labelService.getLocalUserLabels();
					maxSelect = labelService.getLaunchCount();
					result = true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
					result = false;
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();
				if (result) {
					showLabels();
				} else {
					showError(errorMessage);
				}
			}
		}.execute();
	}

	/**
	 * Does nothing when allLabels is null or empty, so an error layout already shown stays in
	 * place. Matching by id is a nested scan over both lists: 20 labels against 3 selected costs
	 * 60 comparisons. Flags are only set to true here, never cleared.
	 */
	private void showLabels() {
		if (!CommonUtils.isListEmpty(allLabels)) {
			maxLabelTip.setText("最多选择" + maxSelect + "个圈子");
			for (int i = 0; i < allLabels.size(); i++) {
				UserLabelVO label = allLabels.get(i);
				if (!CommonUtils.isListEmpty(selectedLabels)) {
					for (int j = 0; j < selectedLabels.size(); j++) {
						UserLabelVO selectedLabel = selectedLabels.get(j);
						if (label.getId().equals(selectedLabel.getId())) {
							label.setSelected(true);
						}
					}
				}
			}
			// The adapter is created once and reused, because both the local load and the refresh
			// end up here.
			if (labelAdapter == null) {
				labelAdapter = new UserLabelAdapter(this);
				labelAdapter.setLabels(allLabels, selectedLabels);
				gridView.setAdapter(labelAdapter);
			} else {
				labelAdapter.setLabels(allLabels, selectedLabels);

				labelAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Works like loadLabelList, but labels come from MessageService.loadLabels and completion
	 * hides the inline loading layout. The refresh button and onCreate both start it.
	 */
	private void refreshLabelList() {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean result = false;
				try {
					allLabels = circleService.loadLabels();
					selectedLabels = labelService.getLocalUserLabels();
					maxSelect = labelService.getLaunchCount();
					result = true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
					result = false;
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				hideLoading();
				if (result) {
					showLabels();
				} else {
					showError(errorMessage);
				}
			}
		}.execute();
	}

	private void initViews() {
		ImageView backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		Button rightButton = (Button) findViewById(R.id.btn_right);
		rightButton.setText("确定");
		rightButton.setBackgroundColor(Color.TRANSPARENT);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("感兴趣的圈子");
		maxLabelTip = (TextView) findViewById(R.id.tv_max_label_tip);

		loadingLayout = findViewById(R.id.layout_loading_label);
		ImageView loadingImage = (ImageView) findViewById(R.id.iv_loading_in);
		loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
		errorLayout = findViewById(R.id.layout_error_label);
		descriptionText = (TextView) findViewById(R.id.tv_description);
		refreshButton = (Button) findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(this);

		gridView = (GridView) findViewById(R.id.gv_content);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes allLabels directly, which holds because the adapter was given
				// the same list.
				UserLabelVO label = allLabels.get(position);
				// Deselecting is always allowed; selecting is allowed only while fewer than
				// maxSelect labels are flagged.
				if (canSelectMore() || label.isSelected()) {
					label.setSelected(!label.isSelected());
					labelAdapter.setLabels(allLabels, selectedLabels);
					labelAdapter.notifyDataSetChanged();
				} else {
					showShortToast("最多可选择" + maxSelect + "个圈子");
				}
			}
		});
	}

	/**
	 * Null checks cover calls made before initViews has looked up the views.
	 */
	private void showLoadingLayout() {
		if (loadingLayout != null && errorLayout != null
				&& loadingAnimation != null) {
			loadingLayout.setVisibility(View.VISIBLE);
			loadingAnimation.start();
			errorLayout.setVisibility(View.GONE);
		}
	}

	private void hideLoading() {
		if (loadingLayout != null && errorLayout != null
				&& loadingAnimation != null) {
			loadingLayout.setVisibility(View.GONE);
			loadingAnimation.stop();
			errorLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads flags from allLabels rather than selectedLabels, so the uploaded list reflects the
	 * taps made on this screen.
	 */
	private void submitSelected() {
		showLoading();
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean result = false;
				try {
					List<UserLabelVO> labelsForUpload = new ArrayList<UserLabelVO>();
					for (UserLabelVO label : allLabels) {
						if (label.isSelected()) {
							labelsForUpload.add(label);
						}
					}
					labelService.uploadLabels(labelsForUpload);
					result = true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
					result = false;
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();
				if (result) {
					showShortToast("操作成功！");
					Intent i = new Intent();
					setResult(RESULT_OK, i);
					finish();
				} else {
					// errorMessage is cleared once shown, so a later failure with no message falls
					// back to the network error string.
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
	 * Counts flagged labels in allLabels against maxSelect. With maxSelect 3, three flagged labels
	 * give false and two give true.
	 */
	private boolean canSelectMore() {
		boolean result = false;
		int selectedCount = 0;
		for (UserLabelVO label : allLabels) {
			if (label.isSelected()) {
				selectedCount++;
			}
		}
		if (selectedCount < this.maxSelect) {
			result = true;
		}
		return result;
	}

	public void showError(String errorMessage) {
		hideLoading();
		if (CommonUtils.isNullOrEmpty(errorMessage)) {
			errorMessage = getString(R.string.netconnecterror);
		}
		// When labels are already on screen, the error is only toasted and the grid stays usable.
		// With nothing shown, the error layout with a refresh button is displayed instead.
		if (!CommonUtils.isListEmpty(allLabels)) {
			showShortToast(errorMessage);
		} else {
			errorLayout.setVisibility(View.VISIBLE);
			refreshButton.setText("刷新");
			descriptionText.setText(errorMessage);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_refresh:
			showLoadingLayout();
			refreshLabelList();
			break;
		case R.id.btn_right:
			submitSelected();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_preference_main);

		labelService = new UserService(this);
		circleService = new MessageService(this);

		// Views must exist before showLoadingLayout and the tasks touch them. The local load is
		// started first, and the fetched list goes through the same showLabels path when it
		// completes.
		initViews();
		showLoadingLayout();
		loadLabelList();
		refreshLabelList();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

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

}
