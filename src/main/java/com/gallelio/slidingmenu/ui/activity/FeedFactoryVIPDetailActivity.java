/*
 * Shows one factory's detail screen: a full-screen ad image on top, an auto-scrolling slide pager,
 * the factory's name, summary, logo and badges, and up to three product previews, all filled from
 * a FeedVIPFactoryDetailVO fetched off the main thread. onCreate reads the factory id, then
 * initViews wires the views and click listeners, hides the content scroll view and starts
 * loadFactoryDetail. On success, bindFactoryDetail fills the views and bindSlideImages starts the
 * slide timer, a self-reposting slideHandler message that onPause and onDestroy remove and
 * onResume posts again. Clicks either open other activities directly or first run another
 * background fetch of HTML text. Every background task carries its exception text to the main
 * thread through the inherited errorMessage field.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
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
import com.gallelio.slidingmenu.service.FeedFactoryService;
import com.gallelio.slidingmenu.ui.adapter.ImagePagerAdapter2;
import com.gallelio.slidingmenu.ui.component.ChildViewPager;
import com.gallelio.slidingmenu.ui.component.DetailScrollView;
import com.gallelio.slidingmenu.ui.vo.FeedVIPFactoryDetailVO;
import com.gallelio.slidingmenu.ui.vo.FavoriteBookVO;
import com.gallelio.slidingmenu.ui.vo.ProductVO;
import com.gallelio.slidingmenu.ui.vo.SlideImageVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

/**
 * Acts as its own pager listener for the slide dots, click listener for nearly every button and
 * area, and scroll listener for the content view.
 */
public class FeedFactoryVIPDetailActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener,
		DetailScrollView.OnScrollListener {

	// 广告图片自动滚动的消息
	private static final int SCROLL_SLIDE_WHAT = 352528131;

	private FeedFactoryService factoryService;

	/**
	 * Screen sizes in pixels, read once in onCreate and used to size the first screen, the ad
	 * image and the consult button.
	 */
	private int screenWidth;
	private int screenHeight;
	private int statusBarHeight;

	private ImageView adImage;
	private View adLayout;

	private TextView networkErrorView;

	// 广告图片滚动用的
	private LinearLayout indicatorLayout;
	private ChildViewPager slideViewPager;
	/**
	 * Page the next timer tick will scroll to; it wraps back to 0 after the last slide.
	 */
	private int autoScrollIndex;
	/**
	 * Page last reported by onPageSelected, read when a slide is tapped to pick which slide's link
	 * to open.
	 */
	private int currentSlideIndex;

	// 厂家的基本信息
	private TextView factoryNameView;
	private TextView summaryView;// 厂家简介
	private TextView summaryLookMore;
	private ImageView factoryLogo;
	private ImageView vipImage;
	private ImageView verificationImage;

	// 按钮所在的区域
	private View weiLayout;
	private View contactLayout;
	private View verificationLayout;
	private View honourLayout;
	private View showFactoryLayout;

	// 厂家的产品信息
	private ImageView product1Image;
	private ImageView product2Image;
	private ImageView product3Image;

	private TextView product1Name;
	private TextView product2Name;
	private TextView product3Name;
	private TextView productLookMore;

	/**
	 * Stays null until slides are bound; onResume uses it to tell whether bindSlideImages has run
	 * with a non-empty slide list.
	 */
	private ImagePagerAdapter2 imagePagerAdapter;

	private DetailScrollView scrollView;
	/**
	 * Read from the "factoryId" intent extra, 0 when the extra is absent, and passed to the
	 * service to fetch the detail.
	 */
	private int factoryId;

	private ImageView consultImage;

	/**
	 * Null until the first successful load; click handlers, the slide timer and onPageSelected
	 * read it, and only some of them check for null first.
	 */
	private FeedVIPFactoryDetailVO factoryDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_mall_detail_vip);
		factoryService = new FeedFactoryService(this);
		screenWidth = CommonUtils.getScreenWidth(this);
		screenHeight = CommonUtils.getScreenHeight(this);
		statusBarHeight = CommonUtils.getStatusBarHeight(this);

		factoryId = getIntent().getIntExtra("factoryId", 0);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending auto-scroll message so the handler stops reposting once the activity
		// is destroyed.
		slideHandler.removeMessages(SCROLL_SLIDE_WHAT);
	}

	private void initViews() {

		networkErrorView = (TextView) findViewById(R.id.tv_network_error);
		networkErrorView.setOnClickListener(this);
		consultImage = (ImageView) findViewById(R.id.iv_zi_xun);
		// The consult button is a square one eighth of the screen width, e.g. 135 by 135 px on a
		// 1080 px wide screen.
		int width = screenWidth / 8;
		consultImage
				.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(
						width, width));
		consultImage.setOnClickListener(this);
		scrollView = (DetailScrollView) findViewById(R.id.sv_content);
		scrollView.setOnScrollListener(this);
		Button backButton = (Button) findViewById(R.id.btn_vip_back);
		backButton.setOnClickListener(this);

		Button shareButton = (Button) findViewById(R.id.btn_vip_share);
		shareButton.setOnClickListener(this);
		// 首屏被广告图占满
		RelativeLayout firstScreenLayout = (RelativeLayout) findViewById(R.id.layout_first_screen);
		// Makes the first screen one screen high minus the status bar, e.g. 1920 - 72 = 1848 px,
		// so the ad image fills the view before any scrolling.
		firstScreenLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,
				screenHeight - statusBarHeight));

		// 首屏的广告图
		adImage = (ImageView) findViewById(R.id.iv_vip_ad_image);
		adImage.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth,
				screenHeight - statusBarHeight));
		adImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击一下就滚动到底部
				scrollView.scrollToBottom();
			}
		});

		adLayout = findViewById(R.id.layout_vip_detail_ad);
		slideViewPager = (ChildViewPager) findViewById(R.id.vp_image_list);
		slideViewPager.setOnPageChangeListener(this);

		indicatorLayout = (LinearLayout) findViewById(R.id.layout_feedfactory_detail_imgItem);

		// 厂家基本信息
		factoryNameView = (TextView) findViewById(R.id.tv_factory_name);
		summaryView = (TextView) findViewById(R.id.tv_factory_summary);
		summaryLookMore = (TextView) findViewById(R.id.tv_summary_look_more);
		summaryLookMore.setOnClickListener(this);
		vipImage = (ImageView) findViewById(R.id.iv_vip);
		verificationImage = (ImageView) findViewById(R.id.iv_heshi);

		factoryLogo = (ImageView) findViewById(R.id.iv_factory_logo);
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

		// 3个产品图片
		product1Image = (ImageView) findViewById(R.id.iv_product1);
		product2Image = (ImageView) findViewById(R.id.iv_product2);
		product3Image = (ImageView) findViewById(R.id.iv_product3);
		// The three product images share the width left after 60 dp of spacing, at a 300:190
		// aspect; on a 1080 px screen at density 3, (1080 - 180) / 3 = 300 px wide and 300 * 190 /
		// 300 = 190 px high. One LayoutParams object is shared by all three views.
		int width1 = (CommonUtils.getScreenWidth(this) - CommonUtils.dpToPx(
				this, 60.0F)) / 3;
		int height1 = width1 * 190 / 300;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width1,
				height1);
		product1Image.setLayoutParams(lp);
		product2Image.setLayoutParams(lp);
		product3Image.setLayoutParams(lp);

		product1Image.setOnClickListener(this);
		product2Image.setOnClickListener(this);
		product3Image.setOnClickListener(this);

		product1Name = (TextView) findViewById(R.id.tv_product1);
		product2Name = (TextView) findViewById(R.id.tv_product2);
		product3Name = (TextView) findViewById(R.id.tv_product3);
		// 产品查看更多
		productLookMore = (TextView) findViewById(R.id.tv_product_look_more);
		productLookMore.setOnClickListener(this);

		// Content stays hidden until bindFactoryDetail has data to show; after a failed load only
		// the network error view appears.
		scrollView.setVisibility(View.GONE);

		((RelativeLayout) findViewById(R.id.layout_vip)).getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Forwards the current scroll offset to onScrolled on each layout pass of
						// the root layout; onScrolled's body in this class is empty.
						onScrolled(scrollView.getScrollY());
					}
				});
		// 开始加载下
		beginLoading();
		loadFactoryDetail();
	}

	/* 开始加载，相应处理 */
	private void beginLoading() {
		showLoading();
		networkErrorView.setVisibility(View.GONE);
	}

	/* 结束加载，相应处理 */
	private void endLoading() {
		dismissLoadingDialog();
		networkErrorView.setVisibility(View.GONE);
	}

	private void loadFactoryDetail() {
		// Fetches the detail on a background thread; the Boolean result tells onPostExecute
		// whether factoryDetail was set. On failure the exception message is kept in errorMessage
		// for the main thread.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					factoryDetail = factoryService
							.getVipFactoryDetail(factoryId);
					return true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// endLoading hides the error view, so both failure branches below must show it
				// again; it is tappable and retries the load through onClick.
				endLoading();
				if (result) {
					bindFactoryDetail();
				} else {
					// A non-empty exception message is shown and then cleared, so a later failure
					// without a message falls back to the generic network error string.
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
	 * Fills the slide pager only when the detail has slides; otherwise the whole slide area is
	 * hidden.
	 */
	private void bindSlideImages() {

		if (!CommonUtils.isListEmpty(factoryDetail.getSlideImageList())) {
			adLayout.setVisibility(View.VISIBLE);
			// Keeps every slide page alive off screen, e.g. with 4 slides all 4 pages stay built,
			// so swiping never recreates one.
			slideViewPager.setOffscreenPageLimit(factoryDetail
					.getSlideImageList().size());
			imagePagerAdapter = new ImagePagerAdapter2(this);
			imagePagerAdapter.setImages(factoryDetail.getSlideImageList());
			slideViewPager
					.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
						@Override
						public void onSingleTouch() {
							// currentSlideIndex comes from onPageSelected, so the tapped slide is
							// the one currently shown.
							SlideImageVO image = factoryDetail
									.getSlideImageList().get(currentSlideIndex);
							if (!CommonUtils.isNullOrEmpty(image.getAdUrl())) {

								String s = image.getAdUrl();
								// A URL containing none of the five video extensions opens in the
								// in-app web page; one containing any of them goes to an external
								// video app.
								if (s.indexOf(".3gp") == -1
										&& s.indexOf(".mp4") == -1
										&& s.indexOf(".flv") == -1
										&& s.indexOf(".wmv") == -1
										&& s.indexOf(".mov") == -1) {

									Intent intent = new Intent(
											FeedFactoryVIPDetailActivity.this,
											ShowUrlActivity.class);
									intent.putExtra("title", image.getName());
									intent.putExtra("url", image.getAdUrl());
									startActivity(intent);
								} else {
									// The MIME type is "video/" plus the extension found at the
									// end of the lowercased URL, e.g. ".../clip.mp4" gives
									// "video/mp4".
									Intent intent = new Intent(
											android.content.Intent.ACTION_VIEW);
									String extension = "";
									String filePath = s;
									if (filePath.toLowerCase().endsWith(".mp4")) {
										extension = "mp4";
									} else if (filePath.toLowerCase().endsWith(
											".3gp")) {
										extension = "3gp";
									} else if (filePath.toLowerCase().endsWith(
											".mov")) {
										extension = "mov";
									} else if (filePath.toLowerCase().endsWith(
											".flv")) {
										extension = "flv";
									} else if (filePath.toLowerCase().endsWith(
											".wmv")) {
										extension = "wmv";
									}

									intent.setDataAndType(Uri.parse(filePath),
											"video/" + extension);
									// startActivity throws when no installed app handles the video
									// intent; the exception is logged and the tap has no other
									// effect.
									try {
										startActivity(intent);
									} catch (Exception e) {
										Log.e("=============",
												"can not find activity to play the resource !");
									}
								}

							}

						}
					});

			slideViewPager.setAdapter(imagePagerAdapter);

			// 添加指示圆点
			if (factoryDetail.getSlideImageList().size() > 1) {
				// Dots and auto-scroll appear only with two or more slides; a single slide gets
				// neither. Each dot is 5 dp square with a 10 px right margin, and the first starts
				// selected.
				for (int i = 0; i < factoryDetail.getSlideImageList().size(); i++) {
					ImageView imgItem = new ImageView(this);
					imgItem.setBackgroundResource(R.drawable.dian_bg);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							CommonUtils.dpToPx(this, 5.0F), CommonUtils.dpToPx(
									this, 5.0F));
					lp.rightMargin = 10;
					indicatorLayout.addView(imgItem, lp);
				}
				indicatorLayout.getChildAt(0).setBackgroundResource(
						R.drawable.dian);
				// The first auto-scroll tick fires 2 seconds after binding.
				slideHandler.sendEmptyMessageDelayed(SCROLL_SLIDE_WHAT, 2000);
			}
		} else {
			adLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on the main thread and handles only the SCROLL_SLIDE_WHAT code: each tick shows page
	 * autoScrollIndex, advances the index and reposts itself 2 seconds later. With 3 slides the
	 * targets go 0, 1, 2, 0, and so on, so the first tick targets page 0.
	 */
	private Handler slideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SCROLL_SLIDE_WHAT:
				slideViewPager.setCurrentItem(autoScrollIndex, true);
				// The index wraps to 0 once the next value would reach the slide count, e.g. with
				// 3 slides index 2 is followed by 0.
				autoScrollIndex = autoScrollIndex + 1 >= factoryDetail
						.getSlideImageList().size() ? 0 : autoScrollIndex + 1;
				slideHandler.sendEmptyMessageDelayed(SCROLL_SLIDE_WHAT, 2000);
				break;
			}
		}
	};

	/**
	 * Does nothing if the service returned null, leaving the content hidden.
	 */
	private void bindFactoryDetail() {
		if (factoryDetail != null) {
			scrollView.scrollToBottomDelayed();
			bindSlideImages();

			scrollView.setVisibility(View.VISIBLE);

			// 显示厂商的基本信息
			ImageLoader.getInstance().displayImage(factoryDetail.getAdLogoPath(), adImage,
					ImageOptions.defaultItemOptions());

			factoryNameView.setText(factoryDetail.getFactoryName());

			// 厂商简介延迟换行
			summaryView.setText(factoryDetail.getSummary());
			// The wrap call is posted 10 ms later through slideHandler, so it runs on the main
			// thread after this method has set the text. Any exception it throws is logged instead
			// of interrupting the bind.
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

			// The logo is 58 dp high with a 200:170 width ratio; at density 3, 174 px high gives
			// 174 * 200 / 170 = 204 px wide after integer division.
			int factoryLogoHeight = CommonUtils.dpToPx(this, 58.0F);
			int factoryLogoWidth = factoryLogoHeight * 200 / 170;
			RelativeLayout.LayoutParams factoryLogoLayoutParams = new RelativeLayout.LayoutParams(
					factoryLogoWidth, factoryLogoHeight);
			factoryLogoLayoutParams.leftMargin = CommonUtils.dpToPx(this, 1.0F);
			factoryLogoLayoutParams.topMargin = CommonUtils.dpToPx(this, 1.0F);
			factoryLogo.setLayoutParams(factoryLogoLayoutParams);
			ImageLoader.getInstance().displayImage(factoryDetail.getLogoPath(), factoryLogo,
					ImageOptions.defaultItemOptions());

			if (factoryDetail.isVIP()) {
				vipImage.setVisibility(View.VISIBLE);
			} else {
				vipImage.setVisibility(View.GONE);
			}
			if (factoryDetail.isVerification()) {
				verificationImage.setVisibility(View.VISIBLE);
			} else {
				verificationImage.setVisibility(View.GONE);
			}

			// 显示产品的基本信息
			if (!CommonUtils.isListEmpty(factoryDetail.getProductList())
					&& factoryDetail.getProductList().size() >= 1) {
				// Each of the three product slots is filled only when the list has at least that
				// many entries; missing slots become INVISIBLE rather than GONE, so they still
				// take up their space in the row. With 2 products, slots 1 and 2 are filled and
				// slot 3 is blank.
				ProductVO product1 = factoryDetail.getProductList().get(0);
				product1Image.setVisibility(View.VISIBLE);
				product1Name.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(product1.getSmallImg(), product1Image,
						ImageOptions.defaultItemOptions());
				product1Name.setText(product1.getName());
			} else {
				product1Image.setVisibility(View.INVISIBLE);
				product1Name.setVisibility(View.INVISIBLE);
			}
			if (!CommonUtils.isListEmpty(factoryDetail.getProductList())
					&& factoryDetail.getProductList().size() >= 2) {
				ProductVO product2 = factoryDetail.getProductList().get(1);
				product2Image.setVisibility(View.VISIBLE);
				product2Name.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(product2.getSmallImg(), product2Image,
						ImageOptions.defaultItemOptions());
				product2Name.setText(product2.getName());
			} else {
				product2Image.setVisibility(View.INVISIBLE);
				product2Name.setVisibility(View.INVISIBLE);
			}
			if (!CommonUtils.isListEmpty(factoryDetail.getProductList())
					&& factoryDetail.getProductList().size() >= 3) {
				ProductVO product3 = factoryDetail.getProductList().get(2);
				product3Image.setVisibility(View.VISIBLE);
				product3Name.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(product3.getSmallImg(), product3Image,
						ImageOptions.defaultItemOptions());
				product3Name.setText(product3.getName());
			} else {
				product3Image.setVisibility(View.INVISIBLE);
				product3Name.setVisibility(View.INVISIBLE);
			}
			// The more link depends on getProductCount, not on the list size, and shows only when
			// that count exceeds 3.
			if (factoryDetail.getProductCount() > 3) {
				productLookMore.setVisibility(View.VISIBLE);
			} else {
				productLookMore.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sends the factory id under the extra key "pigId".
	 */
	private void openProductList() {
		Intent intent = new Intent(this, ProductListActivity.class);
		intent.putExtra("pigId", factoryDetail.getId());
		startActivity(intent);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Resets every dot to the unselected drawable, marks the selected one and records the index
	 * for slide taps. The loop runs over the slide count, so it expects one dot per slide.
	 */
	@Override
	public void onPageSelected(int index) {
		for (int i = 0; i < factoryDetail.getSlideImageList().size(); i++) {
			indicatorLayout.getChildAt(i).setBackgroundResource(
					R.drawable.dian_bg);
		}
		indicatorLayout.getChildAt(index).setBackgroundResource(R.drawable.dian);
		currentSlideIndex = index;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onScrolled(int position) {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// Tapping the error text retries the whole detail load.
		case R.id.tv_network_error:
			// 点击重新加载
			beginLoading();
			loadFactoryDetail();
			break;
		case R.id.iv_zi_xun:
			// 点击咨询按钮
			if (factoryDetail != null) {
				Intent ziXunIntent = new Intent(this,
						MallVipZiXunActivity.class);
				ziXunIntent.putExtra("factoryId", factoryDetail.getId());
				startActivity(ziXunIntent);
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
			break;
		case R.id.btn_vip_back:
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_right:
		case R.id.btn_vip_share:

			// Sharing needs a loaded detail with a non-empty share URL; otherwise the tap is
			// ignored. The shared item is built from the factory name, summary, share URL and logo
			// path.
			if (factoryDetail != null
					&& !CommonUtils.isNullOrEmpty(factoryDetail.getShareUrl())) {
				// 分享
				FavoriteBookVO mShareBook = new FavoriteBookVO();
				mShareBook.setTitle(factoryDetail.getFactoryName());
				mShareBook.setContent(factoryDetail.getSummary());
				mShareBook.setUrl(factoryDetail.getShareUrl());
				mShareBook.setImagePath(factoryDetail.getLogoPath());

				CommonUtils.shareContent(false, null, this, mShareBook,
						new PlatformActionListener() {
							@Override
							public void onError(Platform platform, int action,
									Throwable throwable) {
								showShortToastSafely("分享失败！");
							}

							@Override
							public void onComplete(Platform platform,
									int action, HashMap<String, Object> results) {
								// A completed share shows a success toast for every platform
								// except email.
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
		case R.id.iv_product1:

			// Each product tap repeats the size check used when binding, so the list index is
			// always in range.
			if (!CommonUtils.isListEmpty(factoryDetail.getProductList())
					&& factoryDetail.getProductList().size() >= 1) {
				showProductDetail(factoryDetail.getProductList().get(0).getId(),
						factoryDetail.getProductList().get(0).getName());
			}
			break;
		case R.id.iv_product2:

			if (!CommonUtils.isListEmpty(factoryDetail.getProductList())
					&& factoryDetail.getProductList().size() >= 2) {
				showProductDetail(factoryDetail.getProductList().get(1).getId(),
						factoryDetail.getProductList().get(1).getName());
			}
			break;
		case R.id.iv_product3:
			if (!CommonUtils.isListEmpty(factoryDetail.getProductList())
					&& factoryDetail.getProductList().size() >= 3) {
				showProductDetail(factoryDetail.getProductList().get(2).getId(),
						factoryDetail.getProductList().get(2).getName());
			}
			break;
		case R.id.tv_product_look_more:
			openProductList();
			break;
		case R.id.tv_summary_look_more:
			showFactoryInfo(1);
			break;
		case R.id.layout_wei:
			// Opens the page only when getWeiWebSite returns a non-empty address.
			if (!CommonUtils.isNullOrEmpty(factoryDetail.getWeiWebSite())) {
				// 打开微官网
				Intent gotoWei = new Intent(this, ShowUrlActivity.class);
				gotoWei.putExtra("title", "企业官网");
				gotoWei.putExtra("url", factoryDetail.getWeiWebSite());
				startActivity(gotoWei);
			}
			break;
		case R.id.layout_contact:
			// A factory that has children opens a list of child factories; any other opens the
			// contact page directly, with a zoom transition.
			if (factoryDetail.isHasChild()) {
				Intent intent = new Intent(this,
						ChildFeedFactoryListActivity.class);
				intent.putExtra("factoryId", factoryDetail.getId());
				startActivity(intent);
			} else {
				Intent contact = new Intent(this, ContactDetailActivity.class);
				contact.putExtra("factoryId", factoryDetail.getId());
				startActivity(contact);
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
			break;
		case R.id.layout_verification:
			showFactoryInfo(2);
			break;
		case R.id.layout_honour:
			showFactoryInfo(3);
			break;
		case R.id.layout_show_factory:
			showFactoryInfo(4);
			break;
		}
	}

	/**
	 * type picks both the text the service returns and the title of the page that shows it: 1
	 * company profile, 2 certification info, 3 honour certificates, 4 company showcase, matching
	 * the four click cases. Any other value would leave the title empty.
	 */
	private void showFactoryInfo(final int type) {
		beginLoading();
		new AsyncTask<Void, Void, Boolean>() {
			private String htmlText;

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// The HTML comes from getSearchHint with the factory id and type, and is
					// handed to ShowHtmlTextActivity with the title.
					htmlText = factoryService.getSearchHint(
							factoryDetail.getId(), type);
					return true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				endLoading();
				if (result) {
					Intent intent = new Intent(FeedFactoryVIPDetailActivity.this,
							ShowHtmlTextActivity.class);
					String title = "";
					switch (type) {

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
					}
					intent.putExtra("title", title);
					intent.putExtra("htmlText", htmlText);
					startActivity(intent);
				} else {
					// On failure only the exception message is toasted; unlike the main load, the
					// network error view stays hidden.
					showShortToast(errorMessage);
				}
			}
		}.execute();
	}

	private void showProductDetail(final int productId, final String title) {
		// Calls showLoading and dismissLoadingDialog directly, so, unlike showFactoryInfo, it
		// leaves the network error view as it is.
		showLoading();
		new AsyncTask<Void, Void, Boolean>() {
			private String htmlText;

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// Fetches the product's HTML description; the page title is the product name
					// passed in from the click.
					htmlText = factoryService.getProductDesc(productId);
					return true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();
				if (result) {
					Intent intent = new Intent(FeedFactoryVIPDetailActivity.this,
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

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Restarts the auto-scroll that onPause stopped, once slides with dots have been bound.
		if (imagePagerAdapter != null && factoryDetail != null
				&& factoryDetail.getSlideImageList() != null
				&& factoryDetail.getSlideImageList().size() > 1
				&& !slideHandler.hasMessages(SCROLL_SLIDE_WHAT)) {
			// The size check matches the one in bindSlideImages. The hasMessages check stops a
			// second self-reposting loop from starting, which would scroll twice as often.
			slideHandler.sendEmptyMessageDelayed(SCROLL_SLIDE_WHAT, 2000);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		// Stops auto-scroll while the activity is in the background; onResume restarts it.
		slideHandler.removeMessages(SCROLL_SLIDE_WHAT);
	}
}
