/*
 * Shows one factory's details, either fetched by the id from the launching intent or restored from
 * saved state, and lets the user dial, navigate, share, add the contact or open the intro page.
 * The detail field is the shared state. loadDetail fills it on a background task, showDetail
 * copies it into the views, and the click handlers, loadIntro and addContact read it afterwards.
 * onSaveInstanceState writes it to the bundle so onCreate can redraw without a request. All view
 * fields are bound in onCreate before loadDetail or showDetail runs, since both methods touch
 * them.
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
import com.gallelio.slidingmenu.service.BoarFactoryService;
import com.gallelio.slidingmenu.ui.vo.BoarNomalFactoryDetailVO;
import com.gallelio.slidingmenu.ui.vo.ContactOnlyNomalVO;
import com.gallelio.slidingmenu.ui.vo.FavoriteBookVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class BoarFactoryNomalDetailActivity extends BaseActivity implements View.OnClickListener {
	
	private BoarFactoryService service;
	/**
	 * Filled by loadDetail's background task or from saved state and null until then; several
	 * click cases check for null before reading it.
	 */
	private BoarNomalFactoryDetailVO detail;
	/**
	 * Id sent to the service; it is 0 when the launching intent has no factoryId extra.
	 */
	private int factoryId;
	/**
	 * Created with the activity on the main thread and used only to delay the text wrapping in
	 * showDetail.
	 */
	private Handler handler = new Handler();
	
	private RelativeLayout adLayout;
	private TextView adCloseButton;
	private ImageView logoImage;
	private TextView factoryNameView;
	private TextView summaryView;
	private TextView lookMoreView;
	private TextView addressView;
	private TextView contactView;
	private LinearLayout telephoneLayout;
	private LinearLayout phoneLayout;
	private TextView telephoneView;
	private TextView phoneView;
	private TextView telephoneTipView;
	private TextView phoneTipView;
	private TextView networkErrorView;
	private ScrollView contentScroll;
	private TextView productIntroView;
	
	private ImageView moreButton;
	
	/**
	 * Menu view toggled by setMenuVisible; tapping it, or touching empty space, hides it.
	 */
	private View menuLayout;
	
	private LinearLayout backButton;
	private LinearLayout shareButton;
	
	/**
	 * Hidden by showDetail when there is no contact or no mobile number.
	 */
	private ImageView addContactButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boar_factory_detail_nomal);
		factoryId = this.getIntent().getIntExtra("factoryId", 0);
		service = new BoarFactoryService(this);
		ImageView backImageView = (ImageView)findViewById(R.id.iv_back);
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(this);
		
		addContactButton = (ImageView)findViewById(R.id.iv_add_contact);
		addContactButton.setOnClickListener(this);
		
		moreButton = (ImageView)findViewById(R.id.iv_right);
		moreButton.setVisibility(View.VISIBLE);
		moreButton.setBackgroundResource(R.drawable.btn_more);
		moreButton.setOnClickListener(this);
		
		menuLayout = findViewById(R.id.menuLayout);
		menuLayout.setOnClickListener(this);
		
		backButton = (LinearLayout)findViewById(R.id.btn_back_main);
		backButton.setOnClickListener(this);
		
		shareButton = (LinearLayout)findViewById(R.id.btn_shared);
		shareButton.setOnClickListener(this);
		
		TextView titleView = (TextView)findViewById(R.id.tv_title);
		titleView.setText("猪场详情");
		
		contentScroll = (ScrollView)findViewById(R.id.layout_content);
		
		adLayout = (RelativeLayout)findViewById(R.id.ad_layout);
		logoImage = (ImageView)findViewById(R.id.iv_pig_factory_logo);
		logoImage.setOnClickListener(this);
		adCloseButton = (TextView)findViewById(R.id.btn_ad_close);
		adCloseButton.setOnClickListener(this);
		
		factoryNameView = (TextView)findViewById(R.id.tv_pig_factory_name);
		summaryView = (TextView)findViewById(R.id.tv_show_info);
		lookMoreView = (TextView)findViewById(R.id.tv_summary_look_more);
		lookMoreView.setOnClickListener(this);
		
		addressView = (TextView)findViewById(R.id.tv_address);
		addressView.setOnClickListener(this);
		contactView = (TextView)findViewById(R.id.tv_contact);
		telephoneLayout = (LinearLayout)findViewById(R.id.layout_telephone);
		phoneLayout = (LinearLayout)findViewById(R.id.layout_phone);
		telephoneLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		telephoneView = (TextView)findViewById(R.id.tv_telephone);
		phoneView = (TextView)findViewById(R.id.tv_phone);
		telephoneTipView = (TextView)findViewById(R.id.tv_telephone_tip);
		phoneTipView = (TextView)findViewById(R.id.tv_phone_tip);
		
		networkErrorView = (TextView)findViewById(R.id.tv_network_error);
		networkErrorView.setOnClickListener(this);
		productIntroView = (TextView)findViewById(R.id.tv_show_product);
		
		// A restored detail is shown without a network request. If it was saved as null,
		// it is loaded again.
		if(null != savedInstanceState && null != savedInstanceState.getSerializable("detail")) {
			this.detail = (BoarNomalFactoryDetailVO)savedInstanceState.getSerializable("detail");
			this.showDetail();
		}else {
			this.loadDetail();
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
		outState.putSerializable("detail", detail);
	}
	
	
	/**
	 * Fetches HTML for the current detail's id with the given flag, then opens it in
	 * ShowHtmlTextActivity with a fixed title. On failure it shows the exception message as a
	 * toast instead.
	 */
	private void loadIntro(final int companyInfo) {
		this.showLoading();
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
			// Set on the worker thread and read in onPostExecute, which AsyncTask runs after
			// doInBackground returns.
			private String htmlText;
			
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean result = true;
				try {
					this.htmlText = service.getSearchHint(detail.getId(), companyInfo);
				}catch (Exception e) {
					result = false;
					errorMessage = e.getMessage();
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();
				if(result) {
					Intent intent = new Intent(BoarFactoryNomalDetailActivity.this, ShowHtmlTextActivity.class);
					intent.putExtra("htmlText", htmlText);
					intent.putExtra("title", "企业简介");
					startActivity(intent);
				}else {
					showShortToast(errorMessage);
				}
			}
		};
		task.execute();
	}
	
	/**
	 * ACTION_DIAL only opens the dialer with the number filled in, so no call is placed until the
	 * user confirms it.
	 */
	private void dialPhone(String number) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + number));
		startActivity(intent); 
	}
	
	/**
	 * Also works as a toggle. Asking for visible while the menu is already shown falls to the else
	 * branch and hides it, so two taps on the more button show and then hide the menu.
	 */
	private void setMenuVisible(boolean visible) {
		if(visible && null != menuLayout && !menuLayout.isShown()) {
			menuLayout.setVisibility(View.VISIBLE);
		}else {
			menuLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Hides any earlier error view, then either fails at once when there is no network or fetches
	 * the detail on a background task and passes it to showDetail.
	 */
	private void loadDetail() {
		networkErrorView.setVisibility(View.GONE);
		this.showLoadingDialog(true);
		// When offline, no task is started; the error view stays visible so a tap on it retries
		// through onClick.
		if(!CommonUtils.isNetworkConnected(this)) {
			dismissLoadingDialog();
			networkErrorView.setVisibility(View.VISIBLE);
			this.showShortToast(getString(R.string.netconnecterror));
		}else {
			AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					boolean result = true;
					try {
						// Assigned on the worker thread; if the call throws, detail keeps whatever
						// value it had before.
						detail = service.loadNomalFactoryDetail(factoryId);
					}catch (Exception e) {
						errorMessage = e.getMessage();
						result = false;
					}
					return result;
				}
				@Override
				protected void onPostExecute(Boolean result) {
					dismissLoadingDialog();
					if(result) {
						showDetail();
					}else {
						// Both branches show the retry view. Only the toast differs, falling back
						// to the generic network string when the exception had no message.
						if(!CommonUtils.isNullOrEmpty(errorMessage)) {
							networkErrorView.setVisibility(View.VISIBLE);
							showShortToast(errorMessage);
						}else {
							networkErrorView.setVisibility(View.VISIBLE);
							showShortToast(getString(R.string.netconnecterror));
						}
					}
				}	
			};
			task.execute();
		}
	}
	
	/**
	 * Copies detail into the views and does nothing while detail is null.
	 */
	private void showDetail() {
		if(null != detail) {
			// Resets the scroll so a redrawn detail is shown from its top.
			contentScroll.scrollTo(0, 0);
			// The ad block appears only when there is an ad URL, but the image it loads is the
			// separate ad logo path. The URL itself is opened when the logo is clicked.
			if(!CommonUtils.isNullOrEmpty(detail.getAdUrl())) {
				if(adLayout.getVisibility() == View.GONE) {
					adLayout.setVisibility(View.VISIBLE);
				}
				ImageLoader.getInstance().displayImage(detail.getAdLogoPath(), logoImage, ImageOptions.defaultItemOptions());
			}else {
				adLayout.setVisibility(View.GONE);
			}
			factoryNameView.setText(detail.getFactoryName());
			summaryView.setText(detail.getSummary());
			productIntroView.setText(detail.getProductIntro());
			// Wrap the text once the views have been laid out
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Size is set in sp before wrapping, so the wrap with 44 works on the 16 sp
					// text.
					summaryView.setTextSize(16.0f);
					productIntroView.setTextSize(16.0f);
					CommonUtils.wrapTextView(summaryView, 44);
					CommonUtils.wrapTextView(productIntroView, 44);
				}
			}, 10);
			
			// Only the first contact is used. Address and contact name are set only in this
			// branch, so with an empty list they keep their layout text.
			if(!CommonUtils.isListEmpty(detail.getContactList())) {
				ContactOnlyNomalVO contactOnlyNomalVO = detail.getContactList().get(0);
				addressView.setText("详细地址：" + detail.getAddress());
				contactView.setText("联系人：" + contactOnlyNomalVO.getName());
				// Numbers are masked with 4 for display only; the dial and add-contact actions
				// read the unmasked values from detail.
				String tel = CommonUtils.maskPhone(contactOnlyNomalVO.getTel(), 4);
				if(!CommonUtils.isNullOrEmpty(tel)) {
					telephoneView.setText(tel);
					telephoneTipView.setVisibility(View.VISIBLE);
				}else {
					telephoneView.setText("");
					telephoneTipView.setVisibility(View.GONE);
				}
				String phone = CommonUtils.maskPhone(contactOnlyNomalVO.getPhone(), 4);
				if(!CommonUtils.isNullOrEmpty(phone)) {
					phoneView.setText(phone);
					phoneTipView.setVisibility(View.VISIBLE);
				}else {
					phoneView.setText("");
					phoneTipView.setVisibility(View.GONE);
					// Without a mobile number, addContact has nothing to insert, so its button is
					// hidden; a missing landline alone keeps the button.
					addContactButton.setVisibility(View.GONE);
				}
			}else {
				phoneView.setVisibility(View.GONE);
				phoneTipView.setVisibility(View.GONE);
				telephoneView.setVisibility(View.GONE);
				telephoneTipView.setVisibility(View.GONE);
				addContactButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Checks on a worker thread whether the first contact's mobile number is already in the
	 * address book. If it is not, the name and number are inserted on the UI thread.
	 */
	private void addContact() {
		// Result is true when the contact already exists or cannot be checked
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>(){
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					if(!CommonUtils.isListEmpty(detail.getContactList()) && detail.getContactList().size() >= 1 && !CommonUtils.isNullOrEmpty(detail.getContactList().get(0).getPhone())) {
						return CommonUtils.isContactExists(detail.getContactList().get(0).getPhone(), BoarFactoryNomalDetailActivity.this);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				// Also reached when the list or the phone is empty, which makes onPostExecute show
				// the prompt instead of inserting.
				return true;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				if(result) {
					BoarFactoryNomalDetailActivity.this.showShortToast(getString(R.string.contact_prompt));
				}else {
					// The same list and phone checks are repeated before inserting.
					if(!CommonUtils.isListEmpty(detail.getContactList()) && detail.getContactList().size() >= 1 && !CommonUtils.isNullOrEmpty(detail.getContactList().get(0).getPhone())) {
						CommonUtils.insertContact(detail.getContactList().get(0).getName(), detail.getContactList().get(0).getPhone(), BoarFactoryNomalDetailActivity.this);
					}
				}
			}
		};
		// From API 11, plain execute runs tasks one after another on a serial executor; the thread
		// pool lets this check run alongside other tasks.
		if(Build.VERSION.SDK_INT > 10) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else {
			task.execute();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.setMenuVisible(false);
		return super.onTouchEvent(event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_main:
			goToTabActivity();
			break;
		case R.id.iv_right:
			this.setMenuVisible(true);
			break;
		case R.id.menuLayout:
			this.setMenuVisible(false);
			break;
		// Dials the raw number from detail, not the masked text on screen; the checks skip the
		// dial when the detail, contact or number is missing.
		case R.id.layout_phone:
			if(null != detail && !CommonUtils.isListEmpty(detail.getContactList()) && detail.getContactList().size() >= 1 && !CommonUtils.isNullOrEmpty(detail.getContactList().get(0).getPhone())) {
				this.dialPhone(detail.getContactList().get(0).getPhone());
			}
			break;
		case R.id.layout_telephone:
			if(null != detail && !CommonUtils.isListEmpty(detail.getContactList()) && detail.getContactList().size() >= 1 && !CommonUtils.isNullOrEmpty(detail.getContactList().get(0).getTel())) {
				this.dialPhone(detail.getContactList().get(0).getTel());
			}
			break;
		case R.id.tv_summary_look_more:
			// Flag 1 is passed through to the service as companyInfo.
			this.loadIntro(1);
			break;
		case R.id.iv_back:
			this.finish();
			break;
		// Retries after a failed or offline load.
		case R.id.tv_network_error:
			this.loadDetail();
			break;
		case R.id.iv_pig_factory_logo:
			if(!CommonUtils.isNullOrEmpty(detail.getAdUrl())) {
				CommonUtils.openUrl(this, detail.getAdUrl());
			}
			break;
		// Hiding lasts only until showDetail runs again, which re-shows the block when an ad URL
		// is present.
		case R.id.btn_ad_close:
			if(adLayout.getVisibility() == View.VISIBLE) {
				adLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.iv_add_contact:
			this.addContact();
			break;
		// Passes the name, address and coordinates to the map activity; nothing happens before a
		// detail is loaded.
		case R.id.tv_address:
			if(null == detail) {
				break;
			}
			Intent intent = new Intent(BoarFactoryNomalDetailActivity.this, AMapNaviActivity.class);
			intent.putExtra("title", detail.getFactoryName());
			intent.putExtra("address", detail.getAddress());
			intent.putExtra("latitude", detail.getLatitude());
			intent.putExtra("longitude", detail.getLongitude());
			startActivity(intent);
			break;
		// Closes the menu first, then shares only when the detail has a share URL.
		case R.id.btn_shared:
			this.setMenuVisible(false);
			if(null != detail && !CommonUtils.isNullOrEmpty(detail.getShareUrl())) {
				// The title, author, publisher and isbn fields carry the name, summary, share URL
				// and share image URL.
				FavoriteBookVO vo = new FavoriteBookVO();
				vo.setTitle(detail.getFactoryName());
				vo.setAuthor(detail.getSummary());
				vo.setPublisher(detail.getShareUrl());
				vo.setIsbn(detail.getShareImgUrl());
				final PlatformActionListener plArl = new PlatformActionListener() {

					@Override
					public void onError(Platform arg0, int arg1, Throwable arg2) {
						showShortToastSafely("分享失败！");
					}

					@Override
					public void onComplete(Platform paltform, int arg1, HashMap<String, Object> arg2) {
						// Completion on the email platform gets no success toast; every other
						// platform does.
						if(!paltform.getName().equals(Email.NAME)) {
							showShortToastSafely("分享成功！");
						}
					}

					@Override
					public void onCancel(Platform arg0, int arg1) {
					}
				};
				// The listener passed here reports the outcome through the toasts above; a cancel
				// shows nothing.
				CommonUtils.shareContent(false, null, this, vo, plArl);
			}
			break;
			
		default:
			break;
		}
	}
	
}
