/*
 * Shows one factory's detail screen. It reads factoryId from the intent, fetches the detail object
 * on a background task and binds it to the views. The bound views are a full-screen ad image, a
 * slide pager that advances itself through slideHandler, the name, summary and logo, two badges
 * and up to three product tiles. Every click goes through one onClick switch, which shares, opens
 * another screen, or fetches HTML on a background task and shows it in ShowHtmlTextActivity. The
 * detail field is filled only by loadFactoryData, and most click cases read it. The slide loop
 * message is dropped in onPause and onDestroy and sent again in onResume.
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
import com.gallelio.slidingmenu.service.MedicineService;
import com.gallelio.slidingmenu.ui.adapter.SlideImageAdapter;
import com.gallelio.slidingmenu.ui.component.ChildViewPager;
import com.gallelio.slidingmenu.ui.component.DetailScrollView;
import com.gallelio.slidingmenu.ui.vo.FavoriteBookVO;
import com.gallelio.slidingmenu.ui.vo.MedicineVIPFactoryDetailVO;
import com.gallelio.slidingmenu.ui.vo.ProductVO;
import com.gallelio.slidingmenu.ui.vo.SlideImageVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class MedicineFactoryVIPDetailActivity extends BaseActivity
		implements ViewPager.OnPageChangeListener, View.OnClickListener,
		DetailScrollView.OnScrollListener {
	private DetailScrollView scrollView;
	private RelativeLayout vipLayout;

	private Button backButton;
	private Button shareButton;

	private ChildViewPager slideViewPager;
	private SlideImageAdapter slideAdapter;
	private LinearLayout imageIndicatorLayout;

	private View adLayout;

	private ImageView adImage;

	private TextView factoryName;
	private TextView factorySummary;
	private ImageView factoryLogo;

	private ImageView vipImage;
	private ImageView heshiImage;

	private View weiLayout;
	private View contactLayout;
	private View showFactoryLayout;
	private View verificationLayout;
	private View honourLayout;

	private TextView summaryLookMore;

	private TextView product1Name;
	private TextView product2Name;
	private TextView product3Name;
	private ImageView product1Image;
	private ImageView product2Image;
	private ImageView product3Image;
	private TextView productLookMore;

	private ImageView consultImage;

	private TextView networkErrorText;

	private MedicineService factoryService;

	/**
	 * Taken from the "factoryId" intent extra in onCreate, with 0 when the extra is missing, and
	 * used only to request the detail.
	 */
	private int factoryId;
	/**
	 * Set on the background thread by loadFactoryData and read by binding, paging and click code;
	 * it stays null until the first load succeeds.
	 */
	private MedicineVIPFactoryDetailVO detail;

	/**
	 * Read once in onCreate before initViews, which uses these values to size the consult button,
	 * the first screen and the ad image.
	 */
	private int screenWidth;
	private int screenHeight;
	private int statusBarHeight;

	/**
	 * Index of the page the user last landed on, kept by onPageSelected; the single-touch handler
	 * uses it to pick the SlideImageVO that was tapped.
	 */
	private int currentSlideIndex;
	/**
	 * Next page for the auto-advance loop, kept apart from currentSlideIndex, so a manual swipe
	 * does not move it.
	 */
	private int autoScrollIndex;

	@Override
	public void onPageSelected(int position) {
		// Every dot is reset to the unselected drawable first, so only the dot at position ends up
		// highlighted.
		for (int i = 0; i < detail.getSlideImageList().size(); i++) {
			imageIndicatorLayout.getChildAt(i).setBackgroundResource(
					R.drawable.dian_bg);
		}

		imageIndicatorLayout.getChildAt(position).setBackgroundResource(
				R.drawable.dian);

		currentSlideIndex = position;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	// message 352528133 advances the slide images automatically
	private Handler slideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 352528133:
				// With 3 slides the index runs 0, 1, 2, 0: the first tick shows page 0, already on
				// screen, then sets the index to 1, so the first visible move comes one tick
				// later.
				slideViewPager.setCurrentItem(autoScrollIndex, true);
				autoScrollIndex = (autoScrollIndex + 1) >= detail
						.getSlideImageList().size() ? 0 : autoScrollIndex + 1;
				// Each tick schedules the next one 2000 ms later, so one message keeps the loop
				// going until removeMessages is called.
				slideHandler.sendEmptyMessageDelayed(
						352528133, 2000);

				break;
			}
		}
	};

	/**
	 * Fetches a product's HTML description in the background and opens it in ShowHtmlTextActivity
	 * under the given title; on failure it toasts the exception message.
	 */
	private void openProductDetail(final int productId, final String title) {
		showLoading();
		new AsyncTask<Void, Void, Boolean>() {
			private String htmlText;

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					htmlText = factoryService.getProductDesc(productId);
				} catch (Exception ex) {
					// errorMessage is a field this class does not declare: it is written on the
					// worker thread and read in onPostExecute.
					errorMessage = ex.getMessage();
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Closes the dialog from showLoading; unlike hideLoading, it leaves
				// networkErrorText as it is.
				dismissLoadingDialog();

				if (result) {
					Intent detailIntent = new Intent(
							MedicineFactoryVIPDetailActivity.this,
							ShowHtmlTextActivity.class);
					detailIntent.putExtra("htmlText", htmlText);
					detailIntent.putExtra("title", title);
					startActivity(detailIntent);
				} else {
					showShortToast(errorMessage);
				}
			}
		}.execute();
	}

	// infoType: 1 summary, 2 verification, 3 honour, 4 factory showcase
	private void loadFactoryInfo(final int infoType) {
		showLoading20();
		new AsyncTask<Void, Void, Boolean>() {
			private String content;

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// Asks factoryService.getSearchHint for the content of the given infoType,
					// keyed by the loaded detail's id.
					content = factoryService.getSearchHint(detail.getId(),
							infoType);
				} catch (Exception ex) {
					errorMessage = ex.getMessage();
					return false;
				}

				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				hideLoading();

				if (result) {
					Intent intent = new Intent(
							MedicineFactoryVIPDetailActivity.this,
							ShowHtmlTextActivity.class);
					// The title stays empty for any infoType other than 1 to 4; onClick only
					// passes those four values.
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

	private void initViews() {
		networkErrorText = (TextView) findViewById(R.id.tv_network_error);
		networkErrorText.setOnClickListener(this);

		consultImage = (ImageView) findViewById(R.id.iv_zi_xun);
		// The consult button is a square of one eighth of the screen width, e.g. 135 px on a 1080
		// px wide screen.
		int consultSize = screenWidth / 8;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(consultSize, consultSize);
		consultImage.setLayoutParams(layoutParams);
		consultImage.setOnClickListener(this);

		scrollView = (DetailScrollView) findViewById(R.id.sv_content);
		scrollView.setOnScrollListener(this);
		vipLayout = (RelativeLayout) findViewById(R.id.layout_vip);

		backButton = (Button) findViewById(R.id.btn_vip_back);
		backButton.setOnClickListener(this);

		shareButton = (Button) findViewById(R.id.btn_vip_share);
		shareButton.setOnClickListener(this);

		RelativeLayout dummyLayout = (RelativeLayout) findViewById(R.id.layout_first_screen);
		// The first-screen block and the ad image both take the full screen minus the status bar,
		// so the ad fills the first view; tapping it scrolls down to the details.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, screenHeight
				- statusBarHeight);
		dummyLayout.setLayoutParams(params);

		adImage = (ImageView) findViewById(R.id.iv_vip_ad_image);
		adImage.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenHeight - statusBarHeight));
		adImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				scrollView.scrollToBottom();
			}
		});

		adLayout = findViewById(R.id.layout_vip_detail_ad);
		slideViewPager = (ChildViewPager) findViewById(R.id.vp_image_list);
		slideViewPager.setOnPageChangeListener(this);

		imageIndicatorLayout = (LinearLayout) findViewById(R.id.layout_medicinefactory_detail_imgItem);

		factoryName = (TextView) findViewById(R.id.tv_factory_name);
		factorySummary = (TextView) findViewById(R.id.tv_factory_summary);
		summaryLookMore = (TextView) findViewById(R.id.tv_summary_look_more);
		summaryLookMore.setOnClickListener(this);

		vipImage = (ImageView) findViewById(R.id.iv_vip);
		heshiImage = (ImageView) findViewById(R.id.iv_heshi);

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

		product1Image = (ImageView) findViewById(R.id.iv_product1);
		product2Image = (ImageView) findViewById(R.id.iv_product2);
		product3Image = (ImageView) findViewById(R.id.iv_product3);

		// Three tiles share the width left after 60 dp; if dpToPx gives 180 on a 1080 px screen,
		// each tile is 300 px wide and 300 * 190 / 300 = 190 px high.
		int imageWidth = (CommonUtils.getScreenWidth(this) - CommonUtils
				.dpToPx(this, 60)) / 3;
		int imageHeight = imageWidth * 190 / 300;
		// One LayoutParams object is given to all three images, so all three tiles get the same
		// size.
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);
		product1Image.setLayoutParams(imageParams);
		product2Image.setLayoutParams(imageParams);
		product3Image.setLayoutParams(imageParams);

		product1Image.setOnClickListener(this);
		product2Image.setOnClickListener(this);
		product3Image.setOnClickListener(this);

		product1Name = (TextView) findViewById(R.id.tv_product1);
		product2Name = (TextView) findViewById(R.id.tv_product2);
		product3Name = (TextView) findViewById(R.id.tv_product3);

		productLookMore = (TextView) findViewById(R.id.tv_product_look_more);
		productLookMore.setOnClickListener(this);

		// The content stays hidden until bindFactoryData shows it after a successful load.
		scrollView.setVisibility(View.GONE);
		// On every layout pass of the VIP layout, the scroll view's current scrollY is passed to
		// onScrolled.
		vipLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						onScrolled(scrollView.getScrollY());
					}
				});

		showLoading20();

		// The load starts only after every view is found, because its onPostExecute binds into
		// those fields.
		loadFactoryData();
	}

	/**
	 * Shows the loading dialog and hides the retry text, so a new load never shows both at once.
	 */
	private void showLoading20() {
		showLoading();
		networkErrorText.setVisibility(View.GONE);
	}

	/**
	 * Closes the dialog and hides the retry text; the failure branch of loadFactoryData shows the
	 * text again.
	 */
	private void hideLoading() {
		dismissLoadingDialog();
		networkErrorText.setVisibility(View.GONE);
	}

	private void loadFactoryData() {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// On success the field is replaced; on failure it keeps its earlier value,
					// null on the first attempt.
					detail = factoryService.getVipFactoryDetail(factoryId);
					return true;
				} catch (Exception ex) {
					errorMessage = ex.getMessage();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				hideLoading();

				if (result) {
					bindFactoryData();
				} else {
					// A non-empty server message is shown and then cleared so a later failure
					// starts fresh; otherwise the generic network error string is shown. In both
					// cases the retry text becomes visible, and tapping it calls loadFactoryData
					// again.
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

	private void setupSlideImages() {
		// With no slides the whole slide area is hidden and no indicators or loop are set up.
		if (CommonUtils.isListEmpty(detail.getSlideImageList())) {
			adLayout.setVisibility(View.GONE);
			return;
		}

		adLayout.setVisibility(View.VISIBLE);

		// The offscreen limit equals the slide count, so the pager keeps every page alive.
		slideViewPager.setOffscreenPageLimit(detail.getSlideImageList().size());

		slideAdapter = new SlideImageAdapter(this);
		slideAdapter.setImages(detail.getSlideImageList());

		slideViewPager
				.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
					@Override
					public void onSingleTouch() {
						SlideImageVO vo = detail.getSlideImageList().get(
								currentSlideIndex);
						// A tap does nothing when the slide has no adUrl. A URL containing one of
						// the five video extensions is opened with ACTION_VIEW as a video; any
						// other URL opens in ShowUrlActivity.
						if (!CommonUtils.isNullOrEmpty(vo.getAdUrl())) {
							String videoUrl = vo.getAdUrl();
							// The contains test is case-sensitive and matches anywhere in the URL,
							// while the format below is read from a lower-cased suffix; a URL with
							// ".mp4" followed by a query string passes here but gets the MIME type
							// "video/".
							if (videoUrl.indexOf(".3gp") != -1
									|| videoUrl.indexOf(".mp4") != -1
									|| videoUrl.indexOf(".flv") != -1
									|| videoUrl.indexOf(".wmv") != -1
									|| videoUrl.indexOf(".mov") != -1) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								String fileFormat = "";
								if (videoUrl.toLowerCase().endsWith(".mp4")) {
									fileFormat = "mp4";
								} else if (videoUrl.toLowerCase()
										.endsWith(".3gp")) {
									fileFormat = "3gp";
								} else if (videoUrl.toLowerCase()
										.endsWith(".mov")) {
									fileFormat = "mov";
								} else if (videoUrl.toLowerCase()
										.endsWith(".flv")) {
									fileFormat = "flv";
								} else if (videoUrl.toLowerCase()
										.endsWith(".wmv")) {
									fileFormat = "wmv";
								}

								intent.setDataAndType(Uri.parse(videoUrl),
										"video/" + fileFormat);
								// If no installed app can play the video, startActivity throws;
								// the error is only logged and the tap does nothing.
								try {
									startActivity(intent);
								} catch (Exception ex) {
									Log.e("=============",
											"can not find activity to play the resource !");
								}
							} else {
								Intent slideIntent = new Intent(
										MedicineFactoryVIPDetailActivity.this,
										ShowUrlActivity.class);
								slideIntent.putExtra("title", vo.getName());
								slideIntent.putExtra("url", vo.getAdUrl());
								startActivity(slideIntent);
							}
						}
					}
				});
		slideViewPager.setAdapter(slideAdapter);

		// Dots and auto-advance are added only for two or more slides; a single slide gets
		// neither.
		if (detail.getSlideImageList().size() > 1) {
			for (int i = 0; i < detail.getSlideImageList().size(); i++) {
				ImageView image = new ImageView(this);
				image.setBackgroundResource(R.drawable.dian_bg);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						CommonUtils.dpToPx(this, 5),
						CommonUtils.dpToPx(this, 5));
				// The right margin is a raw 10 px, while the dot size is converted from dp.
				layoutParams.rightMargin = 10;
				imageIndicatorLayout.addView(image, layoutParams);
			}

			imageIndicatorLayout.getChildAt(0).setBackgroundResource(
					R.drawable.dian);
			// Starts the loop that slideHandler keeps alive; onPause, onDestroy and onResume all
			// act on this same message.
			slideHandler.sendEmptyMessageDelayed(352528133,
					2000);
		}
	}

	private void bindFactoryData() {
		// Guard for a null detail: the method returns without touching any view.
		if (detail == null) {
			return;
		}

		// The delayed scroll is asked for before the slides are built and the view is shown.
		scrollView.scrollToBottomDelayed();
		setupSlideImages();

		scrollView.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(detail.getAdLogoPath(), adImage,
				ImageOptions.defaultItemOptions());
		factoryName.setText(detail.getFactoryName());
		factorySummary.setText(detail.getSummary());
		// The summary wrap runs 10 ms later through slideHandler; any exception it throws is
		// logged and the text keeps its plain setText value.
		slideHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					CommonUtils.wrapTextView(factorySummary, 44);
				} catch (Exception e) {
					Log.e("===========", e.getMessage());
				}
			}
		}, 10);
		int logoHeight = CommonUtils.dpToPx(this, 58);
		// The logo keeps a 200:170 ratio with integer division: a height of 174 px gives 174 * 200
		// / 170 = 204 px.
		int logoWidth = logoHeight * 200 / 170;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(logoWidth, logoHeight);
		params.leftMargin = CommonUtils.dpToPx(this, 1);
		params.topMargin = CommonUtils.dpToPx(this, 1);
		factoryLogo.setLayoutParams(params);
		ImageLoader.getInstance().displayImage(detail.getLogoPath(),
				factoryLogo, ImageOptions.defaultItemOptions());
		if (detail.isVIP()) {
			vipImage.setVisibility(View.VISIBLE);
		} else {
			vipImage.setVisibility(View.GONE);
		}

		if (detail.isVerification()) {
			heshiImage.setVisibility(View.VISIBLE);
		} else {
			heshiImage.setVisibility(View.GONE);
		}

		// Each of the three tiles is filled only if the list has at least that many entries. Empty
		// tiles become INVISIBLE, not GONE, so the row keeps its spacing.
		if (!CommonUtils.isListEmpty(detail.getProductList())
				&& detail.getProductList().size() >= 1) {
			ProductVO productVO = detail.getProductList().get(0);
			product1Image.setVisibility(View.VISIBLE);
			product1Name.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(productVO.getSmallImg(),
					product1Image, ImageOptions.defaultItemOptions());
			product1Name.setText(productVO.getName());
		} else {
			product1Image.setVisibility(View.INVISIBLE);
			product1Name.setVisibility(View.INVISIBLE);
		}

		if (!CommonUtils.isListEmpty(detail.getProductList())
				&& detail.getProductList().size() >= 2) {
			ProductVO productVO = detail.getProductList().get(1);
			product2Image.setVisibility(View.VISIBLE);
			product2Name.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(productVO.getSmallImg(),
					product2Image, ImageOptions.defaultItemOptions());
			product2Name.setText(productVO.getName());
		} else {
			product2Image.setVisibility(View.INVISIBLE);
			product2Name.setVisibility(View.INVISIBLE);
		}

		if (!CommonUtils.isListEmpty(detail.getProductList())
				&& detail.getProductList().size() >= 3) {
			ProductVO productVO = detail.getProductList().get(2);
			product3Image.setVisibility(View.VISIBLE);
			product3Name.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(productVO.getSmallImg(),
					product3Image, ImageOptions.defaultItemOptions());
			product3Name.setText(productVO.getName());
		} else {
			product3Image.setVisibility(View.INVISIBLE);
			product3Name.setVisibility(View.INVISIBLE);
		}

		// The "more" link depends on getProductCount, not on the list size, so it appears only
		// when that count is above 3.
		if (detail.getProductCount() > 3) {
			productLookMore.setVisibility(View.VISIBLE);
		} else {
			productLookMore.setVisibility(View.GONE);
		}
	}

	private void openProductList() {
		Intent intent = new Intent(this, ProductListActivity.class);
		// The factory id is sent under the "pigId" key, which is the key ProductListActivity gets
		// here.
		intent.putExtra("pigId", detail.getId());
		startActivity(intent);
	}

	@Override
	public void onScrolled(int height) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
		case R.id.btn_vip_back:
			finish();
			break;
		case R.id.btn_vip_share:
		case R.id.btn_right:
			// Sharing needs a loaded detail with a share URL. The name, summary, share URL and
			// logo path go into the FavoriteBookVO title, author, publisher and isbn fields, which
			// CommonUtils.shareContent takes.
			if (detail != null
					&& !CommonUtils.isNullOrEmpty(detail.getShareUrl())) {
				FavoriteBookVO favoriteBook = new FavoriteBookVO();
				favoriteBook.setTitle(detail.getFactoryName());
				favoriteBook.setAuthor(detail.getSummary());
				favoriteBook.setPublisher(detail.getShareUrl());
				favoriteBook.setIsbn(detail.getLogoPath());
				CommonUtils.shareContent(false, null, this, favoriteBook,
						new PlatformActionListener() {
							@Override
							public void onError(Platform arg0, int arg1,
									Throwable arg2) {
								showShortToastSafely("分享失败！");
							}

							@Override
							public void onComplete(Platform arg0, int arg1,
									HashMap<String, Object> arg2) {
								// 如果点击的不是邮件则提示分享成功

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
		case R.id.layout_wei: {
			// Unlike the share and consult cases, this case and the ones below read detail without
			// a null check.
			if (!CommonUtils.isNullOrEmpty(detail.getWeiWebSite())) {
				Intent intent = new Intent(this, ShowUrlActivity.class);
				intent.putExtra("title", "企业官网");
				intent.putExtra("url", detail.getWeiWebSite());
				startActivity(intent);
			}
		}
			break;
		case R.id.layout_contact: {
			// A factory with child entries opens their list; otherwise its contact screen opens
			// with the zoom animation.
			if (detail.isHasChild()) {
				Intent intent = new Intent(this,
						ChildMedicineFactoryListActivity.class);
				intent.putExtra("factoryId", detail.getId());
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, ContactDetailActivity.class);
				intent.putExtra("factoryId", detail.getId());
				startActivity(intent);
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
		}
			break;
		// These four cases map to infoType 2, 3, 4 and 1 in loadFactoryInfo; each one makes a new
		// request on every tap.
		case R.id.layout_verification: {
			loadFactoryInfo(2);
		}
			break;
		case R.id.layout_honour: {
			loadFactoryInfo(3);
		}
			break;
		case R.id.layout_show_factory: {
			loadFactoryInfo(4);
		}
			break;
		case R.id.tv_summary_look_more: {
			loadFactoryInfo(1);
		}
			break;
		case R.id.tv_product_look_more: {
			openProductList();
		}
			break;
		case R.id.iv_product1: {
			// The product taps use the same size checks as bindFactoryData, so only a tile that
			// was filled opens a detail.
			if (!CommonUtils.isListEmpty(detail.getProductList())
					&& detail.getProductList().size() >= 1) {
				openProductDetail(detail.getProductList().get(0).getId(), detail
						.getProductList().get(0).getName());
			}
		}
			break;
		case R.id.iv_product2: {
			if (!CommonUtils.isListEmpty(detail.getProductList())
					&& detail.getProductList().size() >= 2) {
				openProductDetail(detail.getProductList().get(1).getId(), detail
						.getProductList().get(1).getName());
			}
		}
			break;
		case R.id.iv_product3: {
			if (!CommonUtils.isListEmpty(detail.getProductList())
					&& detail.getProductList().size() >= 3) {
				openProductDetail(detail.getProductList().get(2).getId(), detail
						.getProductList().get(2).getName());
			}
		}
			break;
		case R.id.iv_zi_xun: {
			if (detail != null) {
				Intent intent = new Intent(this, MallVipZiXunActivity.class);
				intent.putExtra("factoryId", detail.getId());
				startActivity(intent);
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
		}
			break;
		// Retries the load after a failure: the dialog is shown again and the retry text is hidden
		// until the result comes back.
		case R.id.tv_network_error:
			showLoading20();
			loadFactoryData();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medicine_mall_detail_vip);

		// The service and the screen metrics must be set before initViews, which uses them for
		// sizes and for the first request.
		factoryService = new MedicineService(this);
		screenWidth = CommonUtils.getScreenWidth(this);
		screenHeight = CommonUtils.getScreenHeight(this);
		statusBarHeight = CommonUtils.getStatusBarHeight(this);

		factoryId = getIntent().getIntExtra("factoryId", 0);

		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending slide message ends the loop, since each tick schedules the next
		// one.
		slideHandler.removeMessages(352528133);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		// The auto-advance stops while the screen is paused; onResume sends the message again.
		slideHandler.removeMessages(352528133);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Restarts the slide loop stopped in onPause once the slides are set up.
		if (slideAdapter != null && detail.getSlideImageList().size() > 1) {
			// Pending messages are removed before the new send, so the loop never runs twice when
			// onResume is called without a pause before it.
			slideHandler.removeMessages(352528133);
			slideHandler.sendEmptyMessageDelayed(352528133, 2000);
		}
	}
}
