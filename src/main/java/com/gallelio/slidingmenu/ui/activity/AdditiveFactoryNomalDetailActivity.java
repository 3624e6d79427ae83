/*
 * Shows the detail page of one additive company, picked by the "factoryId" intent extra. onCreate
 * binds the views and click handlers, then loadDetail fetches the record off the main thread
 * through AdditiveFactoryService, and bindDetail fills the views from it. The record is kept in
 * factoryDetail. The click handlers for sharing, dialing, map navigation, saving the contact and
 * the full intro read it later, and several of them do nothing while it is still null. The "more"
 * button toggles an overlay menu with share and back-to-home actions, and touches that reach the
 * activity itself close it. A failed load reveals a tappable error view that retries the load.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.system.email.Email;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.service.AdditiveFactoryService;
import com.gallelio.slidingmenu.ui.vo.AdditiveNomalFactoryDetailVO;
import com.gallelio.slidingmenu.ui.vo.ContactOnlyNomalVO;
import com.gallelio.slidingmenu.ui.vo.FavoriteBookVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

/**
 * 添加剂普通企业文章页
 */
public class AdditiveFactoryNomalDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Company id sent to the detail request; it stays 0 when the intent carries no "factoryId"
	 * extra.
	 */
	private int factoryId;
	private AdditiveFactoryService service;
	private ImageView addContactButton;
	private ImageView moreButton; // 显示分享
	private LinearLayout backMainLayout;
	private LinearLayout sharedLayout;
	private View menuLayout;
	private TextView networkErrorView;
	private ScrollView contentScrollView;
	private RelativeLayout adLayout;
	private ImageView factoryLogoView;
	private TextView factoryNameText;
	private TextView adCloseButton;
	private TextView summaryText;
	private TextView lookMoreButton;
	private TextView productIntroText;
	/**
	 * Stays null until a load succeeds. It is assigned in doInBackground and read on the main
	 * thread in onPostExecute and the click handlers.
	 */
	private AdditiveNomalFactoryDetailVO factoryDetail;
	private TextView contactText;
	private LinearLayout telephoneLayout;
	private LinearLayout phoneLayout;
	private TextView telephoneText;
	private TextView phoneText;
	private TextView telephoneTipView;
	private TextView phoneTipView;
	private TextView addressText;
	/**
	 * Created on the main thread with the activity, so the runnables posted from bindDetail run on
	 * the UI thread.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.additive_factory_detail_nomal);

		factoryId = getIntent().getIntExtra("factoryId", 0);

		service = new AdditiveFactoryService(this);

		ImageView backButton = (ImageView) this.findViewById(R.id.iv_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		addContactButton = (ImageView) this.findViewById(R.id.iv_add_contact);
		addContactButton.setOnClickListener(this);

		moreButton = (ImageView) this.findViewById(R.id.iv_right);
		moreButton.setVisibility(View.VISIBLE);
		moreButton.setBackgroundResource(R.drawable.btn_more);
		moreButton.setOnClickListener(this);

		menuLayout = this.findViewById(R.id.menuLayout);
		menuLayout.setOnClickListener(this);

		backMainLayout = (LinearLayout) this.findViewById(R.id.btn_back_main);
		backMainLayout.setOnClickListener(this);

		sharedLayout = (LinearLayout) this.findViewById(R.id.btn_shared);
		sharedLayout.setOnClickListener(this);

		TextView titleView = (TextView) this.findViewById(R.id.tv_title); // 设置标题
		titleView.setText("添加剂详情");

		contentScrollView = (ScrollView) this.findViewById(R.id.layout_content);
		adLayout = (RelativeLayout) this.findViewById(R.id.ad_layout);

		factoryLogoView = (ImageView) this.findViewById(R.id.iv_pig_factory_logo);
		factoryLogoView.setOnClickListener(this);

		adCloseButton = (TextView) this.findViewById(R.id.btn_ad_close);
		adCloseButton.setOnClickListener(this);

		factoryNameText = (TextView) this.findViewById(R.id.tv_pig_factory_name);

		summaryText = (TextView) this.findViewById(R.id.tv_show_info);

		lookMoreButton = (TextView) this.findViewById(R.id.tv_summary_look_more);
		lookMoreButton.setOnClickListener(this);

		addressText = (TextView) this.findViewById(R.id.tv_address);
		addressText.setOnClickListener(this);

		contactText = (TextView) this.findViewById(R.id.tv_contact);
		telephoneLayout = (LinearLayout) this.findViewById(R.id.layout_telephone);
		phoneLayout = (LinearLayout) this.findViewById(R.id.layout_phone);
		telephoneLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		telephoneText = (TextView) this.findViewById(R.id.tv_telephone);
		phoneText = (TextView) this.findViewById(R.id.tv_phone);
		telephoneTipView = (TextView) this.findViewById(R.id.tv_telephone_tip);
		phoneTipView = (TextView) this.findViewById(R.id.tv_phone_tip);
		phoneTipView.setOnClickListener(this);

		networkErrorView = (TextView) this.findViewById(R.id.tv_network_error);
		networkErrorView.setOnClickListener(this);

		productIntroText = (TextView) this.findViewById(R.id.tv_show_product);

		// Runs last, because both bindDetail and the error path use the views bound above.
		loadDetail();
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// 返回
			finish();
			break;
		case R.id.iv_add_contact:
			// 添加联系人
			addContact();
			break;
		case R.id.iv_right:
			// 显示更多菜单
			setMenuVisible(true);
			break;
		case R.id.btn_back_main:
			// 返回首页
			goToTabActivity();
			break;
		case R.id.btn_shared:
			// 分享
			setMenuVisible(false);
			// Sharing needs a loaded record with a non-empty share URL. Otherwise the menu just
			// closes and nothing is shared.
			if (factoryDetail != null && !CommonUtils.isNullOrEmpty(factoryDetail.getShareUrl())) {
				// FavoriteBookVO carries the share payload: title holds the company name, author
				// the summary, publisher the share URL and isbn the logo path.
				FavoriteBookVO aVo = new FavoriteBookVO();
				aVo.setTitle(factoryDetail.getFactoryName()); // 设置标题
				aVo.setAuthor(factoryDetail.getSummary()); // 设置简介

				aVo.setPublisher(factoryDetail.getShareUrl()); // 设置链接
				aVo.setIsbn(factoryDetail.getLogoPath()); // 设置图标
				CommonUtils.shareContent(false, null, this, aVo, new PlatformActionListener() {

					@Override
					public void onError(Platform platform, int action, Throwable throwable) {
						showShortToastSafely("分享失败！");
					}

					@Override
					public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
						// Completion through the email platform shows no success toast; every
						// other platform does.
						if (!platform.getName().equals(Email.NAME)) {
							showShortToastSafely("分享成功！");
						}
					}

					@Override
					public void onCancel(Platform platform, int action) {
					}
				});
			}
			break;

		case R.id.menuLayout:
			setMenuVisible(false);
			break;
		case R.id.btn_ad_close:
			// 隐藏广告
			if (adLayout.getVisibility() == View.VISIBLE) {
				adLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.iv_pig_factory_logo:
			// 打开企业广告
			if (!CommonUtils.isNullOrEmpty(factoryDetail.getAdUrl())) {
				CommonUtils.openUrl(this, factoryDetail.getAdUrl());
			}
			break;
		case R.id.tv_network_error:
			// 加载数据
			loadDetail();
			break;
		case R.id.tv_summary_look_more:
			// 企业简介点击查看更多
			loadIntro(1);
			break;
		case R.id.layout_telephone:
			// 拨打电话
			if (factoryDetail != null && !CommonUtils.isListEmpty(factoryDetail.getContactList()) && factoryDetail.getContactList().size() >= 1 && !CommonUtils.isNullOrEmpty(factoryDetail.getContactList().get(0).getTel())) {
				dialPhone(factoryDetail.getContactList().get(0).getTel());
			}
			break;
		case R.id.layout_phone:
			// 拨打电话
			if (factoryDetail != null && !CommonUtils.isListEmpty(factoryDetail.getContactList()) && factoryDetail.getContactList().size() >= 1 && !CommonUtils.isNullOrEmpty(factoryDetail.getContactList().get(0).getPhone())) {
				dialPhone(factoryDetail.getContactList().get(0).getPhone());
			}
			break;
		case R.id.tv_address:
			// 打开地图导航
			if (factoryDetail != null && !CommonUtils.isNullOrEmpty(factoryDetail.getAddress())) {
				// The coordinates are passed exactly as the record holds them, next to the name
				// and address for display.
				Intent intent = new Intent(this, AMapNaviActivity.class);
				intent.putExtra("title", factoryDetail.getFactoryName()); // 企业名称
				intent.putExtra("address", factoryDetail.getAddress()); // 地址
				intent.putExtra("latitude", factoryDetail.getLatitude()); // 纬度
				intent.putExtra("longitude", factoryDetail.getLongitude()); // 经度
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 触摸事件
		setMenuVisible(false);

		// The menu is closed first; the return value still comes from the default handling.
		return super.onTouchEvent(event);
	}

	/**
	 * 加载数据
	 */
	private void loadDetail() {
		// The error view is hidden first, so during a retry only the loading dialog is visible.
		networkErrorView.setVisibility(View.GONE);

		showLoadingDialog(true);
		// Offline, no task is started. The error view is shown right away so the user can tap it
		// to retry.
		if (!CommonUtils.isNetworkConnected(this)) {
			dismissLoadingDialog();

			networkErrorView.setVisibility(View.VISIBLE);
			showShortToast(getString(R.string.netconnecterror));
		} else {
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					try {
						// Written on the worker thread; onPostExecute reads it on the main thread
						// only after this task finishes.
						factoryDetail = service.getNormalFactoryDetail(factoryId);
						return true;
					} catch (Exception e) {
						// The message is kept for onPostExecute. If it is null or empty, the
						// generic network-error text is shown instead.
						errorMessage = e.getMessage();
					}
					return false;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					dismissLoadingDialog();

					// There are three outcomes: success binds the data, a failure with a message
					// shows that message, and any other failure shows the network-error string.
					// Both failures reveal the retry view.
					if (result) {
						// 显示数据
						bindDetail();
					} else if (!CommonUtils.isNullOrEmpty(errorMessage)) {
						networkErrorView.setVisibility(View.VISIBLE);

						showShortToast(errorMessage);
					} else {
						networkErrorView.setVisibility(View.VISIBLE);

						showShortToast(getString(R.string.netconnecterror));
					}
				}
			}.execute();
		}
	}

	/**
	 * 显示数据
	 */
	private void bindDetail() {
		if (factoryDetail != null) {
			// Scrolls back to the top so that a reload after an earlier bind starts from the top.
			contentScrollView.scrollTo(0, 0);

			// The ad block is shown only when an ad URL exists. Its image comes from adLogoPath,
			// while a tap on the logo opens adUrl.
			if (!CommonUtils.isNullOrEmpty(factoryDetail.getAdUrl())) {
				// 企业广告
				if (adLayout.getVisibility() == View.GONE) {
					adLayout.setVisibility(View.VISIBLE);
				}

				// 加载图片
				ImageLoader.getInstance().displayImage(factoryDetail.getAdLogoPath(), factoryLogoView, ImageOptions.defaultItemOptions());
			} else {
				adLayout.setVisibility(View.GONE);
			}

			factoryNameText.setText(factoryDetail.getFactoryName()); // 企业名称
			summaryText.setText(factoryDetail.getSummary()); // 企业简介
			productIntroText.setText(factoryDetail.getProductIntro()); // 经营产品

			// Runs on the UI thread 10 ms after the texts are set. It sets both to 16 and then
			// calls wrapTextView with 44 on each.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 简介自动换行
					summaryText.setTextSize(16.0F);
					productIntroText.setTextSize(16.0F);

					CommonUtils.wrapTextView(summaryText, 44);
					CommonUtils.wrapTextView(productIntroText, 44);
				}
			}, 10L);

			// 联系人
			if (!CommonUtils.isListEmpty(factoryDetail.getContactList())) {
				// The address and contact name are written only when at least one contact exists,
				// and only the first contact is shown.
				ContactOnlyNomalVO contactVO = factoryDetail.getContactList().get(0);
				addressText.setText("详细地址：" + factoryDetail.getAddress());
				contactText.setText("联系人：" + contactVO.getName()); // 联系人
				// The screen shows the masked number, but the dial handlers take the raw number
				// from the record.
				final String tel = CommonUtils.maskPhone(contactVO.getTel(), 4); // 电话

				if (!CommonUtils.isNullOrEmpty(tel)) {
					telephoneText.setText(tel);
					telephoneTipView.setVisibility(View.VISIBLE);
				} else {
					telephoneText.setText("");
					telephoneTipView.setVisibility(View.GONE);
				}

				final String phone = CommonUtils.maskPhone(contactVO.getPhone(), 4); // 手机

				if (!CommonUtils.isNullOrEmpty(phone)) {
					phoneText.setText(phone);
					phoneTipView.setVisibility(View.VISIBLE);
				} else {
					phoneText.setText("");
					phoneTipView.setVisibility(View.GONE);
					// With no mobile number the add-contact button is hidden, because addContact
					// works only from the mobile number.
					addContactButton.setVisibility(View.GONE);
				}
			} else {
				// With no contacts, every number and tip view and the add-contact button are
				// hidden. The address and contact-name texts keep whatever they held before.
				phoneText.setVisibility(View.GONE);
				phoneTipView.setVisibility(View.GONE);
				telephoneText.setVisibility(View.GONE);
				telephoneTipView.setVisibility(View.GONE);
				addContactButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 加载企业简介
	 */
	private void loadIntro(int pageIndex) {
		// Sends the loaded record's id and pageIndex to getSearchHint. The returned string is
		// opened as HTML in ShowHtmlTextActivity under the title 企业简介.
		showLoading();
		new AsyncTask<Void, Void, Boolean>() {
			// Holds the background result until onPostExecute; each task instance has its own
			// copy.
			private String htmlText;

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					htmlText = service.getSearchHint(factoryDetail.getId(), pageIndex);
					return true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();

				if (result) {
					Intent intent = new Intent(AdditiveFactoryNomalDetailActivity.this, ShowHtmlTextActivity.class);
					intent.putExtra("htmlText", htmlText);
					intent.putExtra("title", "企业简介");

					startActivity(intent);
				} else {
					// On failure only errorMessage, as set in doInBackground, is shown, and no
					// retry view appears.
					showShortToast(errorMessage);
				}
			}
		}.execute();
	}

	/**
	 * 拨打电话
	 */
	private void dialPhone(String tel) {
		Intent callIntent = new Intent();

		callIntent.setAction(Intent.ACTION_DIAL);
		// ACTION_DIAL with a "tel:" URI opens the dialer with the number filled in; the user still
		// places the call.
		callIntent.setData(Uri.parse("tel:" + tel));

		startActivity(callIntent);
	}

	/**
	 * 显示或隐藏菜单
	 */
	private void setMenuVisible(boolean show) {
		// Works as a toggle. With show true the menu opens only if it is not already shown; every
		// other case hides it, so tapping "more" a second time closes the menu.
		if (show && menuLayout != null && !menuLayout.isShown()) {
			menuLayout.setVisibility(View.VISIBLE);
		} else {
			menuLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 添加联系人
	 */
	private void addContact() {
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// Checks the device contacts by the first contact's mobile number. With no
					// usable number, or after an exception, control falls through to return true,
					// which counts as "exists".
					if (!CommonUtils.isListEmpty(factoryDetail.getContactList()) && factoryDetail.getContactList().size() >= 1 && !CommonUtils.isNullOrEmpty(factoryDetail.getContactList().get(0).getPhone())) {
						return CommonUtils.isContactExists(factoryDetail.getContactList().get(0).getPhone(), AdditiveFactoryNomalDetailActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return true;
			}

			@Override
			protected void onPostExecute(Boolean exists) {
				// When the contact exists (or the fallback true above applies), contact_prompt is
				// shown. Otherwise the first contact's name and mobile number are inserted, after
				// the same conditions are checked again.
				if (exists) {
					showShortToast(getString(R.string.contact_prompt));
				} else {
					if (!CommonUtils.isListEmpty(factoryDetail.getContactList()) && factoryDetail.getContactList().size() >= 1 && !CommonUtils.isNullOrEmpty(factoryDetail.getContactList().get(0).getPhone())) {
						CommonUtils.insertContact(factoryDetail.getContactList().get(0).getName(), factoryDetail.getContactList().get(0).getPhone(), AdditiveFactoryNomalDetailActivity.this);
					}
				}
			}
		};

		// From API 11, plain execute() runs AsyncTasks one at a time. executeOnExecutor puts this
		// lookup on the thread pool instead, so it does not wait behind other tasks.
		if (Build.VERSION.SDK_INT > 10) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}
}
