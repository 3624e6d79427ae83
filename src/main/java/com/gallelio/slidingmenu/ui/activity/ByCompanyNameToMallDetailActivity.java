/*
 * Resolves a company name, passed in the launching intent, to a company record and forwards to the
 * matching factory detail screen. onCreate starts a background lookup through MallService. On
 * success, dispatchByCompanyType reads the company id, type and mall type from the returned map,
 * opens a VIP or normal detail activity and finishes. The loading animation stays up for at least
 * two seconds from creation, so a fast result is deferred through the handler with a delayed
 * message. A zero company id shows a not-verified panel whose button opens the feedback screen,
 * while a failed lookup shows an error panel whose button retries.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.MallService;
import com.velrilin.main.R;

import java.util.Map;

public class ByCompanyNameToMallDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView backView;
	private TextView titleView;

	/**
	 * Read from the intent in onCreate; it is both the title text and the key passed to the
	 * lookup.
	 */
	private String companyName;
	private int companyId;
	/**
	 * Result of the last successful lookup and null until one succeeds. showLoadError uses this to
	 * tell a first failure from a later one.
	 */
	private Map<String, Object> companyInfo;
	/**
	 * Selects what the shared refresh button does: true reloads, false opens the feedback screen.
	 */
	private boolean showRefresh;
	private MallService mallService;

	private View loadingLayout;
	private AnimationDrawable loadingAnimation;
	private View errorLayout;
	private TextView descriptionView;
	private Button refreshButton;

	/**
	 * Creation time. Together with delayMillis it sets the earliest moment dispatch may run.
	 */
	private long startTime;
	private Handler handler = null;
	private final long delayMillis = 2000;
	private AsyncTask<Void, Void, Boolean> task;

	/**
	 * Opens the VIP detail activity for the given mall type, passing companyId as the factoryId
	 * extra, and finishes this screen. A mall type matching none of the five constants returns
	 * early and leaves this activity open.
	 */
	private void openVipDetail(int mallType) {
		if (mallType == BonConstants.SearchConditionType.BOAR.getType()) {
			Intent intent = new Intent(ByCompanyNameToMallDetailActivity.this,
					BoarFactoryVIPDetailActivity.class);
			intent.putExtra("factoryId", companyId);
			startActivity(intent);
		} else if (mallType == BonConstants.SearchConditionType.DEVICES
				.getType()) {
			Intent intent = new Intent(ByCompanyNameToMallDetailActivity.this,
					DevicesFactoryVIPDetailActivity.class);
			intent.putExtra("factoryId", companyId);
			startActivity(intent);
		} else if (mallType == BonConstants.SearchConditionType.ADDITIVE
				.getType()) {
			Intent intent = new Intent(ByCompanyNameToMallDetailActivity.this,
					AdditiveFactoryVIPDetailActivity.class);
			intent.putExtra("factoryId", companyId);
			startActivity(intent);
		} else if (mallType == BonConstants.SearchConditionType.FEED.getType()) {
			Intent intent = new Intent(ByCompanyNameToMallDetailActivity.this,
					FeedFactoryVIPDetailActivity.class);
			intent.putExtra("factoryId", companyId);
			startActivity(intent);
		} else if (mallType == BonConstants.SearchConditionType.MEDICINE
				.getType()) {
			Intent intent = new Intent(ByCompanyNameToMallDetailActivity.this,
					MedicineFactoryVIPDetailActivity.class);
			intent.putExtra("factoryId", companyId);
			startActivity(intent);
		} else {
			return;
		}
		finish();
	}

	/**
	 * Uses the same mall-type mapping as openVipDetail but targets the normal detail activities.
	 * Unknown mall types likewise return without finishing.
	 */
	private void openNormalDetail(int mallType) {
		if (mallType == BonConstants.SearchConditionType.BOAR.getType()) {
			Intent intent = new Intent(ByCompanyNameToMallDetailActivity.this,
					BoarFactoryNomalDetailActivity.class);
			intent.putExtra("factoryId", companyId);
			startActivity(intent);
		} else if (mallType == BonConstants.SearchConditionType.DEVICES
				.getType()) {
			Intent intent = new Intent(ByCompanyNameToMallDetailActivity.this,
					DevicesFactoryNomalDetailActivity.class);
			intent.putExtra("factoryId", companyId);
			startActivity(intent);
		} else if (mallType == BonConstants.SearchConditionType.ADDITIVE
				.getType()) {
			Intent intent = new Intent(ByCompanyNameToMallDetailActivity.this,
					AdditiveFactoryNomalDetailActivity.class);
			intent.putExtra("factoryId", companyId);
			startActivity(intent);
		} else if (mallType == BonConstants.SearchConditionType.FEED.getType()) {
			Intent intent = new Intent(ByCompanyNameToMallDetailActivity.this,
					FeedFactoryNomalDetailActivity.class);
			intent.putExtra("factoryId", companyId);
			startActivity(intent);
		} else if (mallType == BonConstants.SearchConditionType.MEDICINE
				.getType()) {
			Intent intent = new Intent(ByCompanyNameToMallDetailActivity.this,
					MedicineFactoryNomalDetailActivity.class);
			intent.putExtra("factoryId", companyId);
			startActivity(intent);
		} else {
			return;
		}
		finish();
	}

	/**
	 * Falls back to the network error string when the message is null or empty. If an earlier
	 * lookup already filled companyInfo, only a toast is shown. Otherwise the error panel appears
	 * and the button is set to retry.
	 */
	private void showLoadError(String error) {
		hideLoading();
		if (CommonUtils.isNullOrEmpty(error)) {
			error = getString(R.string.netconnecterror);
		}
		if (companyInfo != null) {
			showShortToast(error);
		} else {
			showRefresh = true;

			errorLayout.setVisibility(View.VISIBLE);
			refreshButton.setText("刷新");
			descriptionView.setText(error);
		}
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(companyName);

		backView = (ImageView) findViewById(R.id.iv_back);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);

		loadingLayout = (View) findViewById(R.id.layout_loading_stream);
		loadingAnimation = (AnimationDrawable) ((ImageView) findViewById(R.id.iv_loading_in))
				.getBackground();
		errorLayout = findViewById(R.id.layout_error_stream);
		descriptionView = (TextView) findViewById(R.id.tv_description);
		refreshButton = (Button) findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(this);
	}

	/**
	 * Runs the lookup off the main thread. It stores the map in companyInfo and any exception
	 * message in the base class's errorMessage field.
	 */
	private void loadData() {
		task = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					companyInfo = mallService.getSearchFilters(companyName);
					return true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					// Enforces the two-second minimum. A result 500 ms after creation is posted
					// with a 1500 ms delay, and one at 2500 ms dispatches at once. At exactly 2000
					// ms the test is false and the computed delay is zero.
					if ((System.currentTimeMillis() - startTime) > delayMillis) {
						dispatchByCompanyType();
					} else {
						handler.sendEmptyMessageDelayed(5384, delayMillis - (System.currentTimeMillis() - startTime));
					}
				} else {
					showLoadError(errorMessage);
				}
			}
		};
		task.execute();
	}

	/**
	 * Shown when the lookup succeeds but reports company id 0. Setting showRefresh to false makes
	 * the button open the feedback screen instead of reloading.
	 */
	private void showNotVerified() {
		showRefresh = false;
		errorLayout.setVisibility(View.VISIBLE);
		refreshButton.setText("联系客服");
		descriptionView.setText("该企业尚未通过示例认证");
	}

	/**
	 * The null checks make this a no-op if it runs before initViews has bound the views.
	 */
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

	/**
	 * Requires companyInfo to hold companyId, companyType and mallType as Integer values; a
	 * missing key or another type makes the unboxing cast throw. companyType 1 routes to VIP
	 * screens and 0 to normal ones. Any other value opens nothing after the loading view is
	 * hidden.
	 */
	protected void dispatchByCompanyType() {
		hideLoading();
		companyId = (int) companyInfo.get("companyId");
		if (companyId != 0) {
			int companyType = (int) companyInfo.get("companyType");
			int mallType = (int) companyInfo.get("mallType");

			if (companyType == 1) {
				openVipDetail(mallType);
			} else if (companyType == 0) {
				openNormalDetail(mallType);
			}
		} else {
			showNotVerified();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_refresh:
			// The mode is whatever showLoadError or showNotVerified set most recently.
			if (showRefresh) {
				showLoadingView();
				loadData();
			} else {
				// 联系客服
				startActivity(new Intent(ByCompanyNameToMallDetailActivity.this,
						FeedBackActivity.class));
				finish();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.by_companyname_malldetail_main);
		mallService = new MallService(this);
		// Must be set before loadData runs so the minimum display time is measured from creation.
		startTime = System.currentTimeMillis();
		companyName = getIntent().getStringExtra("companyName");
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Dispatch only proceeds when a lookup result is present.
				if (msg.what == 5384) {
					if (companyInfo != null) {
						dispatchByCompanyType();
					}
				}
			}

		};
		initViews();
		showLoadingView();
		loadData();
	}

	/**
	 * Pairs with onResume to report this screen's visibility to the statistics service.
	 */
	protected void onPause() {
		super.onPause();
		StatService.onPause(ByCompanyNameToMallDetailActivity.this);
	}

	@Override
	protected void onDestroy() {
		// A load or delayed dispatch still pending when the user leaves must not open a detail
		// screen afterwards.
		task.cancel(false);
		handler.removeMessages(5384);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(ByCompanyNameToMallDetailActivity.this);
	}
}
