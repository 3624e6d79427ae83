/*
 * Shows one member company's detail page: the company's id arrives in the launching intent, and a
 * background task loads its detail object, which bindData then spreads over the header, slide
 * carousel, summary, logo, badges and up to three product thumbnails. That detail object is shared
 * state that every click handler reads, and it is saved in the instance state so a recreated
 * screen can skip the reload. A handler message re-posts itself every two seconds to rotate the
 * carousel. The rotation starts only after the slides are set up, stops in onPause and restarts
 * from the first slide in onRestart. Taps on options, products and slides either open a web or
 * HTML screen directly, or first fetch HTML in a background task and then open the HTML screen.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.system.email.Email;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.service.DevicesService;
import com.gallelio.slidingmenu.ui.adapter.SlideImagePagerAdapter2;
import com.gallelio.slidingmenu.ui.component.ChildViewPager;
import com.gallelio.slidingmenu.ui.component.ChildViewPager.OnSingleTouchListener;
import com.gallelio.slidingmenu.ui.component.DetailScrollView;
import com.gallelio.slidingmenu.ui.component.DetailScrollView.OnScrollListener;
import com.gallelio.slidingmenu.ui.vo.DevicesVIPFactoryDetailVO;
import com.gallelio.slidingmenu.ui.vo.FavoriteBookVO;
import com.gallelio.slidingmenu.ui.vo.ProductVO;
import com.gallelio.slidingmenu.ui.vo.SlideImageVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

/**
 * 会员企业详情页
 * 
 */
public class DevicesFactoryVIPDetailActivity extends BaseActivity implements
		OnPageChangeListener, OnClickListener, OnScrollListener {

	/**
	 * Drives the carousel rotation: each rotation message shows the slide at autoScrollIndex,
	 * advances the index with wrap-around and re-posts itself after 2000 ms, so the loop runs
	 * until its pending message is removed.
	 */
	private Handler autoScrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 自动切换轮转图
			case 352528130:
				slideViewPager.setCurrentItem(autoScrollIndex, true);
				// With three slides the index goes 0, 1, 2 and then (2 + 1) >= 3 resets it to 0.
				// Because startAutoScroll begins at 0, the first tick re-selects the first slide,
				// and the first visible change comes about four seconds after the start.
				autoScrollIndex = (autoScrollIndex + 1) >= factoryDetail
						.getSlideImageList().size() ? 0 : autoScrollIndex + 1;
				autoScrollHandler.sendEmptyMessageDelayed(352528130, 2000L);
				break;
			default:
				break;
			}
		}
	};

	// 轮转图
	private ChildViewPager slideViewPager;
	// 轮转图小圆点
	private LinearLayout imageDotsLayout;
	// 自动切换换页Index
	private int autoScrollIndex;
	// 当前slide索引
	private int currentSlideIndex;
	// 轮转图广告区域
	private View adLayout;
	private ImageView adImage;
	// 企业Logo
	private ImageView factoryLogoView;
	// Header
	private TextView networkErrorText;
	private ImageView ziXunImage;
	// 信息
	private TextView factoryNameText;
	private TextView factorySummaryText;
	private TextView summaryLookMoreText;
	private ImageView vipImage;
	private ImageView verifiedImage;
	// 企业选项
	private View weiLayout;
	private View contactLayout;
	private View verificationLayout;
	private View honourLayout;
	private View showFactoryLayout;
	// 产品
	private ImageView product1Image;
	private ImageView product2Image;
	private ImageView product3Image;
	private TextView product1NameText;
	private TextView product2NameText;
	private TextView product3NameText;
	private TextView productLookMoreText;

	private SlideImagePagerAdapter2 slideAdapter;
	private DetailScrollView contentScrollView;

	// 传递参数
	private int factoryId;
	// 服务
	private DevicesService factoryService;
	// 企业信息
	private DevicesVIPFactoryDetailVO factoryDetail;

	private int screenWidth;
	private int screenHeight;
	private int statusBarHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.devices_mall_detail_vip);

		factoryService = new DevicesService(this);

		screenWidth = CommonUtils.getScreenWidth(this);
		screenHeight = CommonUtils.getScreenHeight(this);
		statusBarHeight = CommonUtils.getStatusBarHeight(this);

		// A missing extra yields 0, and that value is passed unchanged to the detail request.
		factoryId = getIntent().getIntExtra("factoryId", 0);

		initViews();

		// A recreated activity reuses the detail saved in onSaveInstanceState and skips the
		// network load. If that saved value is null, the detail is loaded again.
		if (savedInstanceState != null && savedInstanceState.getSerializable("detail") != null) {
			factoryDetail = (DevicesVIPFactoryDetailVO) savedInstanceState
					.getSerializable("detail");
			// bindData rebuilds the carousel, dots and product slots from the restored object,
			// since initViews only wired up the empty views.
			bindData();
		} else {
			showLoading8();
			loadDetail();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Removing the pending rotation message before starting again keeps exactly one rotation
		// loop queued; startAutoScroll also resets the index to the first slide.
		autoScrollHandler.removeMessages(352528130);
		startAutoScroll();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		// Stops the rotation while the screen is not in the foreground; only onRestart queues it
		// again.
		autoScrollHandler.removeMessages(352528130);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		autoScrollHandler.removeMessages(1);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the detail even when it is still null, and onCreate checks for that case and loads
		// again.
		outState.putSerializable("detail", factoryDetail);
	}

	// 打开企业产品详情页面
	private void openProductDetail(final int productId, final String title) {
		// Fetches the product's HTML description off the main thread. On success it opens the HTML
		// viewer with the product name as title; on failure it toasts the message stored in the
		// shared errorMessage field.
		showLoading();

		new AsyncTask<Void, Void, Boolean>() {
			private String htmlText;

			@Override
			protected Boolean doInBackground(Void... arg0) {
				try {
					htmlText = factoryService.getProductDesc(productId);
					return true;
				} catch (Exception ex) {
					errorMessage = ex.getMessage();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean isSuccess) {
				dismissLoadingDialog();

				if (isSuccess) {
					Intent intent = new Intent(
							DevicesFactoryVIPDetailActivity.this,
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

	// 打开企业详情HTML
	private void openFactoryHtml(final int type) {
		// Fetches one HTML section of the company. The type selects both the request and the
		// viewer title: 1 summary, 2 verification info, 3 cases or certificates, 4 company
		// showcase. factoryDetail must already be loaded because its id is read on the worker
		// thread.
		showLoading8();

		new AsyncTask<Void, Void, Boolean>() {
			private String htmlText;

			@Override
			protected Boolean doInBackground(Void... arg0) {
				try {
					htmlText = factoryService.getSearchHint(
							factoryDetail.getId(), type);
					return true;
				} catch (Exception ex) {
					errorMessage = ex.getMessage();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean isSuccess) {
				hideLoading();

				if (isSuccess) {
					// An empty or null HTML result opens nothing and shows no message.
					if (!CommonUtils.isNullOrEmpty(htmlText)) {
						Intent intent = new Intent(
								DevicesFactoryVIPDetailActivity.this,
								ShowHtmlTextActivity.class);

						// A type outside 1 to 4 keeps this empty title.
						String title = "";
						switch (type) {
						case 1:
							title = "企业简介";
							break;
						case 2:
							title = "企业认证信息";
							break;
						case 3:
							title = "案例/证书";
							break;
						case 4:
							title = "企业展示";
							break;
						}

						intent.putExtra("title", title);
						intent.putExtra("htmlText", htmlText);
						startActivity(intent);
					}
				} else {
					showShortToast(errorMessage);
				}
			}
		}.execute();
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		// 无网络连接错误
		networkErrorText = (TextView) findViewById(R.id.tv_network_error);
		networkErrorText.setOnClickListener(this);

		// 问
		ziXunImage = (ImageView) findViewById(R.id.iv_zi_xun);
		// Makes the consult icon a square one eighth of the screen width, for example 1080 / 8 =
		// 135 px per side.
		int width = screenWidth / 8;
		ziXunImage
				.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
		ziXunImage.setOnClickListener(this);

		contentScrollView = (DetailScrollView) findViewById(R.id.sv_content);
		contentScrollView.setOnScrollListener(this);

		// 返回
		Button backBtn = (Button) findViewById(R.id.btn_vip_back);
		backBtn.setOnClickListener(this);

		// 分享
		Button shareBtn = (Button) findViewById(R.id.btn_vip_share);
		shareBtn.setOnClickListener(this);

		// 首屏
		RelativeLayout firstScreenLayout = (RelativeLayout) findViewById(R.id.layout_first_screen);
		// Sizes the first screen to the full height minus the status bar, for example 1920 - 72 =
		// 1848 px, so it fills exactly one viewport before the scrolling content.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				screenWidth, screenHeight - statusBarHeight);
		firstScreenLayout.setLayoutParams(params);

		// 首屏广告图
		adImage = (ImageView) findViewById(R.id.iv_vip_ad_image);
		adImage.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth,
				screenHeight - statusBarHeight));
		adImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the full-screen ad image scrolls past it to the detail content.
				contentScrollView.scrollToBottom();
			}
		});

		// 轮播图
		adLayout = findViewById(R.id.layout_vip_detail_ad);

		slideViewPager = (ChildViewPager) findViewById(R.id.vp_image_list);
		slideViewPager.setOnPageChangeListener(this);
		// 轮转图小圆点
		imageDotsLayout = (LinearLayout) findViewById(R.id.layout_devicesfactory_detail_imgItem);

		// 企业名称
		factoryNameText = (TextView) findViewById(R.id.tv_factory_name);
		factorySummaryText = (TextView) findViewById(R.id.tv_factory_summary);
		summaryLookMoreText = (TextView) findViewById(R.id.tv_summary_look_more);
		summaryLookMoreText.setOnClickListener(this);
		vipImage = (ImageView) findViewById(R.id.iv_vip);
		verifiedImage = (ImageView) findViewById(R.id.iv_heshi);

		// 企业Logo
		factoryLogoView = (ImageView) findViewById(R.id.iv_factory_logo);

		// 通用选项
		weiLayout = findViewById(R.id.layout_wei);
		weiLayout.setOnClickListener(this);
		contactLayout = findViewById(R.id.layout_contact);
		contactLayout.setOnClickListener(this);
		verificationLayout = findViewById(R.id.layout_verification);
		verificationLayout.setOnClickListener(this);
		honourLayout = findViewById(R.id.layout_honour);
		honourLayout.setOnClickListener(this);
		showFactoryLayout = findViewById(R.id.layout_show_factory);
		showFactoryLayout.setOnClickListener(this);

		// 产品列表
		product1Image = (ImageView) findViewById(R.id.iv_product1);
		product2Image = (ImageView) findViewById(R.id.iv_product2);
		product3Image = (ImageView) findViewById(R.id.iv_product3);
		// Three thumbnails share the width left after a 60 dp allowance and keep a 300:190 aspect.
		// On a 1080 px screen at density 3, (1080 - 180) / 3 = 300 px wide and 300 * 190 / 300 =
		// 190 px high.
		int productWidth = (CommonUtils.getScreenWidth(this) - CommonUtils
				.dpToPx(this, 60.0F)) / 3;
		int productHeight = productWidth * 190 / 300;
		LinearLayout.LayoutParams productParams = new LinearLayout.LayoutParams(
				productWidth, productHeight);
		product1Image.setLayoutParams(productParams);
		product2Image.setLayoutParams(productParams);
		product3Image.setLayoutParams(productParams);
		product1Image.setOnClickListener(this);
		product2Image.setOnClickListener(this);
		product3Image.setOnClickListener(this);

		product1NameText = (TextView) findViewById(R.id.tv_product1);
		product2NameText = (TextView) findViewById(R.id.tv_product2);
		product3NameText = (TextView) findViewById(R.id.tv_product3);

		productLookMoreText = (TextView) findViewById(R.id.tv_product_look_more);
		productLookMoreText.setOnClickListener(this);

		// Stays hidden until bindData has data to show.
		contentScrollView.setVisibility(View.GONE);

		final RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.layout_vip);
		ViewTreeObserver vto2 = contentLayout.getViewTreeObserver();
		// Runs on every layout pass of the content layout and reports the current scroll offset
		// through onScrolled, which this class leaves empty.
		vto2.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				onScrolled(contentScrollView.getScrollY());
			}
		});
	}

	/**
	 * 显示加载对话框
	 */
	private void showLoading8() {
		// Also hides the network error text, so a retry shows only the loading dialog.
		super.showLoading();

		networkErrorText.setVisibility(View.GONE);
	}

	/**
	 * 加载完毕
	 */
	private void hideLoading() {
		dismissLoadingDialog();

		networkErrorText.setVisibility(View.GONE);
	}

	/**
	 * 加载数据
	 */
	private void loadDetail() {
		// The worker thread writes factoryDetail directly and failures go into the shared
		// errorMessage field; onPostExecute then runs on the main thread and either binds the data
		// or shows the error text, whose click retries the load.
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... arg0) {
				try {
					factoryDetail = factoryService.loadVipFactoryDetail(factoryId);
					return true;
				} catch (Exception ex) {
					errorMessage = ex.getMessage();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean isSuccess) {
				hideLoading();

				if (isSuccess) {
					bindData();
				} else {
					// A non-empty message is toasted and then cleared so it does not carry over to
					// the next failure; without one, the generic network error string is used.
					if (!CommonUtils.isNullOrEmpty(errorMessage)) {
						showShortToast(errorMessage);
						networkErrorText.setVisibility(View.VISIBLE);
						errorMessage = null;
					} else {
						networkErrorText.setVisibility(View.VISIBLE);
						showShortToast(getString(R.string.netconnecterror));
					}
				}
			}
		}.execute();
	}

	/**
	 * 初始化轮转图
	 */
	private void setupSlides() {
		// A null or empty slide list hides the whole carousel area. Otherwise the offscreen limit
		// equals the slide count, so every page stays loaded.
		if (!CommonUtils.isListEmpty(factoryDetail.getSlideImageList())) {
			adLayout.setVisibility(View.VISIBLE);
			slideViewPager.setOffscreenPageLimit(factoryDetail
					.getSlideImageList().size());
			slideAdapter = new SlideImagePagerAdapter2(this);
			slideAdapter.setSlides(factoryDetail.getSlideImageList());
			slideViewPager
					.setOnSingleTouchListener(new OnSingleTouchListener() {

						@Override
						public void onSingleTouch() {
							// currentSlideIndex is kept up to date by onPageSelected, so a tap
							// acts on the slide currently shown.
							SlideImageVO slideImage = factoryDetail
									.getSlideImageList().get(currentSlideIndex);

							if (!CommonUtils.isNullOrEmpty(slideImage
									.getAdUrl())) {
								String adUrl = slideImage.getAdUrl();

								// The video check is a case-sensitive substring test, but the MIME
								// suffix is chosen by the lower-cased ending. A URL such as
								// "a.mp4?x=1" passes the test yet matches no ending, so the type
								// becomes just "video/".
								if (adUrl.indexOf(".3gp") != -1
										|| adUrl.indexOf(".mp4") != -1
										|| adUrl.indexOf(".flv") != -1
										|| adUrl.indexOf(".wmv") != -1
										|| adUrl.indexOf(".mov") != -1) {
									Intent intent = new Intent(
											Intent.ACTION_VIEW);
									String mimeType = "";
									if (adUrl.toLowerCase().endsWith(".mp4")) {
										mimeType = "mp4";
									} else if (adUrl.toLowerCase().endsWith(
											".3gp")) {
										mimeType = "3gp";
									} else if (adUrl.toLowerCase().endsWith(
											".mov")) {
										mimeType = "mov";
									} else if (adUrl.toLowerCase().endsWith(
											".flv")) {
										mimeType = "flv";
									} else if (adUrl.toLowerCase().endsWith(
											".wmv")) {
										mimeType = "wmv";
									}
									intent.setDataAndType(Uri.parse(adUrl),
											"video/" + mimeType);
									// When no installed app can play the video, the failure is
									// only logged and the user sees nothing.
									try {
										startActivity(intent);
									} catch (Exception e) {
										Log.e("=============",
												"can not find activity to play the resource !");
									}
								} else {
									// Any other non-empty ad URL opens in the in-app web screen,
									// titled with the slide's name; a slide with no URL ignores
									// the tap.
									Intent intent = new Intent(
											DevicesFactoryVIPDetailActivity.this,
											ShowUrlActivity.class);
									intent.putExtra("title",
											slideImage.getName());
									intent.putExtra("url",
											slideImage.getAdUrl());
									startActivity(intent);
								}
							}
						}
					});
			slideViewPager.setAdapter(slideAdapter);

			// Dots and auto-rotation exist only for two or more slides, so a single slide is shown
			// without indicators and never rotates.
			if (factoryDetail.getSlideImageList().size() > 1) {
				for (int i = 0; i < factoryDetail.getSlideImageList().size(); i++) {
					ImageView dotView = new ImageView(this);
					dotView.setBackgroundResource(R.drawable.dian_bg);
					LinearLayout.LayoutParams dotViewParams = new LinearLayout.LayoutParams(
							CommonUtils.dpToPx(this, 5.0F),
							CommonUtils.dpToPx(this, 5.0F));
					// This margin is a raw pixel value, while the dot size itself is converted
					// from 5 dp.
					dotViewParams.rightMargin = 10;
					imageDotsLayout.addView(dotView, dotViewParams);
				}

				// The first dot starts selected, matching the pager's initial page 0.
				imageDotsLayout.getChildAt(0).setBackgroundResource(
						R.drawable.dian);

				startAutoScroll();
			}
		} else {
			adLayout.setVisibility(View.GONE);
		}
	}

	// 开始自动切换效果
	private void startAutoScroll() {
		// Same slide-count rule as setupSlides, so onRestart before any data has loaded, or with
		// one slide, queues nothing.
		if (factoryDetail != null
				&& !CommonUtils
						.isListEmpty(factoryDetail.getSlideImageList())
				&& factoryDetail.getSlideImageList().size() > 1) {
			autoScrollIndex = 0;

			autoScrollHandler.sendEmptyMessageDelayed(352528130, 2000L);
		}
	}

	/**
	 * 绑定数据
	 */
	private void bindData() {
		// Binding is skipped entirely when the detail is null, leaving the content hidden.
		if (factoryDetail != null) {
			// Asks the scroll view to move to the bottom after a delay, before the content is made
			// visible below.
			contentScrollView.scrollToBottomDelayed();

			setupSlides();

			contentScrollView.setVisibility(View.VISIBLE);

			ImageLoader.getInstance().displayImage(
					factoryDetail.getAdLogoPath(), adImage,
					ImageOptions.defaultItemOptions());

			// 企业名称
			factoryNameText.setText(factoryDetail.getFactoryName());
			factorySummaryText.setText(factoryDetail.getSummary());

			// Posted 10 ms later on the rotation handler, so the wrap runs after the summary text
			// has been set; any exception is logged and the text stays as set.
			autoScrollHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						CommonUtils.wrapTextView(factorySummaryText, 44);
					} catch (Exception ex) {
						Log.e("===========", ex.getMessage());
					}

				}
			}, 10L);

			// 企业Logo
			int logoHeight = CommonUtils.dpToPx(this, 58.0F);
			int logoWidth = logoHeight * 200 / 170;
			RelativeLayout.LayoutParams logoParams = new LayoutParams(
					logoWidth, logoHeight);
			logoParams.leftMargin = CommonUtils.dpToPx(this, 1.0F);
			logoParams.topMargin = CommonUtils.dpToPx(this, 1.0F);
			factoryLogoView.setLayoutParams(logoParams);
			ImageLoader.getInstance().displayImage(
					factoryDetail.getLogoPath(), factoryLogoView,
					ImageOptions.defaultItemOptions());

			if (factoryDetail.isVIP()) {
				vipImage.setVisibility(View.VISIBLE);
			} else {
				vipImage.setVisibility(View.GONE);
			}

			if (factoryDetail.isVerification()) {
				verifiedImage.setVisibility(View.VISIBLE);
			} else {
				verifiedImage.setVisibility(View.GONE);
			}

			// 设置产品列表
			if (!CommonUtils.isListEmpty(factoryDetail.getProductList())
					&& factoryDetail.getProductList().size() >= 1) {
				ProductVO product1 = factoryDetail.getProductList().get(0);

				product1Image.setVisibility(View.VISIBLE);
				product1NameText.setVisibility(View.VISIBLE);

				ImageLoader.getInstance().displayImage(
						product1.getSmallImg(), product1Image,
						ImageOptions.defaultItemOptions());
				product1NameText.setText(product1.getName());
			} else {
				product1Image.setVisibility(View.INVISIBLE);
				product1NameText.setVisibility(View.INVISIBLE);
			}

			if (!CommonUtils.isListEmpty(factoryDetail.getProductList())
					&& factoryDetail.getProductList().size() >= 2) {
				ProductVO product2 = factoryDetail.getProductList().get(1);

				product2Image.setVisibility(View.VISIBLE);
				product2NameText.setVisibility(View.VISIBLE);

				ImageLoader.getInstance().displayImage(
						product2.getSmallImg(), product2Image,
						ImageOptions.defaultItemOptions());
				product2NameText.setText(product2.getName());
			} else {
				product2Image.setVisibility(View.INVISIBLE);
				product2NameText.setVisibility(View.INVISIBLE);
			}

			if (!CommonUtils.isListEmpty(factoryDetail.getProductList())
					&& factoryDetail.getProductList().size() >= 3) {
				ProductVO product3 = factoryDetail.getProductList().get(2);

				product3Image.setVisibility(View.VISIBLE);
				product3NameText.setVisibility(View.VISIBLE);

				ImageLoader.getInstance().displayImage(
						product3.getSmallImg(), product3Image,
						ImageOptions.defaultItemOptions());
				product3NameText.setText(product3.getName());
			} else {
				product3Image.setVisibility(View.INVISIBLE);
				product3NameText.setVisibility(View.INVISIBLE);
			}

			// "More" depends on the detail's product count rather than on the list size, so it
			// shows whenever that count exceeds the three visible slots.
			if (factoryDetail.getProductCount() > 3) {
				productLookMoreText.setVisibility(View.VISIBLE);
			} else {
				productLookMoreText.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Resets every dot and then highlights the selected one. This assumes one dot per slide,
		// which setupSlides creates whenever there is more than one slide.
		for (int i = 0; i < factoryDetail.getSlideImageList().size(); i++) {
			imageDotsLayout.getChildAt(i).setBackgroundResource(
					R.drawable.dian_bg);
		}

		imageDotsLayout.getChildAt(arg0).setBackgroundResource(R.drawable.dian);

		// Stored for the carousel's single-tap handler.
		currentSlideIndex = arg0;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onScrolled(int yScroll) {

	}

	// 进入产品列表页
	private void openProductList() {
		Intent intent = new Intent(this, ProductListActivity.class);
		// The factory id travels under the extra key "pigId".
		intent.putExtra("pigId", factoryDetail.getId());
		startActivity(intent);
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
			// Sharing needs a loaded detail with a share URL; without one the tap does nothing.
			if (factoryDetail != null
					&& !CommonUtils.isNullOrEmpty(factoryDetail.getShareUrl())) {
				// Reuses the book value object as the share payload: title carries the company
				// name, author the summary, publisher the share URL and isbn the logo path.
				FavoriteBookVO bookItem = new FavoriteBookVO();
				bookItem.setTitle(factoryDetail.getFactoryName());
				bookItem.setAuthor(factoryDetail.getSummary());
				bookItem.setPublisher(factoryDetail.getShareUrl());
				bookItem.setIsbn(factoryDetail.getLogoPath());
				CommonUtils.shareContent(false, null, this, bookItem,
						new PlatformActionListener() {

							@Override
							public void onError(Platform arg0, int arg1,
									Throwable arg2) {
								showShortToastSafely("分享失败！");
							}

							@Override
							public void onComplete(Platform arg0, int arg1,
									HashMap<String, Object> arg2) {
								// The success toast is suppressed when the platform that completed
								// is the email platform.
								if (!arg0.getName().equals(Email.NAME)) {
									showShortToastSafely("分享成功！");
								}
							}

							@Override
							public void onCancel(Platform arg0, int arg1) {
							}
						});
			}
			break;
		case R.id.layout_wei:
			// Opens the official website only when one is set.
			if (!CommonUtils.isNullOrEmpty(factoryDetail.getWeiWebSite())) {
				Intent intent = new Intent(this, ShowUrlActivity.class);
				intent.putExtra("title", "企业官网");
				intent.putExtra("url", factoryDetail.getWeiWebSite());
				startActivity(intent);
			}
			break;
		case R.id.layout_contact:
			// Companies with child entries open the child company list; others open the contact
			// screen with a zoom transition.
			if (factoryDetail.isHasChild()) {
				Intent intent = new Intent(this, ChildDevicesFactoryListActivity.class);
				intent.putExtra("factoryId", factoryDetail.getId());
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, ContactDetailActivity.class);
				intent.putExtra("factoryId", factoryDetail.getId());
				startActivity(intent);
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
			break;
		case R.id.layout_verification:
			openFactoryHtml(2);
			break;
		case R.id.layout_honour:
			openFactoryHtml(3);
			break;
		case R.id.layout_show_factory:
			openFactoryHtml(4);
			break;
		case R.id.iv_product1:
			// Each product tap repeats the slot's size check, so an invisible slot with no product
			// behind it opens nothing.
			if (!CommonUtils.isListEmpty(factoryDetail.getProductList())
					&& factoryDetail.getProductList().size() >= 1) {
				openProductDetail(factoryDetail.getProductList().get(0).getId(),
						factoryDetail.getProductList().get(0).getName());
			}
			break;
		case R.id.iv_product2:
			if (!CommonUtils.isListEmpty(factoryDetail.getProductList())
					&& factoryDetail.getProductList().size() >= 2) {
				openProductDetail(factoryDetail.getProductList().get(1).getId(),
						factoryDetail.getProductList().get(1).getName());
			}
			break;
		case R.id.iv_product3:
			if (!CommonUtils.isListEmpty(factoryDetail.getProductList())
					&& factoryDetail.getProductList().size() >= 3) {
				openProductDetail(factoryDetail.getProductList().get(2).getId(),
						factoryDetail.getProductList().get(2).getName());
			}
			break;
		case R.id.tv_product_look_more:
			openProductList();
			break;
		case R.id.iv_zi_xun:
			if (factoryDetail != null) {
				Intent intent = new Intent(this, MallVipZiXunActivity.class);
				intent.putExtra("factoryId", factoryDetail.getId());
				startActivity(intent);
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
			break;
		// The summary's "more" link loads section type 1.
		case R.id.tv_summary_look_more:
			openFactoryHtml(1);
			break;
		case R.id.tv_network_error:
			// Retry from the network error text: shows the loader and reloads the detail with the
			// same id.
			showLoading8();
			loadDetail();
			break;
		default:
			break;
		}
	}
}
