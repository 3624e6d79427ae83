/*
 * Shows a loading animation while contacts are uploaded through UserService on a background task,
 * then swaps it for a single text message in the error layout. onCreate sets the order: build the
 * service, look up views in initViews, show the loading layout, then start loadContacts. The task
 * stores either the added count or the exception message. onPostExecute runs on the main thread,
 * hides the loading layout and shows one of three messages. The back image finishes the activity,
 * and onResume and onPause report to Baidu's StatService.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.UserService;
import com.velrilin.main.R;

/**
 * @Description 匹配手机通讯录好友
 */
public class MatchContactFriendActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView descriptionText;
	private UserService contactSyncService;

	private View loadingLayout;
	private View errorLayout;
	private AnimationDrawable loadingAnimation;
	private Button refreshButton;

	/**
	 * A null or empty description falls back to the netconnecterror string, and the refresh button
	 * is hidden on every call.
	 */
	private void showError(String description) {
		if (CommonUtils.isNullOrEmpty(description))
			description = getString(R.string.netconnecterror);

		refreshButton.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
		descriptionText.setText(description);
	}

	private void initViews() {
		ImageView backImage = (ImageView) findViewById(R.id.iv_back);
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(this);

		TextView titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText("匹配手机通讯录好友");

		loadingLayout = findViewById(R.id.layout_loading_friend);
		ImageView loadingImage = (ImageView) findViewById(R.id.iv_loading_in);
		// The cast requires the iv_loading_in background to be an AnimationDrawable; any other
		// drawable type throws ClassCastException here.
		loadingAnimation = (AnimationDrawable) loadingImage.getBackground();

		errorLayout = findViewById(R.id.layout_error_friend);
		refreshButton = (Button) findViewById(R.id.btn_refresh);
		descriptionText = (TextView) findViewById(R.id.tv_description);
	}

	/**
	 * Success means uploadContacts returned without throwing, and the added count is then shown as
	 * text. A failure shows its message, or the fallback text, in the error layout.
	 */
	private void loadContacts() {
		AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {

			// Written in doInBackground and read in onPostExecute; AsyncTask orders the two calls,
			// so the main thread sees the stored count.
			private int addedCount;

			@Override
			protected Boolean doInBackground(Void... params) {
				boolean bRet = false;
				try {
					addedCount = contactSyncService.uploadContacts(false);
					bRet = true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}
				return bRet;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// hideLoading also hides errorLayout, so it must run before showError, which shows
				// that layout again; in the other order the message would vanish.
				hideLoading();
				if (result) {
					// Success with a count of 0 still shows a message, the no-new-friends text; a
					// count of 3 shows the added text with 3 in it.
					if (addedCount > 0) {
						showError("本次新增好友" + addedCount + "人");
					} else {
						showError("暂无新的通讯录好友");
					}
				} else {
					showError(errorMessage);
				}
			}
		};
		asyncTask.execute();
	}

	private void showLoadingLayout() {
		// Does nothing until initViews has run, since all three fields start null.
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
			errorLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_match_contact_friend);

		contactSyncService = new UserService(this);
		// Must run before showLoadingLayout, or that method's null checks skip the loading display
		// without any error.
		initViews();

		showLoadingLayout();
		loadContacts();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
