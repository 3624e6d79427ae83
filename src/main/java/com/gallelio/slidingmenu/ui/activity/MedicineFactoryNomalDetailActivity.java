/*
 * Loads one factory's details, chosen by the factoryId intent extra, through MedicineService on a
 * background task. It then fills the ad banner, name, summary, product text, and the first
 * contact's address, name and masked numbers. factoryDetail starts null and is set only by a
 * successful loadDetail; the click handlers read it, and most check it before use. A failed load
 * shows a tappable network error text that calls loadDetail again. Other taps dial a number, open
 * navigation to the address, fetch the intro for ShowHtmlTextActivity, share, add the contact to
 * the phone, or toggle an overlay menu that any unhandled touch closes.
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
import com.gallelio.slidingmenu.service.MedicineService;
import com.gallelio.slidingmenu.ui.vo.ContactOnlyNomalVO;
import com.gallelio.slidingmenu.ui.vo.FavoriteBookVO;
import com.gallelio.slidingmenu.ui.vo.MedicineNomalFactoryDetailVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class MedicineFactoryNomalDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Read from the factoryId extra in onCreate; it is 0 when the extra is absent.
	 */
	private int factoryId;

	private MedicineService factoryService;

	private ScrollView contentScrollView;

	private ImageView factoryLogoImage;
	private TextView factoryNameText;
	private TextView summaryText;
	private TextView addressText;
	private TextView contactText;
	private TextView telephoneText;
	private TextView phoneText;
	private TextView productIntroText;

	private TextView adCloseButton;
	private ImageView moreImage;

	private View menuLayout;
	private LinearLayout backMainLayout;
	private LinearLayout sharedLayout;
	private LinearLayout telephoneLayout;
	private LinearLayout phoneLayout;
	private ImageView addContactImage;
	private TextView lookMoreText;
	private RelativeLayout adLayout;
	private TextView telephoneTipText;
	private TextView networkErrorText;
	private TextView phoneTipText;

	/**
	 * Null until loadDetail succeeds; it is written on the background thread and read on the main
	 * thread from onPostExecute onward.
	 */
	private MedicineNomalFactoryDetailVO factoryDetail;

	/**
	 * Created together with the activity on the main thread, so runnables posted to it run there.
	 */
	private Handler uiHandler = new Handler();



	/**
	 * Reads factoryDetail.getId() in the background, so it needs a loaded detail;
	 * tv_summary_look_more passes 1. On success the returned text goes to ShowHtmlTextActivity as
	 * the htmlText extra with a fixed title. On failure the exception message is shown as a toast.
	 */
	private void showCompanyIntro(final int isWithTitleAndTelephone) {
		showLoading();

		AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
			private String introHtml;

			@Override
			protected Boolean doInBackground(Void... params) {
				boolean bRet = false;
				try {
					introHtml = factoryService.getSearchHint(
							factoryDetail.getId(), isWithTitleAndTelephone);
					bRet = true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}
				return bRet;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();
				if (result) {
					Intent intent = new Intent(
							MedicineFactoryNomalDetailActivity.this,
							ShowHtmlTextActivity.class);
					intent.putExtra("htmlText", introHtml);
					intent.putExtra("title", "企业简介");
					startActivity(intent);
				} else {
					showShortToast(errorMessage);
				}
			}

		};
		asyncTask.execute();

	}

	private void dialPhone(String phone) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_DIAL);
		// ACTION_DIAL only opens the dialer with the number filled in, and the user still places
		// the call, so no call permission is needed.
		intent.setData(Uri.parse("tel:" + phone));
		startActivity(intent);
	}

	private void setMenuVisible(boolean visible) {
		// Shows the menu only when asked to and it is not already shown; every other case hides
		// it, so tapping iv_right while the menu is open closes it.
		if (visible && ((menuLayout != null) && (!menuLayout.isShown()))) {
			menuLayout.setVisibility(View.VISIBLE);
		} else {
			menuLayout.setVisibility(View.GONE);
		}
	}

	private void loadDetail() {
		networkErrorText.setVisibility(View.GONE);
		showLoadingDialog(true);

		// When offline, the request is skipped and the retry text and fallback message appear at
		// once.
		if (!CommonUtils.isNetworkConnected(this)) {
			dismissLoadingDialog();
			networkErrorText.setVisibility(View.VISIBLE);
			showShortToast(getString(R.string.netconnecterror));
		} else {
			AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
					boolean bRet = false;
					try {
						factoryDetail = factoryService
								.getNormalFactoryDetail(factoryId);
						bRet = true;
					} catch (Exception e) {
						errorMessage = e.getMessage();
					}
					return bRet;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					dismissLoadingDialog();
					if (result) {
						showDetail();
					} else {
						// Both branches show the retry text. They differ only in whether the
						// exception message or the netconnecterror string is shown as a toast.
						if (!CommonUtils.isNullOrEmpty(errorMessage)) {
							networkErrorText.setVisibility(View.VISIBLE);
							showShortToast(errorMessage);
						} else {
							networkErrorText.setVisibility(View.VISIBLE);
							showShortToast(getString(R.string.netconnecterror));
						}
					}
				}
			};
			asyncTask.execute();
		}
	}

	private void showDetail() {
		if (factoryDetail != null) {
			contentScrollView.scrollTo(0, 0);
			// The banner is shown only when an ad URL exists. Its image comes from getAdLogoPath,
			// and tapping the image opens the ad URL.
			if (!CommonUtils.isNullOrEmpty(factoryDetail.getAdUrl())) {
				if (adLayout.getVisibility() == View.GONE) {
					adLayout.setVisibility(View.VISIBLE);
				}
				ImageLoader.getInstance()
						.displayImage(factoryDetail.getAdLogoPath(), factoryLogoImage,
								ImageOptions.defaultItemOptions());
			} else {
				adLayout.setVisibility(View.GONE);
			}

			factoryNameText.setText(factoryDetail.getFactoryName());
			summaryText.setText(factoryDetail.getSummary());
			productIntroText.setText(factoryDetail.getProductIntro());

			// Posted with a 10 ms delay, so the size change and wrapping run on a later
			// main-thread pass, after the new texts are set.
			uiHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					summaryText.setTextSize(16);
					productIntroText.setTextSize(16);
					CommonUtils.wrapTextView(summaryText, 44);
					CommonUtils.wrapTextView(productIntroText, 44);
				}
			}, 10);

			// Only the first contact is used. A number whose masked form is empty hides its tip,
			// and an empty masked mobile number also hides the add-contact icon. With no contacts,
			// all number views and the icon are hidden, and the address and contact name are left
			// unchanged.
			if (!CommonUtils.isListEmpty(factoryDetail.getContactList())) {
				ContactOnlyNomalVO contactVO = factoryDetail.getContactList()
						.get(0);
				addressText.setText("详细地址：" + factoryDetail.getAddress());
				contactText.setText("联系人：" + contactVO.getName());
				String tel = CommonUtils.maskPhone(contactVO.getTel(), 4);
				if (!CommonUtils.isNullOrEmpty(tel)) {
					telephoneText.setText(tel);
					telephoneTipText.setVisibility(View.VISIBLE);
				} else {
					telephoneText.setText("");
					telephoneTipText.setVisibility(View.GONE);
				}

				String phone = CommonUtils.maskPhone(contactVO.getPhone(), 4);
				if (!CommonUtils.isNullOrEmpty(phone)) {
					phoneText.setText(phone);
					phoneTipText.setVisibility(View.VISIBLE);
				} else {
					phoneText.setText("");
					phoneTipText.setVisibility(View.GONE);
					addContactImage.setVisibility(View.GONE);
				}

			} else {
				phoneText.setVisibility(View.GONE);
				phoneTipText.setVisibility(View.GONE);
				telephoneText.setVisibility(View.GONE);
				telephoneTipText.setVisibility(View.GONE);
				addContactImage.setVisibility(View.GONE);
			}
		}
	}

	private void addContact() {
		// The background step returns isContactExists for the first contact's phone, and returns
		// true when there is no phone or the check throws. True shows the contact_prompt toast.
		// False checks the list again on the main thread, then inserts the first contact's name
		// and phone.
		AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					if (!CommonUtils
							.isListEmpty(factoryDetail.getContactList())
							&& factoryDetail.getContactList().size() >= 1
							&& !CommonUtils.isNullOrEmpty(factoryDetail
									.getContactList().get(0).getPhone()))
						return CommonUtils.isContactExists(factoryDetail
								.getContactList().get(0).getPhone(),
								MedicineFactoryNomalDetailActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					showShortToast(getString(R.string.contact_prompt));
				} else {
					if (!CommonUtils
							.isListEmpty(factoryDetail.getContactList())
							&& factoryDetail.getContactList().size() >= 1
							&& !CommonUtils.isNullOrEmpty(factoryDetail
									.getContactList().get(0).getPhone()))
						CommonUtils.insertContact(factoryDetail
								.getContactList().get(0).getName(),
								factoryDetail.getContactList().get(0).getPhone(),
								MedicineFactoryNomalDetailActivity.this);
				}
			}
		};

		// 判断是否大于3.0
		if (Build.VERSION.SDK_INT > 10) {
			// From API 11, execute() queues tasks on one serial executor; the thread pool lets
			// this check start without waiting behind other tasks.
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			asyncTask.execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_ad_close:
			if (adLayout.getVisibility() == View.VISIBLE) {
				adLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_summary_look_more:
			showCompanyIntro(1);
			break;
		// Dials the unmasked number from the detail, not the masked text shown on screen.
		case R.id.layout_telephone:
			if (factoryDetail != null
					&& !CommonUtils.isListEmpty(factoryDetail.getContactList())
					&& factoryDetail.getContactList().size() >= 1
					&& !CommonUtils.isNullOrEmpty(factoryDetail.getContactList()
							.get(0).getTel())) {
				dialPhone(factoryDetail.getContactList().get(0).getTel());
			}
			break;
		case R.id.layout_phone:
			if (factoryDetail != null
					&& !CommonUtils.isListEmpty(factoryDetail.getContactList())
					&& factoryDetail.getContactList().size() >= 1
					&& !CommonUtils.isNullOrEmpty(factoryDetail.getContactList()
							.get(0).getPhone())) {
				dialPhone(factoryDetail.getContactList().get(0).getPhone());
			}
			break;
		case R.id.tv_address:
			if (factoryDetail != null
					&& !CommonUtils.isNullOrEmpty(factoryDetail.getAddress())) {
				// Opens AMapNaviActivity only when an address exists, passing the factory name as
				// title with the address and coordinates from the detail.
				Intent intent = new Intent(this, AMapNaviActivity.class);
				intent.putExtra("title", factoryDetail.getFactoryName());
				intent.putExtra("address", factoryDetail.getAddress());
				intent.putExtra("latitude", factoryDetail.getLatitude());
				intent.putExtra("longitude", factoryDetail.getLongitude());
				startActivity(intent);
			}
			break;
		case R.id.iv_right:
			setMenuVisible(true);
			break;
		case R.id.menuLayout:
			setMenuVisible(false);
			break;

		case R.id.btn_back_main:
			goToTabActivity();
			break;
		case R.id.btn_shared:
			setMenuVisible(false);
			if (factoryDetail != null
					&& !CommonUtils.isNullOrEmpty(factoryDetail.getShareUrl())) {
				// The share payload reuses FavoriteBookVO: title holds the factory name, author
				// the summary, publisher the share URL and isbn the logo path.
				FavoriteBookVO favoriteBookVO = new FavoriteBookVO();
				favoriteBookVO.setTitle(factoryDetail.getFactoryName());
				favoriteBookVO.setAuthor(factoryDetail.getSummary());
				favoriteBookVO.setPublisher(factoryDetail.getShareUrl());
				favoriteBookVO.setIsbn(factoryDetail.getLogoPath());
				CommonUtils
						.shareContent(
								false,
								null,
								this,
								favoriteBookVO,
								new PlatformActionListener() {
									@Override
									public void onError(Platform platform, int action,
											Throwable throwable) {
										showShortToastSafely("分享失败！");
									}

									@Override
									public void onComplete(Platform platform,
											int action,
											HashMap<String, Object> res) {
										// The success toast is shown for every platform except
										// email.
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
		case R.id.tv_network_error:
			loadDetail();
			break;
		case R.id.iv_add_contact:
			addContact();
			break;
		case R.id.iv_pig_factory_logo:
			if (!CommonUtils
					.isNullOrEmpty(factoryDetail.getAdUrl())) {
				CommonUtils.openUrl(this, factoryDetail.getAdUrl());
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medicine_factory_detail_nomal);

		factoryId = getIntent().getIntExtra("factoryId", 0);
		factoryService = new MedicineService(this);

		ImageView imageView = (ImageView) findViewById(R.id.iv_back);
		imageView.setVisibility(View.VISIBLE);
		imageView.setOnClickListener(this);

		addContactImage = (ImageView) findViewById(R.id.iv_add_contact);
		addContactImage.setOnClickListener(this);

		moreImage = (ImageView) findViewById(R.id.iv_right);
		moreImage.setVisibility(View.VISIBLE);
		moreImage.setBackgroundResource(R.drawable.btn_more);
		moreImage.setOnClickListener(this);
		menuLayout = findViewById(R.id.menuLayout);
		menuLayout.setOnClickListener(this);
		backMainLayout = (LinearLayout) findViewById(R.id.btn_back_main);
		backMainLayout.setOnClickListener(this);
		sharedLayout = (LinearLayout) findViewById(R.id.btn_shared);
		sharedLayout.setOnClickListener(this);

		TextView titleText = (TextView) findViewById(R.id.tv_title);

		titleText.setText("兽药详情");

		contentScrollView = (ScrollView) findViewById(R.id.layout_content);

		adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
		factoryLogoImage = (ImageView) findViewById(R.id.iv_pig_factory_logo);
		factoryLogoImage.setOnClickListener(this);
		adCloseButton = (TextView) findViewById(R.id.btn_ad_close);
		adCloseButton.setOnClickListener(this);

		factoryNameText = (TextView) findViewById(R.id.tv_pig_factory_name);
		summaryText = (TextView) findViewById(R.id.tv_show_info);
		lookMoreText = (TextView) findViewById(R.id.tv_summary_look_more);
		lookMoreText.setOnClickListener(this);

		addressText = (TextView) findViewById(R.id.tv_address);
		addressText.setOnClickListener(this);
		contactText = (TextView) findViewById(R.id.tv_contact);
		telephoneLayout = (LinearLayout) findViewById(R.id.layout_telephone);
		phoneLayout = (LinearLayout) findViewById(R.id.layout_phone);
		telephoneLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		telephoneText = (TextView) findViewById(R.id.tv_telephone);
		phoneText = (TextView) findViewById(R.id.tv_phone);
		telephoneTipText = (TextView) findViewById(R.id.tv_telephone_tip);
		phoneTipText = (TextView) findViewById(R.id.tv_phone_tip);
		networkErrorText = (TextView) findViewById(R.id.tv_network_error);
		networkErrorText.setOnClickListener(this);

		productIntroText = (TextView) findViewById(R.id.tv_show_product);

		// Called last, after every view that loadDetail and showDetail touch has been looked up.
		loadDetail();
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

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes reach this method, so any such touch closes the
		// menu.
		setMenuVisible(false);
		return super.onTouchEvent(event);
	}
}
