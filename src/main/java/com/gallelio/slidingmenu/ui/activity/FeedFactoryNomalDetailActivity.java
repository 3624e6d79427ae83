/*
 * Shows one feed factory's detail and offers actions on it, such as dialing, navigation, sharing
 * and saving a contact. The factory is fetched by the int factoryId extra. onCreate binds the
 * views, makes this activity the click listener for each tappable one, and then calls loadDetail.
 * The loadDetail AsyncTask stores its result in factoryDetail; showDetail renders that field, and
 * loadIntro, addContact and the click cases read it later. Background errors reach the toasts
 * through the inherited errorMessage field. Tapping the network-error view retries the load.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.gallelio.slidingmenu.service.FeedFactoryService;
import com.gallelio.slidingmenu.ui.vo.ContactOnlyNomalVO;
import com.gallelio.slidingmenu.ui.vo.FeedNomalFactoryDetailVO;
import com.gallelio.slidingmenu.ui.vo.FavoriteBookVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class FeedFactoryNomalDetailActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * The Handler is built when the activity is constructed, so it posts to the main thread.
	 * showDetail uses it to delay text resizing.
	 */
	private Handler handler = new Handler();
	private int factoryId;
	private FeedFactoryService factoryService;
	private FeedNomalFactoryDetailVO factoryDetail;
	private TextView networkErrorView, lookMoreView, factoryNameView, summaryView, adCloseView, addressView,contactView, telephoneView,
																							phoneView,telephoneTipView,phoneTipView,
																							productView;

	private ImageView logoView,addContactButton;
	private ScrollView contentScroll;
	private RelativeLayout adLayout;

	private LinearLayout  backMainButton,shareButton,telephoneLayout,phoneLayout; 
	private View menuLayout;
	private ImageView moreButton;
	
	
	/**
	 * Fetches HTML for the loaded factory and the given item type, then opens it in
	 * ShowHtmlTextActivity under a fixed title. factoryDetail must already be set, because its id
	 * is read on the worker thread. On failure the stored errorMessage is shown as it is.
	 */
	private void loadIntro(final int itemType) {
		showLoading();
		new AsyncTask<Void, Void, Boolean>() {

			private String introHtml;

			@Override
			protected Boolean doInBackground(Void... params) {
				boolean success = Boolean.FALSE;
				try {
					introHtml = factoryService.getSearchHint(factoryDetail
							.getId(), itemType);
					success = Boolean.TRUE;
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}

				return success;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();
				if (result) {

					Intent i = new Intent(FeedFactoryNomalDetailActivity.this,
							ShowHtmlTextActivity.class);
					i.putExtra("htmlText", introHtml);
					i.putExtra("title", "企业简介");
					startActivity(i);

				} else {
					showShortToast(errorMessage);
				}
			}

		}.execute();
	}
	
	// 拨打电话
	private  void  dialPhone(String phone){
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:"+phone));
		startActivity(intent);	
	}
	
	
	// 设置菜单显示
	private void setMenuVisible(boolean visible) {
		// The menu is shown only when a show is asked for and the menu is not on screen. Every
		// other case hides it, including a show request while it is already visible. The hide
		// branch needs menuLayout to be bound, which onCreate does before any click or touch can
		// arrive.
		if (visible && menuLayout != null && !menuLayout.isShown()) {

			menuLayout.setVisibility(View.VISIBLE);
		} else {
			menuLayout.setVisibility(View.GONE);
		}

	}

	
	
	private void loadDetail() {
		// The error view is hidden at the start of each attempt and shown again on every failure
		// path, so it also serves as the retry button.
		networkErrorView.setVisibility(View.GONE);
		this.showLoadingDialog(true);
		// With no connection no task starts. The dialog opened just above is dismissed before the
		// early return.
		if (!CommonUtils.isNetworkConnected(this)) {
			dismissLoadingDialog();
			networkErrorView.setVisibility(View.VISIBLE);
			showShortToast(getString(R.string.netconnecterror));
			return;
		}
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				boolean success = Boolean.FALSE;
				try {
					// factoryDetail changes only on success. A failed reload keeps the earlier
					// value for the click handlers.
					factoryDetail = factoryService
							.getNormalFactoryDetail(factoryId);
					success = Boolean.TRUE;
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}

				return success;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();
				if (result) {
					showDetail();
				} else {
					// A null or empty message falls back to the generic network-error string. In
					// both cases the retry view is shown.
					if (!CommonUtils.isNullOrEmpty(errorMessage)) {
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
	
	
	
	
	private void showDetail() {
		if (factoryDetail != null) {
			// Scrolls back to the top so a reload does not leave the page partway down.
			contentScroll.scrollTo(0, 0);
			// The ad block is shown only when the ad URL is non-empty, but its image comes from
			// the ad logo path. Tapping that image opens the ad URL.
			if (!CommonUtils.isNullOrEmpty(factoryDetail.getAdUrl())) {
				if (adLayout.getVisibility() == View.GONE) {
					adLayout.setVisibility(View.VISIBLE);
				}
				ImageLoader.getInstance().displayImage(factoryDetail.getAdLogoPath(), logoView,
						ImageOptions.getDefaultOptions());
			} else {
				adLayout.setVisibility(View.GONE);
			}
			factoryNameView.setText(factoryDetail.getFactoryName());
			//手动设置字体大小
			summaryView.setText(factoryDetail.getSummary());
			productView.setText(factoryDetail.getProductIntro());
			// Size 16 and wrapping are applied 10 ms later on the main thread, after the new text
			// set above.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					summaryView.setTextSize(16);
					productView.setTextSize(16);
					CommonUtils.wrapTextView(summaryView,44);
					CommonUtils.wrapTextView(productView,44);
				}
			},10);
			// Only the first contact is shown. Each number goes through maskPhone with 4, and an
			// empty result hides that number's tip label. An empty phone also hides the
			// add-contact button, because addContact uses only the phone field.
			if(!CommonUtils.isListEmpty(factoryDetail.getContactList())){
				ContactOnlyNomalVO  contactOnly=factoryDetail.getContactList().get(0);
				addressView.setText("详细地址："+factoryDetail.getAddress());
				contactView.setText("联系人："+contactOnly.getName());
				
				String telephone = CommonUtils.maskPhone(contactOnly.getTel(),4);
				if(!CommonUtils.isNullOrEmpty(telephone)){
					telephoneView.setText(telephone);
					telephoneTipView.setVisibility(View.VISIBLE);
				}else{
					telephoneView.setText("");
					telephoneTipView.setVisibility(View.GONE);
				}
				
				String phone = CommonUtils.maskPhone(contactOnly.getPhone(),4);
				if(!CommonUtils.isNullOrEmpty(phone)){
					phoneView.setText(phone);
					phoneTipView.setVisibility(View.VISIBLE);
				}else{
					phoneView.setText("");
					phoneTipView.setVisibility(View.GONE);
					addContactButton.setVisibility(View.GONE);
				}
				
			}else{
				// With no contacts, both number rows and the add-contact button are hidden. The
				// address and contact-name texts keep whatever they held before.
				phoneView.setVisibility(View.GONE);
				phoneTipView.setVisibility(View.GONE);
				
				telephoneView.setVisibility(View.GONE);
				telephoneTipView.setVisibility(View.GONE);
				addContactButton.setVisibility(View.GONE);
				
				
			}
			
			

		}
	}
	
	
	/**
	 * Checks on a worker thread whether the first contact's phone is already in the device
	 * contacts. If it is not, the contact is inserted on the main thread.
	 */
	@SuppressLint("NewApi")
	private void addContact(){
		AsyncTask<Void,Void,Boolean> task = new AsyncTask<Void, Void, Boolean>() {
			
			@Override
			protected Boolean doInBackground(Void... params) {
				// isExists starts true, so a missing phone or a thrown exception ends in the
				// already-exists toast rather than an insert.
				boolean isExists=Boolean.TRUE;
				
				try {
					if(!CommonUtils.isListEmpty(factoryDetail.getContactList())&&factoryDetail.getContactList().size()>=1&&!CommonUtils.isNullOrEmpty(factoryDetail.getContactList().get(0).getPhone()))
					isExists = CommonUtils.isContactExists(factoryDetail.getContactList().get(0).getPhone(), FeedFactoryNomalDetailActivity.this);
				} catch (Exception e) { 
					e.printStackTrace();
				}
				
				return isExists;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				if(result){
					showShortToast(getString(R.string.contact_prompt));
				}else{
					// The same guards are checked again here before the name and phone are
					// inserted.
					if(!CommonUtils.isListEmpty(factoryDetail.getContactList())&&factoryDetail.getContactList().size()>=1&&!CommonUtils.isNullOrEmpty(factoryDetail.getContactList().get(0).getPhone()))
					CommonUtils.insertContact(factoryDetail.getContactList().get(0).getName(),factoryDetail.getContactList().get(0).getPhone(),FeedFactoryNomalDetailActivity.this);
				}
			}
		};
		
		// Above API 10, SDK_INT is 11 or higher, where executeOnExecutor exists. This is the case
		// the NewApi suppression covers, and the task goes to the shared thread pool.
		if (Build.VERSION.SDK_INT > 10) { 
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); 
		} else { 
			task.execute(); 
		}
		
		
	}
	
	 
	
	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
			case R.id.iv_back:
				finish();
					break;
			case R.id.tv_summary_look_more:
				loadIntro(1);
				break;
			case R.id.tv_network_error:
				loadDetail();
				break;
			case R.id.iv_right:
				setMenuVisible(true);
				break;
			case R.id.menuLayout:
				setMenuVisible(false);
				break;
			case R.id.btn_shared:
				setMenuVisible(false);
				// Sharing needs a loaded detail with a share URL. The factory fields are packed
				// into the FavoriteBookVO that shareContent takes: name as title, summary as
				// author, share URL as publisher, and logo path as isbn.
				if (factoryDetail != null && !CommonUtils.isNullOrEmpty(factoryDetail.getShareUrl())) {
					FavoriteBookVO favBook = new FavoriteBookVO();
					favBook.setTitle(factoryDetail.getFactoryName());
					favBook.setAuthor(factoryDetail.getSummary());
					favBook.setPublisher(factoryDetail.getShareUrl());
					favBook.setIsbn(factoryDetail.getLogoPath());
					CommonUtils.shareContent(false, null, this, favBook,
							new PlatformActionListener() {

								@Override
								public void onError(Platform platform, int action,
										Throwable throwable) {
									showShortToastSafely("分享失败！");
								}

								@Override
								public void onComplete(Platform platform, int action,
										HashMap<String, Object> result) {
									// Email completions show no success toast; cancelling shows
									// nothing at all.
									if (!platform.getName().equals(Email.NAME))
										showShortToastSafely("分享成功！");
								}

								@Override
								public void onCancel(Platform platform, int action) {
								}
							});
				} 
				break;
			case R.id.btn_back_main:
				goToTabActivity();
				break;
			// Assumes factoryDetail is loaded, as the logo shows only then; the telephone, phone and
			// address cases below check it.
			case R.id.iv_pig_factory_logo:
				if (!CommonUtils.isNullOrEmpty(factoryDetail.getAdUrl()))
					CommonUtils.openUrl(this, factoryDetail.getAdUrl());
				break;
			case R.id.layout_telephone:
				// Each dial case first checks for a loaded detail and a non-empty first-contact
				// number. The telephone row dials getTel and the phone row dials getPhone, both
				// unmasked even though the screen shows masked text.
				if(factoryDetail != null && !CommonUtils.isListEmpty(factoryDetail.getContactList())&&factoryDetail.getContactList().size()>=1&&!CommonUtils.isNullOrEmpty(factoryDetail.getContactList().get(0).getTel()))
				 dialPhone(factoryDetail.getContactList().get(0).getTel());
				
				break;
			case R.id.layout_phone:
				if(factoryDetail != null && !CommonUtils.isListEmpty(factoryDetail.getContactList())&&factoryDetail.getContactList().size()>=1&&!CommonUtils.isNullOrEmpty(factoryDetail.getContactList().get(0).getPhone()))
				 dialPhone(factoryDetail.getContactList().get(0).getPhone());
				
				break;
			case R.id.tv_address:
				if(factoryDetail != null && !CommonUtils.isNullOrEmpty(factoryDetail.getAddress())){
					Intent intent = null;
					// Passes the name, address, latitude and longitude to AMapNaviActivity. This
					// runs only when the address is non-empty.
					intent=new Intent(this,AMapNaviActivity.class);
					intent.putExtra("title", factoryDetail.getFactoryName());
					intent.putExtra("address", factoryDetail.getAddress());
					intent.putExtra("latitude", factoryDetail.getLatitude());
					intent.putExtra("longitude", factoryDetail.getLongitude());
					startActivity(intent);
				}
				break;
			case R.id.btn_ad_close:
				if(adLayout.getVisibility()==View.VISIBLE)
				 adLayout.setVisibility(View.GONE);
				break;
			case R.id.iv_add_contact:
				 addContact();
				 break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_factory_detail_nomal);
		// A missing extra gives 0, which is still passed to getNormalFactoryDetail.
		factoryId = getIntent().getIntExtra("factoryId", 0);
		factoryService = new FeedFactoryService(this);
		ImageView backIcon = (ImageView) findViewById(R.id.iv_back);
		backIcon.setVisibility(View.VISIBLE);
		backIcon.setOnClickListener(this);
		addContactButton = (ImageView) findViewById(R.id.iv_add_contact);
		addContactButton.setOnClickListener(this);
		
		
		moreButton = (ImageView) findViewById(R.id.iv_right);
		moreButton.setVisibility(View.VISIBLE);
		moreButton.setBackgroundResource(R.drawable.btn_more);
		moreButton.setOnClickListener(this);

		menuLayout = findViewById(R.id.menuLayout);
		menuLayout.setOnClickListener(this);

		backMainButton = (LinearLayout) findViewById(R.id.btn_back_main);
		backMainButton.setOnClickListener(this);
		
		shareButton = (LinearLayout) findViewById(R.id.btn_shared);
		shareButton.setOnClickListener(this);
		
		TextView titleView = (TextView) findViewById(R.id.tv_title); 
		titleView.setText("饲料详情");
		contentScroll = (ScrollView) findViewById(R.id.layout_content);
		
		adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
			
		logoView = (ImageView) findViewById(R.id.iv_pig_factory_logo);
		logoView.setOnClickListener(this);
		
		adCloseView = (TextView)findViewById(R.id.btn_ad_close);
		adCloseView.setOnClickListener(this);
		
		factoryNameView = (TextView) findViewById(R.id.tv_pig_factory_name);
		summaryView = (TextView) findViewById(R.id.tv_show_info);
		lookMoreView = (TextView) findViewById(R.id.tv_summary_look_more);
		lookMoreView.setOnClickListener(this);
		
		addressView = (TextView) findViewById(R.id.tv_address);
		addressView.setOnClickListener(this);
		contactView = (TextView) findViewById(R.id.tv_contact);
		
		telephoneLayout = (LinearLayout)findViewById(R.id.layout_telephone);
		phoneLayout = (LinearLayout)findViewById(R.id.layout_phone);
		telephoneLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		
		
		
		
		
		telephoneView = (TextView) findViewById(R.id.tv_telephone);
		phoneView = (TextView) findViewById(R.id.tv_phone);
		telephoneTipView = (TextView)findViewById(R.id.tv_telephone_tip);
		phoneTipView = (TextView)findViewById(R.id.tv_phone_tip);
			
			
		networkErrorView = (TextView) findViewById(R.id.tv_network_error);
		networkErrorView.setOnClickListener(this);
		
		productView = (TextView) findViewById(R.id.tv_show_product);
		// loadDetail runs last, so every view that it and showDetail touch is already bound.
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
		// onResume and onPause report to StatService in matching pairs.
		StatService.onResume(this);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity without a view consuming it hides the menu first.
		setMenuVisible(false);
		return super.onTouchEvent(event);
	}
	
}
