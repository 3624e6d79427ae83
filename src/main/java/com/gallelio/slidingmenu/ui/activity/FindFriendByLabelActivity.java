/*
 * Lets the user pick labels and then opens FindFriendActivity in LABEL mode with the chosen ones.
 * loadLabels reads the local labels in the background, clears their selected flags and stores
 * clones in selectedLabels. showLabels draws one toggle view for each clone, using its index as a
 * tag, and taps flip the clone's selected flag. The confirm button collects the selected clones,
 * closes this screen and starts the search, or shows a toast if nothing is picked.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.component.LabelFlowLayout;
import com.gallelio.slidingmenu.ui.vo.UserLabelVO;
import com.velrilin.main.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FindFriendByLabelActivity extends BaseActivity implements
		View.OnClickListener {
	private UserService labelService;
	private AnimationDrawable loadingAnimation;
	private View loadingLayout;
	private View errorLayout;
	private TextView descriptionView;
	private Button refreshButton;
	private List<UserLabelVO> labels;
	/**
	 * Holds a clone of every loaded label, not only the picked ones. Each clone's selected flag is
	 * the selection state that showLabels displays and that the confirm button reads.
	 */
	private List<UserLabelVO> selectedLabels = new ArrayList<UserLabelVO>();
	private LabelFlowLayout labelFlowLayout;
	private TextView maxLabelTip;
	private int maxSelectCount;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_refresh:
			showLoadingView();
			loadLabels();
			break;
		case R.id.btn_right:// 确定
			List<UserLabelVO> selectedLabel = new ArrayList<UserLabelVO>();
			for (UserLabelVO labelVO : selectedLabels) {
				if (labelVO.isSelected()) {
					selectedLabel.add(labelVO);
				}
			}
			if (!CommonUtils.isListEmpty(selectedLabel)) {
				// This screen is closed before the search starts, so going back from the results
				// skips the label picker.
				finish();
				Intent intent = new Intent(this, FindFriendActivity.class);
				// The cast matches the getSerializableExtra read in FindFriendActivity.onCreate;
				// an ArrayList is Serializable.
				intent.putExtra("labelList",
						(Serializable) selectedLabel);
				intent.putExtra("type",BonConstants.FindFriendType.LABEL);
				startActivity(intent);
			} else {
				showShortToast("请选择标签!");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_label);
		labelService = new UserService(this);
		initViews();
		showLoadingView();
		loadLabels();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly, without using the default key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void loadLabels() {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					labels = labelService.getLocalLabels();
					// The count is fixed at 3 and only appears in the tip and toast texts.
					maxSelectCount = 3;
					if (!CommonUtils.isListEmpty(labels)) {
						for (UserLabelVO label : labels) {
							// Every label starts unselected before it is cloned, so the picker
							// opens with nothing chosen.
							label.setSelected(false);
							selectedLabels.add((UserLabelVO) label.clone());
						}
					}
					return true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
					return false;
				}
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

	/**
	 * 展示标签
	 */
	private void showLabels() {
		if (!CommonUtils.isListEmpty(labels)) {
			maxLabelTip.setText("最多选择" + maxSelectCount + "个标签");
			ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// MarginLayoutParams margins are in pixels, and one params object is shared by every
			// label view.
			layoutParams.leftMargin = 20;
			layoutParams.rightMargin = 10;
			layoutParams.topMargin = 20;
			layoutParams.bottomMargin = 10;
			// Old views are cleared first, so repeated calls do not add the labels twice.
			labelFlowLayout.removeAllViews();
			for (int i = 0; i < selectedLabels.size(); i++) {
				UserLabelVO labelVO = selectedLabels.get(i);
				TextView textView = new TextView(this);
				textView.setText(labelVO.getLabelName());
				if (labelVO.isSelected()) {
					textView.setTextColor(Color.WHITE);
					textView.setBackgroundResource(R.drawable.shape_user_label_selected);

				} else {
					textView.setTextColor(Color.parseColor("#333333"));
					textView.setBackgroundResource(R.drawable.shape_user_label);
				}
				textView.setTextSize(15);
				// The index tag maps a tapped view back to its entry in selectedLabels.
				textView.setTag(i);
				textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();
						UserLabelVO selectedLabelVO = selectedLabels
								.get(position);
						// The toast shows only when selection is blocked and the label is
						// unselected. Since isSelectable returns true, every tap toggles the
						// label.
						if (!isSelectable() && !selectedLabelVO.isSelected()) {
							showShortToast("最多可选择" + maxSelectCount + "个标签");
						} else {
							selectedLabelVO.setSelected(!selectedLabelVO
									.isSelected());
							TextView tv = (TextView) v;
							if (selectedLabelVO.isSelected()) {
								tv.setTextColor(Color.WHITE);
								tv.setBackgroundResource(R.drawable.shape_user_label_selected);
							} else {
								tv.setTextColor(Color.parseColor("#333333"));
								tv.setBackgroundResource(R.drawable.shape_user_label);
							}
						}
					}

				});
				labelFlowLayout.addView(textView, layoutParams);
			}
		}
	}

	/**
	 * 初始化ui
	 */
	private void initViews() {
		ImageView backView = (ImageView) findViewById(R.id.iv_back);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);
		Button rightButton = (Button) findViewById(R.id.btn_right);
		rightButton.setText("确定");
		rightButton.setBackgroundColor(Color.TRANSPARENT);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("选择标签");
		View tipLayout = findViewById(R.id.layout_tip);
		tipLayout.setVisibility(View.GONE);
		maxLabelTip = (TextView) findViewById(R.id.tv_max_label_tip);
		loadingLayout = findViewById(R.id.layout_loading_label);
		ImageView imageView = (ImageView) findViewById(R.id.iv_loading_in);
		loadingAnimation = (AnimationDrawable) imageView.getBackground();
		errorLayout = findViewById(R.id.layout_error_label);
		descriptionView = (TextView) findViewById(R.id.tv_description);
		refreshButton = (Button) findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(this);
		labelFlowLayout = (LabelFlowLayout) findViewById(R.id.layout_label_flow);
	}

	private void showLoadingView() {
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

	// the selection limit is not enforced
	private boolean isSelectable() {
		return true;
	}

	/**
	 * Shows the full error layout only when no labels are loaded; otherwise it shows a toast. An
	 * empty message becomes the network error string.
	 */
	public void showError(String message) {
		hideLoading();
		if (CommonUtils.isNullOrEmpty(message)) {
			message = getString(R.string.netconnecterror);
		}
		if (CommonUtils.isListEmpty(labels)) {
			errorLayout.setVisibility(View.VISIBLE);
			refreshButton.setText("刷新");
			descriptionView.setText(message);
		} else {
			showShortToast(message);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Baidu Mobile Stats pairs this call with StatService.onResume to time how long the page
		// is shown.
		StatService.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
