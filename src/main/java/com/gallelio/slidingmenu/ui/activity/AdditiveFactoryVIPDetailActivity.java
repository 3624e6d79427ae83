/*
 * Shows the detail screen for one VIP factory, identified by the "factoryId" intent extra, and
 * loads its data with a background task. onCreate reads the screen metrics first, because
 * initViews sizes views from them. initViews then starts loadData. On success, fillViews fills the
 * header, the logo, the three product slots and the slide pager, and it starts a handler loop that
 * advances the slides. Every tap goes to the shared onClick switch, which opens the related
 * screens, fetches HTML for the info and product pages, shares the factory, or retries a failed
 * load. detailVO stays null until a load succeeds.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.system.email.Email;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.service.AdditiveFactoryService;
import com.gallelio.slidingmenu.ui.adapter.ImagePagerAdapter;
import com.gallelio.slidingmenu.ui.component.ChildViewPager;
import com.gallelio.slidingmenu.ui.component.ChildViewPager.OnSingleTouchListener;
import com.gallelio.slidingmenu.ui.component.DetailScrollView;
import com.gallelio.slidingmenu.ui.component.DetailScrollView.OnScrollListener;
import com.gallelio.slidingmenu.ui.vo.AdditiveVIPFactoryDetailVO;
import com.gallelio.slidingmenu.ui.vo.FavoriteBookVO;
import com.gallelio.slidingmenu.ui.vo.ProductVO;
import com.gallelio.slidingmenu.ui.vo.SlideImageVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

/**
 * Acts as the listener for pager page changes, for every registered click and for scroll callbacks
 * from the detail scroll view.
 */
public class AdditiveFactoryVIPDetailActivity extends BaseActivity implements
		OnPageChangeListener, OnClickListener, OnScrollListener {
	private AdditiveFactoryService factoryService;
	/**
	 * Result of the last successful getVipFactoryDetail call, and null before that; fillViews, the
	 * click handlers and the slide loop all read it.
	 */
	private AdditiveVIPFactoryDetailVO detailVO;

	/**
	 * Taken from the intent in onCreate; it is 0 when the extra is absent.
	 */
	private int factoryId;

	private TextView networkErrorView;

	private DetailScrollView scrollView;

	/**
	 * Index of the page the next auto-slide message will show; it wraps to 0 after the last slide.
	 */
	private int autoSlideIndex = 0;

	private ChildViewPager imagePager;
	private LinearLayout imageDotsLayout;
	/**
	 * Page last reported by onPageSelected; the single-touch handler uses it to find which slide
	 * was tapped.
	 */
	private int currentSlideIndex;

	private ImageView zi_xun;

	private ImagePagerAdapter adapter;

	private int screenWidth;

	private int screenHeight;

	private int statusBarHeight;

	private TextView factoryNameView;

	private TextView summaryView;

	private ImageView vipView;

	private ImageView heshiView;

	private ImageView factoryLogoView;

	private View wei_layout;

	private View contact_layout;

	private View verification_layout;

	private View honour_layout;

	private View show_factory_layout;

	private ImageView product1View;

	private ImageView product2View;

	private ImageView product3View;

	private TextView product1NameView;

	private TextView product2NameView;

	private TextView product3NameView;

	private TextView summaryMoreView;

	private TextView productMoreView;

	private ImageView adImageView;

	private View adLayout;

	/**
	 * Fetches the product's HTML description off the main thread, then opens it in
	 * ShowHtmlTextActivity with the given title; on failure it only shows the exception message as
	 * a toast.
	 */
	private void openProductDetail(final int productId, final String title) {
		showLoading();
		new AsyncTask<Void, Void, Boolean>() {
			private String htmlText;

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					htmlText = factoryService.getProductDesc(productId);
					return true;
				} catch (Exception e) {
					// errorMessage is a field shared by every task in this activity; it is written
					// here on the worker thread and read in onPostExecute on the main thread.
					errorMessage = e.getMessage();
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();
				if (result) {
					Intent intent = new Intent(AdditiveFactoryVIPDetailActivity.this,
							ShowHtmlTextActivity.class);
					intent.putExtra("htmlText", htmlText);
					intent.putExtra("title", title);
					startActivity(intent);
				} else {
					showShortToast(errorMessage);
				}
			}
		}.execute();
	}

	/**
	 * 打开企业信息
	 */
	private void openFactoryInfo(final int infoType) {
		// Shows the loading dialog and hides the retry view before the request starts.
		showLoading2();

		new AsyncTask<Void, Void, Boolean>() {
			private String content;

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// infoType selects which block of company information the service returns;
					// onPostExecute maps the same number to the page title.
					content = factoryService.getSearchHint(
							detailVO.getId(), infoType);
					return true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				hideLoading();
				if (result) {
					Intent intent = new Intent(
							AdditiveFactoryVIPDetailActivity.this,
							ShowHtmlTextActivity.class);

					// Titles for types 1 to 4 are company profile, certification info, honour
					// certificates and company showcase; any other type leaves the title empty.
					String title = "";
					switch (infoType) {
					case 1:
						title = "企业简介";
						break;
					case 2:
						title = "企业认证信息";
						break;
					case 3:
						title = "荣誉证书";
						break;
					case 4:
						title = "企业展示";
						break;
					default:
						break;
					}
					intent.putExtra("title", title);
					intent.putExtra("htmlText", content);

					startActivity(intent);
				} else {
					showShortToast(errorMessage);
				}
			}
		}.execute();
	}
	
	@SuppressLint("WrongViewCast")
	private void initViews() {
		networkErrorView = (TextView) findViewById(R.id.tv_network_error);
		networkErrorView.setOnClickListener(this);

		zi_xun = (ImageView) findViewById(R.id.iv_zi_xun);
		// The consult button is a square one eighth of the screen width, for example 1080 / 8 =
		// 135 px on a 1080 px wide screen.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth / 8, screenWidth / 8);
		zi_xun.setLayoutParams(params);

		zi_xun.setOnClickListener(this);

		scrollView = (DetailScrollView) findViewById(R.id.sv_content);
		scrollView.setOnScrollListener(this);

		Button backButton = (Button) findViewById(R.id.btn_vip_back);
		backButton.setOnClickListener(this);

		Button shareButton = (Button) findViewById(R.id.btn_vip_share);
		shareButton.setOnClickListener(this);

		RelativeLayout firstScreenLayout = (RelativeLayout) findViewById(R.id.layout_first_screen);
		// The first screen is exactly one screen high minus the status bar, so the full-screen ad
		// image fills the view before the user scrolls.
		firstScreenLayout.setLayoutParams(new LinearLayout.LayoutParams(
				 screenWidth, screenHeight - statusBarHeight));

		adImageView = (ImageView) findViewById(R.id.iv_vip_ad_image);
		adImageView.setLayoutParams(new RelativeLayout.LayoutParams(
				screenWidth, screenHeight - statusBarHeight));
		adImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the ad image scrolls past it to the detail content.
				scrollView.scrollToBottom();

			}
		});

		adLayout = findViewById(R.id.layout_vip_detail_ad);

		imagePager = (ChildViewPager) findViewById(R.id.vp_image_list);
		imagePager.setOnPageChangeListener(this);
		imageDotsLayout = (LinearLayout) findViewById(R.id.layout_additivefactory_detail_imgItem);

		factoryNameView = (TextView) findViewById(R.id.tv_factory_name);
		summaryView = (TextView) findViewById(R.id.tv_factory_summary);

		summaryMoreView = (TextView) findViewById(R.id.tv_summary_look_more);
		summaryMoreView.setOnClickListener(this);

		vipView = (ImageView) findViewById(R.id.iv_vip);
		heshiView = (ImageView) findViewById(R.id.iv_heshi);

		factoryLogoView = (ImageView) findViewById(R.id.iv_factory_logo);

		wei_layout = findViewById(R.id.layout_wei);
		wei_layout.setOnClickListener(this);

		contact_layout = findViewById(R.id.layout_contact);
		contact_layout.setOnClickListener(this);

		verification_layout = findViewById(R.id.layout_verification);
		verification_layout.setOnClickListener(this);

		honour_layout = findViewById(R.id.layout_honour);
		honour_layout.setOnClickListener(this);

		show_factory_layout = findViewById(R.id.layout_show_factory);
		show_factory_layout.setOnClickListener(this);

		product1View = (ImageView) findViewById(R.id.iv_product1);
		product2View = (ImageView) findViewById(R.id.iv_product2);
		product3View = (ImageView) findViewById(R.id.iv_product3);

		// Three product images share one row, with 60 dp of the screen width set aside for
		// spacing; for example at 1080 px width and 3x density, (1080 - 180) / 3 = 300 px wide and
		// 300 * 190 / 300 = 190 px high.
		int w = (CommonUtils.getScreenWidth(this) - CommonUtils.dpToPx(this, 60.0F)) / 3;
		int h = w * 190 / 300;
		// The same LayoutParams object is given to all three image views, so all three share one
		// size.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(w, h);
		product1View.setLayoutParams(param);
		product2View.setLayoutParams(param);
		product3View.setLayoutParams(param);

		product1View.setOnClickListener(this);
		product2View.setOnClickListener(this);
		product3View.setOnClickListener(this);

		product1NameView = (TextView) findViewById(R.id.tv_product1);
		product2NameView = (TextView) findViewById(R.id.tv_product2);
		product3NameView = (TextView) findViewById(R.id.tv_product3);

		productMoreView = (TextView) findViewById(R.id.tv_product_look_more);
		productMoreView.setOnClickListener(this);

		// The content stays hidden until fillViews makes it visible after a successful load.
		scrollView.setVisibility(View.GONE);
		
		final View vipLayout=findViewById(R.id.layout_vip);
		ViewTreeObserver vTree = vipLayout.getViewTreeObserver();
		// The listener is never removed, so the current scroll offset is passed to onScrolled
		// after every layout pass of the VIP layout.
		vTree.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				onScrolled(scrollView.getScrollY());
			}
		});

		showLoading2();
		loadData();
	}

	/**
	 * Used before each load or retry: it shows the loading dialog and hides the network-error
	 * text.
	 */
	private void showLoading2() {
		showLoading();
		networkErrorView.setVisibility(View.GONE);
	}

	/**
	 * Dismisses the dialog and hides the retry text; loadData may show the retry text again right
	 * after this if the load failed.
	 */
	private void hideLoading() {
		dismissLoadingDialog();
		networkErrorView.setVisibility(View.GONE);
	}

	/**
	 * Loads the factory detail in the background and fills the views on success; on failure it
	 * shows the tappable network-error view so that onClick can retry.
	 */
	private void loadData() {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					detailVO = factoryService
							.getVipFactoryDetail(factoryId);
					return true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				hideLoading();
				if (result) {
					fillViews();
				} else {
					// A non-empty exception message is shown and then cleared so that it does not
					// carry over to a later task; without one, a generic network-error string is
					// shown.
					if (!CommonUtils.isNullOrEmpty(errorMessage)) {
						showShortToast(errorMessage);
						networkErrorView.setVisibility(View.VISIBLE);
						errorMessage = null;
					} else {
						networkErrorView.setVisibility(View.VISIBLE);
						showShortToast(getString(R.string.netconnecterror));
					}
				}
			}
		}.execute();
	}

	/**
	 * Auto-slide loop: each message shows autoSlideIndex and queues the next message 2 s later.
	 * With 3 slides the pages shown are 0, 1, 2, 0 and so on. The first message shows page 0,
	 * which is already on screen, so the first visible move happens after about 4 s.
	 */
	private Handler slideHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0x15032704:
				imagePager.setCurrentItem(autoSlideIndex, true);
				// autoSlideIndex only ever advances here, so a manual swipe does not change which
				// page the next tick shows.
				autoSlideIndex = autoSlideIndex + 1 >= detailVO
						.getSlideImageList().size() ? 0 : autoSlideIndex + 1;
				slideHandler.sendEmptyMessageDelayed(0x15032704, 2000);
				break;
			default:
			}
		}
	};

	/**
	 * Hides the ad area when there are no slides; otherwise it builds the pager adapter, the tap
	 * handling, and, for two or more slides, the indicator dots and the auto-slide loop.
	 */
	private void setupSlideImages() {

		if (!CommonUtils.isListEmpty(detailVO.getSlideImageList())) {
			adLayout.setVisibility(View.VISIBLE);

		} else {
			adLayout.setVisibility(View.GONE);
			return;
		}

		// Setting the offscreen limit to the slide count keeps every page alive, so pages are not
		// rebuilt while they cycle.
		imagePager.setOffscreenPageLimit(detailVO
				.getSlideImageList().size());
		adapter = new ImagePagerAdapter(this);
		adapter.setImages(detailVO.getSlideImageList());
		imagePager
				.setOnSingleTouchListener(new OnSingleTouchListener() {
					@Override
					public void onSingleTouch() {
						SlideImageVO slideImageVO = detailVO
								.getSlideImageList().get(currentSlideIndex);
						if (!CommonUtils.isNullOrEmpty(slideImageVO
								.getAdUrl())) {
							String adUrl = slideImageVO.getAdUrl();

							// The video check compares against the URL as given, while the type
							// choice below lowercases it. If a video extension appears but is not
							// at the very end of the URL, extern stays empty and the MIME type is
							// just "video/".
							if (adUrl.indexOf(".3gp") != -1
									|| adUrl.indexOf(".mp4") != -1
									|| adUrl.indexOf(".flv") != -1
									|| adUrl.indexOf(".wmv") != -1
									|| adUrl.indexOf(".mov") != -1) {
								Intent intent = new Intent(
										Intent.ACTION_VIEW);
								String extern = "";
								if (adUrl.toLowerCase().endsWith(".mp4")) {
									extern = "mp4";
								} else if (adUrl.toLowerCase().endsWith(
										".3gp")) {
									extern = "3gp";
								} else if (adUrl.toLowerCase().endsWith(
										".mov")) {
									extern = "mov";
								} else if (adUrl.toLowerCase().endsWith(
										".flv")) {
									extern = "flv";
								} else if (adUrl.toLowerCase().endsWith(
										".wmv")) {
									extern = "wmv";
								}
								intent.setDataAndType(Uri.parse(adUrl),
										"video/" + extern);
								// If no installed app can play the video, the exception is logged
								// and the tap does nothing more.
								try {
									startActivity(intent);
								} catch (Exception e) {
									Log.e("=============",
											"can not find activity to play the resource !");
								}

							} else {
								// Any other ad URL opens in the in-app web page screen, with the
								// slide name as its title.
								Intent intent = new Intent(
										AdditiveFactoryVIPDetailActivity.this,
										ShowUrlActivity.class);
								intent.putExtra("title", slideImageVO.getName());
								intent.putExtra("url", slideImageVO.getAdUrl());
								startActivity(intent);

							}
						}
					}
				});
		imagePager.setAdapter(adapter);
		if (detailVO.getSlideImageList().size() > 1) {
			for (int i = 0; i < detailVO.getSlideImageList().size(); i++) {
				ImageView imgView = new ImageView(this);
				imgView.setBackgroundResource(R.drawable.dian_bg);
				// Each dot is 5 dp square; its right margin of 10 is in raw pixels, not dp.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						CommonUtils.dpToPx(this, 5.0F), CommonUtils.dpToPx(
								this, 5.0F));
				params.rightMargin = 10;
				imageDotsLayout.addView(imgView, params);
			}
			// The first dot is highlighted to match page 0; after that, onPageSelected moves the
			// highlight.
			imageDotsLayout.getChildAt(0).setBackgroundResource(
					R.drawable.dian);
			// The loop starts here only for more than one slide. onResume sends this message
			// again after a pause.
			slideHandler.sendEmptyMessageDelayed(0x15032704, 2000);
		}
	}

	/**
	 * Fills every view from detailVO after a successful load; it returns at once if no detail has
	 * been loaded.
	 */
	private void fillViews() {
		if (detailVO == null)
			return;
		// The scroll is requested before the content is made visible; the delayed variant lets it
		// run once the content below the ad has been laid out.
		scrollView.scrollToBottomDelayed();
		setupSlideImages();
		scrollView.setVisibility(View.VISIBLE);

		ImageLoader.getInstance().displayImage(detailVO.getAdLogoPath(),
				adImageView, ImageOptions.getDisplayOptions());

		factoryNameView.setText(detailVO.getFactoryName());
		summaryView.setText(detailVO.getSummary());

		// Text wrapping is posted 10 ms later on the main-thread handler instead of run inline, so
		// it runs after this method returns; any failure is logged and not rethrown.
		slideHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					CommonUtils.wrapTextView(summaryView, 44);
				} catch (Exception e) {
					Log.e("===========", e.getMessage());
				}

			}
		}, 10);

		int h = CommonUtils.dpToPx(this, 58.0F);
		// The logo keeps a 200:170 aspect ratio at a height of 58 dp; for example, 116 px high
		// gives 116 * 200 / 170 = 136 px wide after integer division.
		int w = h * 200 / 170;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				w, h);
		params.leftMargin = CommonUtils.dpToPx(this, 1.0F);
		params.topMargin = CommonUtils.dpToPx(this, 1.0F);
		factoryLogoView.setLayoutParams(params);

		ImageLoader.getInstance().displayImage(detailVO.getLogoPath(),
				factoryLogoView, ImageOptions.getDisplayOptions());

		if (detailVO.isVIP()) {
			vipView.setVisibility(View.VISIBLE);
		} else {
			vipView.setVisibility(View.GONE);
		}
		if (detailVO.isVerification()) {
			heshiView.setVisibility(View.VISIBLE);
		} else {
			heshiView.setVisibility(View.GONE);
		}

		// Slot n is filled only when the list has at least n items; empty slots are made
		// INVISIBLE, not GONE, so the remaining slots keep their place in the row.
		if (!CommonUtils.isListEmpty(detailVO.getProductList())
				&& detailVO.getProductList().size() >= 1) {
			ProductVO productVO = detailVO.getProductList().get(0);
			product1View.setVisibility(View.VISIBLE);
			product1NameView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(productVO.getSmallImg(),
					product1View, ImageOptions.getDisplayOptions());
			product1NameView.setText(productVO.getName());
		} else {
			product1View.setVisibility(View.INVISIBLE);
			product1NameView.setVisibility(View.INVISIBLE);
		}

		if (!CommonUtils.isListEmpty(detailVO.getProductList())
				&& detailVO.getProductList().size() >= 2) {
			ProductVO productVO = detailVO.getProductList().get(1);
			product2View.setVisibility(View.VISIBLE);
			product2NameView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(productVO.getSmallImg(),
					product2View, ImageOptions.getDisplayOptions());
			product2NameView.setText(productVO.getName());
		} else {
			product2View.setVisibility(View.INVISIBLE);
			product2NameView.setVisibility(View.INVISIBLE);
		}

		if (!CommonUtils.isListEmpty(detailVO.getProductList())
				&& detailVO.getProductList().size() >= 3) {
			ProductVO productVO = detailVO.getProductList().get(2);
			product3View.setVisibility(View.VISIBLE);
			product3NameView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(productVO.getSmallImg(),
					product3View, ImageOptions.getDisplayOptions());
			product3NameView.setText(productVO.getName());
		} else {
			product3View.setVisibility(View.INVISIBLE);
			product3NameView.setVisibility(View.INVISIBLE);
		}

		// The "more" link depends on the product count the service reports, not on the size of the
		// product list, and it appears only when that count is above 3.
		if (detailVO.getProductCount() > 3) {
			productMoreView.setVisibility(View.VISIBLE);
		} else {
			productMoreView.setVisibility(View.GONE);
		}

	}

	/**
	 * Opens the full product list, passing the factory id under the key "pigId".
	 */
	private void openProductList() {
		Intent intent = new Intent(this, ProductListActivity.class);
		intent.putExtra("pigId", detailVO.getId());
		startActivity(intent);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Resets every dot and then highlights the selected one, and records the page for the
	 * single-touch handler. Dots exist only when there are two or more slides, and the loop
	 * assumes one dot per slide.
	 */
	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < detailVO
				.getSlideImageList().size(); i++) {
			imageDotsLayout.getChildAt(i).setBackgroundResource(R.drawable.dian_bg);
		}

		imageDotsLayout.getChildAt(position).setBackgroundResource(R.drawable.dian);
		currentSlideIndex = position;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
		case R.id.btn_vip_back:
			finish();
			break;
		case R.id.btn_right:
		case R.id.btn_vip_share:
			// Sharing needs a loaded detail with a share URL; without one the tap is ignored.
			if (detailVO == null
					|| CommonUtils.isNullOrEmpty(detailVO.getShareUrl())) {
				return;
			}
			// FavoriteBookVO carries the share fields: the factory name as title, the summary as
			// author, the share URL as publisher and the logo path as isbn.
			FavoriteBookVO vo = new FavoriteBookVO();
			vo.setTitle(detailVO.getFactoryName());
			vo.setAuthor(detailVO.getSummary());
			vo.setPublisher(detailVO.getShareUrl());
			vo.setIsbn(detailVO.getLogoPath());
			CommonUtils.shareContent(false, null, this, vo,
					new PlatformActionListener() {
						@Override
						public void onError(Platform platform, int action,
								Throwable throwable) {
							showShortToastSafely("分享失败！");
						}

						@Override
						public void onComplete(Platform platform, int action,
								HashMap<String, Object> res) {
							// The success toast is skipped when the share went through the email
							// platform.
							if (!platform.getName().equals(Email.NAME)) {
								showShortToastSafely("分享成功！");
							}

						}

						@Override
						public void onCancel(Platform platform, int action) {

						}
					});
			break;
		case R.id.iv_zi_xun:
			if (detailVO == null)
				return;
			Intent _intent = new Intent(this, MallVipZiXunActivity.class);
			_intent.putExtra("factoryId", detailVO.getId());
			startActivity(_intent);
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			break;

		case R.id.layout_wei:
			if (!CommonUtils.isNullOrEmpty(
					detailVO.getWeiWebSite())) {
				Intent intent = new Intent(this,
						ShowUrlActivity.class);
				intent.putExtra("title", "企业官网");
				intent.putExtra("url", detailVO.getWeiWebSite());
				startActivity(intent);
			}
			break;
		case R.id.layout_contact:
			// Factories with child entries open the child factory list; all others open the
			// contact details with a zoom transition.
			if (detailVO.isHasChild()) {
				Intent intent = new Intent(this, ChildAdditiveFactoryListActivity.class);
				intent.putExtra("factoryId",detailVO.getId());
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, ContactDetailActivity.class);
				intent.putExtra("factoryId", detailVO.getId());
				startActivity(intent);
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
			break;
		case R.id.layout_verification:
			openFactoryInfo(2);
			break;
		case R.id.layout_honour:
			openFactoryInfo(3);
			break;
		case R.id.layout_show_factory:
			openFactoryInfo(4);
			break;
		case R.id.tv_summary_look_more:
			openFactoryInfo(1);
			break;
		case R.id.tv_product_look_more:
			openProductList();
			break;
		case R.id.iv_product1:
			if (CommonUtils.isListEmpty(detailVO.getProductList())
					|| detailVO.getProductList().size() < 1)
				return;
			openProductDetail(detailVO.getProductList().get(0).getId(),
					detailVO.getProductList().get(0).getName());
			break;
		case R.id.iv_product2:
			if (CommonUtils.isListEmpty(detailVO.getProductList())
					|| detailVO.getProductList().size() < 2)
				return;
			openProductDetail(detailVO.getProductList().get(1).getId(),
					detailVO.getProductList().get(1).getName());
			break;
		case R.id.iv_product3:
			if (CommonUtils.isListEmpty(detailVO.getProductList())
					|| detailVO.getProductList().size() < 3)
				return;
			openProductDetail(detailVO.getProductList().get(2).getId(),
					detailVO.getProductList().get(2).getName());
			break;
		// Tapping the network-error text retries the whole detail load.
		case R.id.tv_network_error:
			showLoading2();
			loadData();
			break;
		}
	}

	@Override
	public void onScrolled(int y) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.additive_mall_detail_vip);
		factoryService = new AdditiveFactoryService(this);
		screenWidth = CommonUtils.getScreenWidth(this);
		screenHeight = CommonUtils.getScreenHeight(this);
		statusBarHeight=CommonUtils.getStatusBarHeight(this);
		factoryId = getIntent().getIntExtra("factoryId", 0);
		initViews();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending auto-slide message stops the loop, so the handler no longer touches
		// the pager after the activity is destroyed.
		slideHandler.removeMessages(0x15032704);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		// The loop stops while the activity is paused; onResume restarts it.
		slideHandler.removeMessages(0x15032704);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// The adapter check comes first because the adapter is set only after detailVO has loaded
		// with slides. Removing pending messages before sending prevents two loops from running at
		// once.
		if (imagePager.getAdapter() != null
				&& !CommonUtils.isListEmpty(detailVO.getSlideImageList())
				&& detailVO.getSlideImageList().size() > 1) {
			slideHandler.removeMessages(0x15032704);
			slideHandler.sendEmptyMessageDelayed(0x15032704, 2000);
		}
	}
}
