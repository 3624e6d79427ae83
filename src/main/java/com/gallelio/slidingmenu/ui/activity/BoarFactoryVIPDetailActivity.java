/*
 * Shows one VIP farm company's detail page: a full-screen ad image, an auto-rotating slide banner
 * with indicator dots, summary text, badges, up to three product previews and links to further
 * HTML sections. loadDetail fetches the detail on a background thread into the shared detail
 * field, and fillDetail then pushes it into the views that initViews bound. A saved detail is
 * restored in onCreate so the page can skip the network. slideHandler drives the banner by
 * re-posting its own message; onPause and onDestroy cancel that loop and onRestart starts it
 * again. Click handlers open product, contact, web, share and HTML-section screens from the loaded
 * detail.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.annotation.SuppressLint;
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
import com.gallelio.slidingmenu.service.BoarFactoryService;
import com.gallelio.slidingmenu.ui.adapter.SlideImagePagerAdapter;
import com.gallelio.slidingmenu.ui.component.ChildViewPager;
import com.gallelio.slidingmenu.ui.component.DetailScrollView;
import com.gallelio.slidingmenu.ui.vo.BoarVIPFactoryDetailVO;
import com.gallelio.slidingmenu.ui.vo.FavoriteBookVO;
import com.gallelio.slidingmenu.ui.vo.ProductVO;
import com.gallelio.slidingmenu.ui.vo.SlideImageVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class BoarFactoryVIPDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, DetailScrollView.OnScrollListener {
	/**
	 * What code for the banner's self-repeating auto-slide message; startAutoSlide posts it and
	 * onPause and onDestroy cancel it.
	 */
	private static final int MSG_SLIDE_IMAGE = 352528129;
	/**
	 * Delay in milliseconds between two automatic banner moves.
	 */
	private static final long SLIDE_IMAGE_INTERVAL = 2000L;

	private BoarFactoryService service;
	private LinearLayout imageIndicatorLayout;
	private ChildViewPager slideViewPager;
	private DetailScrollView scrollView;
	private View adLayout;
	private View weiLayout;
	private View contactLayout;
	private View verificationLayout;
	private View honourLayout;
	private View showFactoryLayout;
	private TextView factoryNameText;
	private TextView factorySummaryText;
	private TextView summaryLookMoreText;
	private ImageView factoryLogoImage;
	private ImageView product1Image;
	private ImageView product2Image;
	private ImageView product3Image;
	private ImageView adImage;

	private TextView product1NameText;
	private TextView product2NameText;
	private TextView product3NameText;
	private TextView productLookMoreText;
	private TextView networkErrorText;
	private ImageView vipImage;
	private ImageView csgipImage;
	private ImageView heshiImage;
	private ImageView ziXunImage;

	private SlideImagePagerAdapter slideAdapter;
	/**
	 * Each message shows page autoSlideIndex, advances the index with wrap-around, and posts the
	 * next message, so the loop runs until removeMessages cancels it. With 3 images the index goes
	 * 0, 1, 2, 0, and so on. The first tick selects page 0, which is already showing, so the first
	 * visible move comes after two intervals.
	 */
	private Handler slideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SLIDE_IMAGE:
				slideViewPager.setCurrentItem(autoSlideIndex, true);
				autoSlideIndex = (autoSlideIndex + 1) >= detail
						.getSlideImageList().size() ? 0 : autoSlideIndex + 1;
				slideHandler.sendEmptyMessageDelayed(MSG_SLIDE_IMAGE,
						SLIDE_IMAGE_INTERVAL);
				break;
			}
		}
	};

	private int screenWidth;
	private int screenHeight;
	/**
	 * Page the banner shows now, set by onPageSelected and read by the single-touch handler to
	 * pick the ad to open.
	 */
	private int currentSlidePosition;
	/**
	 * Next page the auto-slide handler will select; startAutoSlide resets it to 0.
	 */
	private int autoSlideIndex;
	/**
	 * Id from the launching intent; it defaults to 0 when the extra is missing.
	 */
	private int factoryId;
	private int statusBarHeight;
	/**
	 * Loaded page data, written by loadDetail's background task or restored from saved state; null
	 * until a load succeeds.
	 */
	private BoarVIPFactoryDetailVO detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boar_mall_detail_vip);
		service = new BoarFactoryService(this);
		screenWidth = CommonUtils.getScreenWidth(this);
		screenHeight = CommonUtils.getScreenHeight(this);
		statusBarHeight = CommonUtils.getStatusBarHeight(this);
		factoryId = getIntent().getIntExtra("factoryId", 0);
		// Views must be bound before fillDetail runs, because it writes straight into them.
		initViews();

		// A restored detail skips the network. If the state was saved before loading finished,
		// detail is null and it is loaded again.
		if (savedInstanceState != null && savedInstanceState.getSerializable("detail") != null) {

			detail = (BoarVIPFactoryDetailVO) savedInstanceState
					.getSerializable("detail");
			fillDetail();
		} else {
			// Shows the loading dialog and hides the retry text before the first fetch.
			showLoading4();
			loadDetail();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the loaded detail, which may still be null, so onCreate can refill the page
		// without a new request.
		outState.putSerializable("detail", detail);
	}

	/**
	 * 打开产品详情
	 * 
	 * @param productId
	 * @param productName
	 */
	private void openProductDetail(final int productId,
			final String productName) {
		// Fetches the product's HTML description off the UI thread. On success it opens
		// ShowHtmlTextActivity with the product name as title; on failure it toasts the message
		// that the exception left in the inherited errorMessage field.
		showLoading();
		new AsyncTask<Void, Void, Boolean>() {
			private String htmlText;

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					htmlText = service.getProductDesc(productId);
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
					Intent i = new Intent(BoarFactoryVIPDetailActivity.this,
							ShowHtmlTextActivity.class);
					i.putExtra("htmlText", htmlText);
					i.putExtra("title", productName);
					startActivity(i);
				} else {
					showShortToast(errorMessage);
				}
			}
		}.execute();
	}

	/**
	 * 显示HTML章节
	 * 
	 * @param type
	 *            1：简介；2：认证信息 3：荣誉证书 4：猪场展示
	 */
	private void showHtmlSection(final int type) {
		// Needs detail to be loaded, since the background call reads detail.getId(). On success
		// with empty HTML the loading dialog just closes and nothing opens. A type outside 1 to 4
		// gets an empty title.
		showLoading4();
		new AsyncTask<Void, Void, Boolean>() {
			private String htmlText;

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					htmlText = service.getSearchHint(detail.getId(), type);
				} catch (Exception e) {
					errorMessage = e.getMessage();
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				hideLoading();
				if (result) {
					if (!CommonUtils.isNullOrEmpty(htmlText)) {
						Intent i = new Intent(
								BoarFactoryVIPDetailActivity.this,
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
							title = "猪场展示";
							break;
						}
						i.putExtra("title", title);
						i.putExtra("htmlText", htmlText);
						startActivity(i);
					}
				} else {
					showShortToast(errorMessage);
				}
			}
		}.execute();
	}

	@SuppressLint("WrongViewCast")
	private void initViews() {
		networkErrorText = (TextView) findViewById(R.id.tv_network_error);
		networkErrorText.setOnClickListener(this);
		ziXunImage = (ImageView) findViewById(R.id.iv_zi_xun);
		// Consult button is a square one eighth of the screen width, for example 1080 / 8 = 135
		// px.
		int ziXunLogoSize = this.screenWidth / 8;
		RelativeLayout.LayoutParams ziXunParams = new RelativeLayout.LayoutParams(
				ziXunLogoSize, ziXunLogoSize);
		ziXunImage.setLayoutParams(ziXunParams);
		ziXunImage.setOnClickListener(this);

		scrollView = (DetailScrollView) findViewById(R.id.sv_content);
		scrollView.setOnScrollListener(this);

		((Button) findViewById(R.id.btn_vip_back)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_vip_share)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.layout_first_screen))
				.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,
						screenHeight - statusBarHeight));
		adImage = (ImageView) findViewById(R.id.iv_vip_ad_image);
		adImage.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth,
				screenHeight - statusBarHeight));
		// Tapping the full-screen ad scrolls the page to its bottom.
		adImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到详情页面
				scrollView.scrollToBottom();
			}
		});

		adLayout = findViewById(R.id.layout_vip_detail_ad);

		slideViewPager = (ChildViewPager) findViewById(R.id.vp_image_list);
		slideViewPager.setOnPageChangeListener(this);
		imageIndicatorLayout = (LinearLayout) findViewById(R.id.layout_boarfactory_detail_imgItem);
		factoryNameText = (TextView) findViewById(R.id.tv_factory_name);

		factorySummaryText = (TextView) findViewById(R.id.tv_factory_summary);
		summaryLookMoreText = (TextView) findViewById(R.id.tv_summary_look_more);
		summaryLookMoreText.setOnClickListener(this);

		vipImage = (ImageView) findViewById(R.id.iv_vip);
		csgipImage = (ImageView) findViewById(R.id.iv_csgip);
		heshiImage = (ImageView) findViewById(R.id.iv_heshi);
		factoryLogoImage = (ImageView) findViewById(R.id.iv_factory_logo);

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

		product1Image = (ImageView) findViewById(R.id.iv_product1);
		product2Image = (ImageView) findViewById(R.id.iv_product2);
		product3Image = (ImageView) findViewById(R.id.iv_product3);
		// Three product images share the width left after 60dp of margins, at a 300:190 ratio. On
		// a 1080 px screen at density 3: (1080 - 180) / 3 = 300 px wide and 300 * 190 / 300 = 190
		// px tall.
		int width = (CommonUtils.getScreenWidth(this) - CommonUtils.dpToPx(this,
				60.0F)) / 3;
		int height = (width * 190) / 300;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				height);
		product1Image.setLayoutParams(params);
		product2Image.setLayoutParams(params);
		product3Image.setLayoutParams(params);
		product1Image.setOnClickListener(this);
		product2Image.setOnClickListener(this);
		product3Image.setOnClickListener(this);

		product1NameText = (TextView) findViewById(R.id.tv_product1);
		product2NameText = (TextView) findViewById(R.id.tv_product2);
		product3NameText = (TextView) findViewById(R.id.tv_product3);
		productLookMoreText = (TextView) findViewById(R.id.tv_product_look_more);
		productLookMoreText.setOnClickListener(this);

		// Content stays hidden until fillDetail makes it visible.
		scrollView.setVisibility(View.GONE);
		// On every global layout pass it reports the current scroll offset to onScrolled, which
		// does nothing in this class.
		findViewById(R.id.layout_vip).getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						onScrolled(scrollView.getScrollY());
					}
				});
	}

	private void showLoading4() {
		showLoading();
		networkErrorText.setVisibility(View.GONE);
	}

	private void hideLoading() {
		dismissLoadingDialog();
		networkErrorText.setVisibility(View.GONE);
	}

	/**
	 * 加载详细信息
	 */
	private void loadDetail() {
		// The background task assigns the detail field directly. onPostExecute then runs on the UI
		// thread, either to fill the page or to show the retry text.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					detail = service.loadVipFactoryDetail(factoryId);
				} catch (Exception e) {
					errorMessage = e.getMessage();
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				hideLoading();
				if (result) {
					fillDetail();

				} else {
					// A server or exception message is shown once and cleared, so a later failure
					// without a message falls back to the generic network string. Both paths show
					// the retry text, which calls loadDetail again when tapped.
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
	 * 显示广告
	 */
	private void setupSlideImages() {

		// With no detail or no slide images, the whole banner area is hidden.
		if (detail == null || CommonUtils.isListEmpty(detail.getSlideImageList())) {
			// 没有广告
			adLayout.setVisibility(View.GONE);
		} else {
			adLayout.setVisibility(View.VISIBLE);
			// Keeps every banner page alive offscreen, since the limit equals the image count.
			slideViewPager.setOffscreenPageLimit(detail.getSlideImageList()
					.size());
			slideAdapter = new SlideImagePagerAdapter(this);
			slideAdapter.setItems(detail.getSlideImageList());
			slideViewPager.setAdapter(slideAdapter);

			slideViewPager
					.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
						@Override
						public void onSingleTouch() {
							// 开始跳转操作
							SlideImageVO img = detail.getSlideImageList().get(
									currentSlidePosition);
							// The video check uses case-sensitive indexOf anywhere in the URL. The
							// MIME subtype then comes from a lower-cased endsWith. A URL that
							// contains ".mp4" but doesn't end with it gets the type "video/" with
							// an empty subtype.
							if (!CommonUtils.isNullOrEmpty(img.getAdUrl())) {
								String lowerUrl = img.getAdUrl();
								if (lowerUrl.indexOf(".3gp") == -1
										&& lowerUrl.indexOf(".mp4") == -1
										&& lowerUrl.indexOf(".flv") == -1
										&& lowerUrl.indexOf(".wmv") == -1
										&& lowerUrl.indexOf(".mov") == -1) {
									// URLs that aren't video open in the in-app web page with the
									// image name as title.
									Intent i = new Intent(
											BoarFactoryVIPDetailActivity.this,
											ShowUrlActivity.class);
									i.putExtra("title", img.getName());
									i.putExtra("url", img.getAdUrl());
									startActivity(i);
								} else {// 播放视频
									Intent intent = new Intent(
											Intent.ACTION_VIEW);
									String type = "";
									if (lowerUrl.toLowerCase().endsWith(".mp4")) {
										type = "mp4";
									} else if (lowerUrl.toLowerCase().endsWith(
											".3gp")) {
										type = "3gp";
									} else if (lowerUrl.toLowerCase().endsWith(
											".mov")) {
										type = "mov";
									} else if (lowerUrl.toLowerCase().endsWith(
											".flv")) {
										type = "flv";
									} else if (lowerUrl.toLowerCase().endsWith(
											".wmv")) {
										type = "wmv";
									}
									Uri uri = Uri.parse(lowerUrl);
									intent.setDataAndType(uri, "video/" + type);
									// When no installed app can play the video, the exception is
									// logged and the tap does nothing.
									try {
										startActivity(intent); //执行意图
									} catch (Exception e) {
										Log.e("=============",
												"can not find activity to play the resource !");
									}
								}
							}
						}
					});

			// 显示指示圆点
			if (detail.getSlideImageList().size() > 1) {
				// Adds one 5dp dot per image, with a 10 px right margin that is not converted from
				// dp. Dots and auto-slide exist only when there are at least two images.
				for (int i = 0; i < detail.getSlideImageList().size(); i++) {
					ImageView view = new ImageView(this);
					view.setBackgroundResource(R.drawable.dian_bg);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							CommonUtils.dpToPx(this, 5.0F), CommonUtils.dpToPx(this,
									5.0F));
					params.rightMargin = 10;
					imageIndicatorLayout.addView(view, params);
				}
				// Highlights the first dot to match page 0.
				imageIndicatorLayout.getChildAt(0).setBackgroundResource(
						R.drawable.dian);
				startAutoSlide();
			}

		}

	}

	/**
	 * 填充详细信息
	 */
	private void fillDetail() {

		if (detail != null) {

			// Done before setupSlideImages and before the scroll view becomes visible.
			scrollView.scrollToBottomDelayed();
			setupSlideImages();
			scrollView.setVisibility(View.VISIBLE);
			// 下面填充页面
			ImageLoader.getInstance().displayImage(detail.getAdLogoPath(), adImage,
					ImageOptions.defaultItemOptions());
			factoryNameText.setText(detail.getFactoryName());

			factorySummaryText.setText(detail.getSummary());
			// Wrapping runs 10 ms later on the UI thread through slideHandler, after the summary
			// text is set. Any exception it throws is only logged.
			slideHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						CommonUtils.wrapTextView(factorySummaryText, 44);
					} catch (Exception e) {
						Log.e("===========", e.getMessage());
					}
				}
			}, 10);

			int height = CommonUtils.dpToPx(this, 58.0F);
			// Logo keeps a 200:170 ratio on a 58dp height, for example 174 px tall gives 174 * 200
			// / 170 = 204 px wide.
			int width = (height * 200) / 170;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					width, height);
			params.leftMargin = CommonUtils.dpToPx(this, 1.0F);
			params.topMargin = CommonUtils.dpToPx(this, 1.0F);
			factoryLogoImage.setLayoutParams(params);
			ImageLoader.getInstance().displayImage(detail.getLogoPath(), factoryLogoImage,
					ImageOptions.defaultItemOptions());

			// Each badge shows only when its flag is set; GONE removes it from the layout.
			if (detail.isVIP()) {
				vipImage.setVisibility(View.VISIBLE);
			} else {
				vipImage.setVisibility(View.GONE);
			}
			if (detail.isCSGIP()) {
				csgipImage.setVisibility(View.VISIBLE);
			} else {
				csgipImage.setVisibility(View.GONE);
			}
			if (detail.isVerification()) {
				heshiImage.setVisibility(View.VISIBLE);
			} else {
				heshiImage.setVisibility(View.GONE);
			}

			// Product slot n shows only when the list has at least n items. INVISIBLE keeps the
			// empty slot's space so the row keeps its layout.
			if (CommonUtils.isListEmpty(detail.getProductList())
					|| detail.getProductList().size() < 1) {
				product1Image.setVisibility(View.INVISIBLE);
				product1NameText.setVisibility(View.INVISIBLE);
			} else {
				ProductVO product = detail.getProductList().get(0);
				product1Image.setVisibility(View.VISIBLE);
				product1NameText.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(product.getSmallImg(), product1Image,
						ImageOptions.defaultItemOptions());
				product1NameText.setText(product.getName());
			}

			if (CommonUtils.isListEmpty(detail.getProductList())
					|| detail.getProductList().size() < 2) {
				product2Image.setVisibility(View.INVISIBLE);
				product2NameText.setVisibility(View.INVISIBLE);
			} else {
				ProductVO product = detail.getProductList().get(1);
				product2Image.setVisibility(View.VISIBLE);
				product2NameText.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(product.getSmallImg(), product2Image,
						ImageOptions.defaultItemOptions());
				product2NameText.setText(product.getName());
			}

			if (CommonUtils.isListEmpty(detail.getProductList())
					|| detail.getProductList().size() < 3) {
				product3Image.setVisibility(View.INVISIBLE);
				product3NameText.setVisibility(View.INVISIBLE);
			} else {
				ProductVO product = detail.getProductList().get(2);
				product3Image.setVisibility(View.VISIBLE);
				product3NameText.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(product.getSmallImg(), product3Image,
						ImageOptions.defaultItemOptions());
				product3NameText.setText(product.getName());
			}

			// Uses the total product count rather than the list size, so "look more" appears only
			// when more than three products exist.
			if (detail.getProductCount() > 3) {
				productLookMoreText.setVisibility(View.VISIBLE);
			} else {
				productLookMoreText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 自动轮播广告
	 */
	private void startAutoSlide() {
		// Restarts at page 0 only when two or more images exist; setupSlideImages and onRestart
		// both call it.
		if (detail != null && !CommonUtils.isListEmpty(detail.getSlideImageList())
				&& detail.getSlideImageList().size() > 1) {
			autoSlideIndex = 0;
			slideHandler.sendEmptyMessageDelayed(MSG_SLIDE_IMAGE,
					SLIDE_IMAGE_INTERVAL);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending slide messages so the handler doesn't touch views after the activity is
		// gone.
		slideHandler.removeMessages(MSG_SLIDE_IMAGE);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Resumes the banner loop that onPause stopped.
		startAutoSlide();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Resets every dot and then highlights the selected one. It also records the position so a
		// single tap opens the ad on screen.
		for (int i = 0; i < detail.getSlideImageList().size(); i++) {
			imageIndicatorLayout.getChildAt(i).setBackgroundResource(
					R.drawable.dian_bg);
		}
		imageIndicatorLayout.getChildAt(position).setBackgroundResource(
				R.drawable.dian);
		currentSlidePosition = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * 打开产品列表
	 */
	private void openProductList() {
		Intent openIntent = new Intent(this, ProductListActivity.class);
		// The product list gets the company id under the key "pigId".
		openIntent.putExtra("pigId", detail.getId());
		startActivity(openIntent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_zi_xun:// 在线咨询
			// This is the only click case besides sharing that checks for a missing detail.
			if (detail != null) {
				Intent i = new Intent(this, MallVipZiXunActivity.class);
				i.putExtra("factoryId", detail.getId());
				startActivity(i);
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
			break;
		case R.id.iv_back:// 返回
		case R.id.btn_vip_back:
			this.finish();
			break;
		case R.id.btn_right:// 分享
		case R.id.btn_vip_share: {
			// Sharing needs a loaded detail with a share URL; otherwise the tap is ignored.
			if (detail == null || CommonUtils.isNullOrEmpty(detail.getShareUrl())) {
				return;
			}
			// Reuses the book fields for sharing: title holds the company name, author the
			// summary, publisher the share URL and isbn the logo path.
			FavoriteBookVO book = new FavoriteBookVO();
			book.setTitle(detail.getFactoryName());
			book.setAuthor(detail.getSummary());
			book.setPublisher(detail.getShareUrl());
			book.setIsbn(detail.getLogoPath());

			CommonUtils.shareContent(false, null, this, book,
					new PlatformActionListener() {

						@Override
						public void onError(Platform platform, int action,
								Throwable throwable) {
							showShortToastSafely("分享失败！");
						}

						@Override
						public void onComplete(Platform platform, int action,
								HashMap<String, Object> result) {
							// No success toast is shown for the email platform.
							if (!platform.getName().equals(Email.NAME)) {
								showShortToastSafely("分享成功！");
							}
						}

						@Override
						public void onCancel(Platform platform, int action) {
						}
					});
			break;
		}
		case R.id.layout_contact: {// 联系企业
			// Companies with children open a list of child companies; others open the contact page
			// with a zoom transition.
			if (detail.isHasChild()) {
				Intent openIntent = new Intent(this,
						ChildBoarFactoryListActivity.class);
				openIntent.putExtra("factoryId", detail.getId());
				startActivity(openIntent);
			} else {
				Intent openIntent = new Intent(this, ContactDetailActivity.class);
				openIntent.putExtra("factoryId", detail.getId());
				startActivity(openIntent);
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
		}
			break;
		// Like the contact, web and HTML-section cases, this reads detail without a null check, so
		// it relies on the detail being loaded.
		case R.id.iv_product1:// 查看产品1
			if (CommonUtils.isListEmpty(detail.getProductList())
					|| detail.getProductList().size() < 1) {
				// 加载失败不打开
			} else {
				openProductDetail(detail.getProductList().get(0).getId(), detail
						.getProductList().get(0).getName());
			}
			break;
		case R.id.iv_product2:// 查看产品2
			if (CommonUtils.isListEmpty(detail.getProductList())
					|| detail.getProductList().size() < 2) {
				// 加载失败不打开
			} else {
				openProductDetail(detail.getProductList().get(1).getId(), detail
						.getProductList().get(1).getName());
			}
			break;
		case R.id.iv_product3:// 查看产品3
			if (CommonUtils.isListEmpty(detail.getProductList())
					|| detail.getProductList().size() < 3) {
				// 加载失败不打开
			} else {
				openProductDetail(detail.getProductList().get(2).getId(), detail
						.getProductList().get(2).getName());
			}
			break;
		case R.id.layout_wei:// 访问企业微官网
			// Opens the company micro-site only when the site URL is non-empty.
			if (!CommonUtils.isNullOrEmpty(detail.getWeiWebSite())) {
				Intent openWeiIntent = new Intent(this, ShowUrlActivity.class);
				openWeiIntent.putExtra("title", "企业官网");
				openWeiIntent.putExtra("url", detail.getWeiWebSite());
				startActivity(openWeiIntent);
			}
			break;
		case R.id.layout_verification:// 查看企业认证信息
			showHtmlSection(2);
			break;
		case R.id.layout_honour:// 查看荣誉证书
			showHtmlSection(3);
			break;
		case R.id.layout_show_factory:// 查看猪场展示
			showHtmlSection(4);
			break;
		case R.id.tv_summary_look_more:// 显示企业简介
			showHtmlSection(1);
			break;
		case R.id.tv_product_look_more:// 显示产品列表
			openProductList();
			break;
		case R.id.tv_network_error:// 重新加载
			// Retry: it shows loading, hides the error text and fetches again.
			showLoading4();
			loadDetail();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the page to the statistics service; onPause makes the matching call.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		// Stops the banner while the page isn't visible.
		slideHandler.removeMessages(MSG_SLIDE_IMAGE);
	}

	@Override
	public void onScrolled(int scrollY) {

	}

}
