/*
 * Shows the detail page of one factory, whose id comes from the "factoryId" intent extra.
 * loadDetail checks connectivity and then fetches the detail through DevicesService on a
 * background task. bindDetail fills in the ad, name, summary, product text and the first contact's
 * numbers. The detail field is read by the click handlers and saved into the instance state, so a
 * recreated activity can rebind without fetching again. onClick sends taps to dialing, adding the
 * contact to the device, opening the address in AMapNaviActivity, sharing, loading the full
 * introduction as HTML, and opening or closing the overflow menu.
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
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.DevicesService;
import com.gallelio.slidingmenu.ui.vo.ContactOnlyNomalVO;
import com.gallelio.slidingmenu.ui.vo.DevicesNomalFactoryDetailVO;
import com.gallelio.slidingmenu.ui.vo.FavoriteBookVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class DevicesFactoryNomalDetailActivity extends BaseActivity implements View.OnClickListener {

	private Handler handler = new Handler();
	private DevicesService factoryService;
	
	/**
	 * Defaults to 0 when the starting intent carries no "factoryId" extra.
	 */
	private int factoryId;
	/**
	 * Null until a load succeeds or a saved copy is restored; bindDetail and most click handlers
	 * check for that.
	 */
	private DevicesNomalFactoryDetailVO detail;
	
	private ImageView moreMenuButton;
	private View menuLayout;
	private LinearLayout backLayout;
	private LinearLayout shareLayout;
	
	private ScrollView contentScroll;
	private RelativeLayout adLayout;
	private TextView adCloseButton;
	private ImageView factoryLogoView;
	private TextView factoryNameView;
	
	private TextView summaryView;
	private TextView moreSummaryButton;
	private TextView addressView;

	private TextView contactView;
	private LinearLayout telephoneLayout;
	private LinearLayout phoneLayout;
	private TextView telephoneView;
	private TextView phoneView;
	private TextView telephoneTipView;
	private TextView phoneTipView;

	private ImageView addContactButton;
	
	private TextView networkErrorView;
	private TextView productView;

	
	/**
	 * Fetches the HTML introduction for the loaded factory's id and the given type, then opens it
	 * in ShowHtmlTextActivity; onClick calls it with type 1.
	 */
	private void loadFactoryIntro(final int type) { // 加载简介
		showLoading();
		new AsyncTask<Void, Void, Boolean>() {
			private String htmlText;

			@Override
			protected Boolean doInBackground(Void... arg0) {
				try {
					htmlText = factoryService.getSearchHint(detail.getId(), type);
				} catch (Exception e) {
					errorMessage = e.getMessage();
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();
				if (result) {
					Intent intent = new Intent(DevicesFactoryNomalDetailActivity.this,
							ShowHtmlTextActivity.class);
					intent.putExtra("htmlText", htmlText);
					intent.putExtra("title", "企业简介");
					startActivity(intent);
				} else {
					// The message comes from the caught exception.
					showShortToast(errorMessage);
				}
			}

		}.execute();
	}

	private void dialPhone(String phoneString) {
		Intent intent = new Intent();
		// ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
		intent.setAction(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + phoneString));
		startActivity(intent);
	}

	/**
	 * Shows the menu only when it is asked for and not already shown; any other call hides it, so
	 * pressing the menu button while the menu is open closes it.
	 */
	private void toggleMenu(boolean show) {
		if (show && menuLayout != null && !menuLayout.isShown()) {
			menuLayout.setVisibility(View.VISIBLE);
		} else {
			menuLayout.setVisibility(View.GONE);
		}
	}
	
	private void loadDetail() {
		networkErrorView.setVisibility(View.GONE);
		showLoadingDialog(true);
		// When offline, no request is made: the error view and a toast appear at once, and tapping
		// the error view calls loadDetail again.
		if (!CommonUtils.isNetworkConnected(this)) {
			dismissLoadingDialog();
			networkErrorView.setVisibility(View.VISIBLE);
			showShortToast(getString(R.string.netconnecterror));
		} else {
			new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... arg0) {
					try {
						detail = factoryService.loadNomalFactoryDetail(factoryId);
					} catch (Exception e) {
						errorMessage = e.getMessage();
						return false;
					}
					return true;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					dismissLoadingDialog();
					if (result) {
						bindDetail();
					} else {
						// The error view appears either way; only the toast text differs, falling
						// back to the generic network message when the exception gave none.
						if(!CommonUtils.isNullOrEmpty(errorMessage)) {
							networkErrorView.setVisibility(View.VISIBLE);
							showShortToast(errorMessage);
						} else {
							networkErrorView.setVisibility(View.VISIBLE);
							showShortToast(getString(R.string.netconnecterror));
						}
						
					}
				}
			}.execute();
		}
	}
	
	private void bindDetail() {
		if(this.detail == null) {
			return;
		}
		
		// Resets the scroll position so a rebind, for example after a retry, starts at the top.
		contentScroll.scrollTo(0, 0);    //滚动到最顶部

		//广告
		if(!CommonUtils.isNullOrEmpty(this.detail.getAdUrl())) {
			if(adLayout.getVisibility() == View.GONE) {
				adLayout.setVisibility(View.VISIBLE);
			}
			// The ad image is loaded into factoryLogoView, which is also the view that opens the
			// ad URL when tapped.
			ImageLoader.getInstance().displayImage(this.detail.getAdLogoPath(), factoryLogoView,
					ImageOptions.defaultItemOptions());
		} else {
			adLayout.setVisibility(View.GONE);
		}
		
		//企业名
		factoryNameView.setText(this.detail.getFactoryName());
		
		//企业简介,设备信息
		summaryView.setText(this.detail.getSummary());
		productView.setText(this.detail.getProductIntro());
		
		// Runs on the main thread after bindDetail has returned, so the texts set above are
		// already in place when they are resized to 16 and wrapped.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				summaryView.setTextSize(16);
				productView.setTextSize(16);
				CommonUtils.wrapTextView(summaryView, 44);
				CommonUtils.wrapTextView(productView, 44);
			}
		}, 10); 
		
		if (CommonUtils.isListEmpty(this.detail.getContactList()) == false) {
			// Only the first contact is shown, dialed or added, even when the list holds more.
			ContactOnlyNomalVO contactNomalVO = this.detail.getContactList().get(0);

			//地址
			addressView.setText("详细地址：" + this.detail.getAddress()); 
			//联系人
			contactView.setText("联系人：" + contactNomalVO.getName()); 

			//电话
			String maskTel = CommonUtils.maskPhone(contactNomalVO.getTel(), 4);
			if (!CommonUtils.isNullOrEmpty(maskTel)) {
				telephoneView.setText(maskTel);
				telephoneTipView.setVisibility(View.VISIBLE);
			} else {
				telephoneView.setText("");
				telephoneTipView.setVisibility(View.GONE);
			}

			//手机
			String maskPhone = CommonUtils.maskPhone(contactNomalVO.getPhone(), 4);
			if (!CommonUtils.isNullOrEmpty(maskPhone)) {
				phoneView.setText(maskPhone);
				phoneTipView.setVisibility(View.VISIBLE);
			} else {
				phoneView.setText("");
				phoneTipView.setVisibility(View.GONE);
				// Without a mobile number the add-contact button is hidden too, because addContact
				// only inserts a mobile number.
				addContactButton.setVisibility(View.GONE);
			}

		} else {
			phoneView.setVisibility(View.GONE);
			phoneTipView.setVisibility(View.GONE);
			
			telephoneView.setVisibility(View.GONE);
			telephoneTipView.setVisibility(View.GONE);
			addContactButton.setVisibility(View.GONE);
		}
	}
	
	private void addContact() {
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... arg0) {
				// Only the existence check runs off the UI thread; the insert happens afterwards
				// in onPostExecute.
				try {
					// 是否已经存在
					if (!CommonUtils.isListEmpty(detail
							.getContactList())
							&& detail.getContactList()
									.size() >= 1
							&& !CommonUtils.isNullOrEmpty(detail
									.getContactList().get(0)
									.getPhone())) {
						return CommonUtils
								.isContactExists(
										detail.getContactList()
												.get(0)
												.getPhone(),
										DevicesFactoryNomalDetailActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached when there is no mobile number or the check threw; returning true treats
				// the contact as existing, so nothing is inserted and the prompt toast shows.
				return true;
			}

			@Override
			protected void onPostExecute(Boolean isExists) {
				if (isExists) {
					showShortToast(getString(R.string.contact_prompt));
				} else {
					if (!CommonUtils.isListEmpty(detail
							.getContactList())
							&& detail.getContactList()
									.size() >= 1
							&& !CommonUtils.isNullOrEmpty(detail
									.getContactList().get(0)
									.getPhone())) {
						CommonUtils.insertContact(
								detail.getContactList()
										.get(0).getName(),
								detail.getContactList()
										.get(0).getPhone(),
								DevicesFactoryNomalDetailActivity.this);
					}
				}
			}

		};
		// From API 11 on, plain execute() runs tasks one at a time on a shared serial executor, so
		// the thread pool lets this check run without waiting behind other tasks.
		if (Build.VERSION.SDK_INT > 10) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ad_close: // 关闭广告
			if (adLayout.getVisibility() == View.VISIBLE) {
				adLayout.setVisibility(View.GONE);
			}
			break;
		// Both logo ids open the ad URL; unlike most other cases this one does not check detail
		// for null.
		case R.id.iv_pig_factory_logo: // 打开广告链接
		case R.id.iv_devices_factory_logo:
			if(!CommonUtils.isNullOrEmpty(this.detail.getAdUrl())) {
				CommonUtils.openUrl(this, this.detail.getAdUrl());
			}
			break;
		case R.id.iv_back: // 返回
			finish();
			break;
		case R.id.btn_back_main: // 返回首页
			goToTabActivity();
			break;
		case R.id.iv_right: // 菜单
			toggleMenu(true);
			break;
		// The menu layout covers the screen when open, so a tap on its own background closes it.
		case R.id.menuLayout:
			toggleMenu(false);
			break;
		case R.id.btn_shared:
			toggleMenu(false);
			if (this.detail != null && !CommonUtils.isNullOrEmpty(this.detail.getShareUrl())) {
				// The share call takes a FavoriteBookVO, so the factory name, summary, share URL
				// and logo path are carried in its title, author, publisher and isbn fields.
				FavoriteBookVO favoriteBook = new FavoriteBookVO();
				favoriteBook.setTitle(this.detail.getFactoryName());
				favoriteBook.setAuthor(this.detail.getSummary());
				favoriteBook.setPublisher(this.detail.getShareUrl());
				favoriteBook.setIsbn(this.detail.getLogoPath());
				CommonUtils.shareContent(false, null, this,
						favoriteBook, new PlatformActionListener() {
							@Override
							public void onComplete(Platform platform,
									int arg1, HashMap<String, Object> arg2) {
								// No success toast is shown when sharing by email.
								if (!platform.getName().equals(Email.NAME)) {
									showShortToastSafely("分享成功！");
								}
							}

							@Override
							public void onError(Platform platform,
									int arg1, Throwable arg2) {
								showShortToastSafely("分享失败！");
							}

							@Override
							public void onCancel(Platform arg0, int arg1) {
							}
						});
			}
			break;
		case R.id.iv_add_contact: // 添加联系人
			addContact();
			break;
		case R.id.tv_summary_look_more: // 查看更多
			loadFactoryIntro(1);
			break;
		case R.id.tv_address: // 地址
			if (this.detail != null && !CommonUtils.isNullOrEmpty(this.detail.getAddress())) {
				Intent intent = new Intent(DevicesFactoryNomalDetailActivity.this,
						AMapNaviActivity.class);
				intent.putExtra("title", this.detail.getFactoryName());
				intent.putExtra("address", this.detail.getAddress());
				intent.putExtra("latitude", this.detail.getLatitude());
				intent.putExtra("longitude", this.detail.getLongitude());
				startActivity(intent);
			}
			break;
		case R.id.layout_telephone: // 座机
			if (this.detail != null && CommonUtils.isListEmpty(this.detail.getContactList())==false
					&& this.detail.getContactList().size() >= 1
					&& !CommonUtils.isNullOrEmpty(this.detail
							.getContactList().get(0).getTel())) {

				// Dials the raw number, not the masked text shown on screen.
				dialPhone(this.detail
						.getContactList().get(0)
						.getTel());
			}
			break;
		case R.id.layout_phone: // 手机
			if (this.detail != null && CommonUtils.isListEmpty(this.detail.getContactList()) == false //不为空
					&& this.detail.getContactList().size() >= 1 //联系人数量>=1
					&& !CommonUtils.isNullOrEmpty(this.detail
							.getContactList().get(0).getPhone())) {

				dialPhone(this.detail
						.getContactList().get(0)
						.getPhone());
			}
			break;
		case R.id.tv_network_error: //加载网络出错
			// Retry entry point after a failed or offline load.
			loadDetail();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.devices_factory_detail_nomal);
		// The id must be read before loadDetail runs, because the fetch uses it.
		factoryId = this.getIntent().getIntExtra("factoryId", 0);

		factoryService = new DevicesService(this);
		//返回
		ImageView backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		//添加联系人
		addContactButton = (ImageView) findViewById(R.id.iv_add_contact);
		addContactButton.setOnClickListener(this);
		
		//菜单
		moreMenuButton = (ImageView) findViewById(R.id.iv_right);
		moreMenuButton.setVisibility(View.VISIBLE);
		moreMenuButton.setBackgroundResource(R.drawable.btn_more);
		moreMenuButton.setOnClickListener(this);
		menuLayout = findViewById(R.id.menuLayout);
		menuLayout.setOnClickListener(this);

		//返回主页面
		backLayout = (LinearLayout) findViewById(R.id.btn_back_main);
		backLayout.setOnClickListener(this);
		//分享
		shareLayout = (LinearLayout) findViewById(R.id.btn_shared);
		shareLayout.setOnClickListener(this);

		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("设备详情");
		
		contentScroll = (ScrollView) findViewById(R.id.layout_content); // 内容布局
		adLayout = (RelativeLayout) findViewById(R.id.ad_layout); // 广告布局

		factoryLogoView = (ImageView) findViewById(R.id.iv_devices_factory_logo);
		factoryLogoView.setOnClickListener(this);
		adCloseButton = (TextView) findViewById(R.id.btn_ad_close);
		adCloseButton.setOnClickListener(this);
		factoryNameView = (TextView) findViewById(R.id.tv_devices_factory_name);
		summaryView = (TextView) findViewById(R.id.tv_show_info);
		moreSummaryButton = (TextView) findViewById(R.id.tv_summary_look_more);
		moreSummaryButton.setOnClickListener(this);
		addressView = (TextView) findViewById(R.id.tv_address);
		addressView.setOnClickListener(this);
		contactView = (TextView) findViewById(R.id.tv_contact);
		telephoneLayout = (LinearLayout) findViewById(R.id.layout_telephone);
		phoneLayout = (LinearLayout) findViewById(R.id.layout_phone);
		telephoneLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		telephoneView = (TextView) findViewById(R.id.tv_telephone);
		phoneView = (TextView) findViewById(R.id.tv_phone);
		telephoneTipView = (TextView) findViewById(R.id.tv_telephone_tip);
		phoneTipView = (TextView) findViewById(R.id.tv_phone_tip);
		
		networkErrorView = (TextView) findViewById(R.id.tv_network_error);
		networkErrorView.setOnClickListener(this);
		
		productView = (TextView) findViewById(R.id.tv_show_product);
		
		
		// A restored detail is bound without refetching. If it was saved as null, the detail is
		// loaded again.
		if (savedInstanceState != null && savedInstanceState.getSerializable("detail") != null) {
			detail = (DevicesNomalFactoryDetailVO) savedInstanceState
					.getSerializable("detail");
			bindDetail();
		} else {
			loadDetail();
		}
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the key that onCreate reads back; a null detail is saved as well and leads
		// to a fresh load.
		outState.putSerializable("detail", detail);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes reach the activity here and close the menu.
		toggleMenu(false); // 隐藏分享
		return super.onTouchEvent(event);
	}
}
