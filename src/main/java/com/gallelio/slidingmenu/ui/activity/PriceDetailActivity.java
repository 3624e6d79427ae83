/*
 * Shows one city's pig prices for one of three categories (NEI, WAI, TU) and caches each
 * category's list, so switching tabs back reuses data instead of fetching again. onCreate reads
 * the category, city id and city name from the intent and builds the views. refreshBreedView then
 * either binds a cached list or starts a background fetch through PriceService; the fetch result
 * passes through fetchedPrices into showPrices, which stores it in that category's cache.
 * Long-pressing a row offers feedback, copy, share and two voting actions. Sharing fetches a base
 * URL in the background, adds city and day parameters, and hands it to CommonUtils.shareContent.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.BonConstants.BreedType;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.PriceService;
import com.gallelio.slidingmenu.ui.adapter.PriceDetailAdapter;
import com.gallelio.slidingmenu.ui.adapter.PriceDetailAdapter.PriceReportListener;
import com.gallelio.slidingmenu.ui.component.ConfirmDialog.ConfirmListener;
import com.gallelio.slidingmenu.ui.vo.FavoriteBookVO;
import com.gallelio.slidingmenu.ui.vo.PlaceholderVO;
import com.gallelio.slidingmenu.ui.vo.ProductVO2;
import com.velrilin.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 生猪价格详情
 *
 */
public class PriceDetailActivity extends BaseActivity implements OnClickListener {
	/**
	 * Category tabs: refreshBreedView resets all three to white with black text, then highlights
	 * only the one matching breedType.
	 */
	private TextView neiBtn;
	private TextView waiBtn;
	private TextView tuBtn;
	private ListView priceListView;
	/**
	 * Overlay menu opened by the more button and hidden by tapping it, choosing share or touching
	 * the activity.
	 */
	private View menuLayout;
	private ImageView backButton;
	private LinearLayout backMainLayout;
	private LinearLayout sharedLayout;
	private TextView titleText;
	private ImageView moreButton;
	private Button priceTrendButton;
	/**
	 * Set once in onCreate; its first four characters start the text built for copying.
	 */
	private String priceDate;

	/**
	 * Selected category. The fetch task compares it with the category it was started for, and
	 * showPrices uses it to pick the cache that receives new data.
	 */
	private BreedType breedType;
	/**
	 * List currently bound to the list view. The long-click handler indexes it by row position, so
	 * it must match the adapter's data.
	 */
	private List<ProductVO2> currentPrices;
	/**
	 * Per-category caches, null until a fetch for that category returns; an empty list counts as
	 * not cached and causes a fresh fetch.
	 */
	private List<ProductVO2> neiPrices;
	private List<ProductVO2> waiPrices;
	private List<ProductVO2> tuPrices;
    /**
     * Hand-off from the fetch task to showPrices; assigned on the UI thread just before showPrices
     * runs.
     */
    private List<ProductVO2> fetchedPrices;
	private PriceService priceService;
	private PriceDetailAdapter adapter;
	private int cityId;// 城市id
	private String cityName;// 城市名称
	private LinearLayout loadingLayout;
	private AnimationDrawable loadingAnimation;
	private TextView networkErrorText;
	/** 分享链接URL */
	private String shareUrl;
	/**
	 * Rebuilt whenever an action is picked in the row dialog, and read only by the copy action.
	 */
	private String shareText;
	
	/**
	 * 显示分享方式对话框
	 */
	private void shareToPlatform(boolean useTitle, String title, String url) {

		// Wraps the share content in a FavoriteBookVO: the city title, a fixed slogan, and the
		// link as the cover URL. Only an error gives feedback; cancel and completion do nothing.
		FavoriteBookVO tmpBook = new FavoriteBookVO();
		tmpBook.setTitle(cityName + "今日生猪价格");
		tmpBook.setAuthor("我为人人，人人为我。更多报价尽在“示例”手机客户端！");
		tmpBook.setCoverUrl(url);
		tmpBook.setFavorite(true);
		CommonUtils.shareContent(useTitle, title, this, tmpBook, new PlatformActionListener() {

            @Override
            public void onCancel(Platform platform, int i) {
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                showShortToastSafely("分享失败！");
            }
        });
	}

	/**
	 * Shows the menu only when asked while it is not yet on screen. Every other case hides it, so
	 * pressing the more button while the menu is open closes it.
	 */
	private void setMenuVisible(boolean visible) {
		if (visible && menuLayout != null && !menuLayout.isShown()) {
			menuLayout.setVisibility(View.VISIBLE);
		} else {
			menuLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Highlights the selected tab, then binds that category's cache and returns if it has rows.
	 * Otherwise it shows the loading view, stops with the error text if there is no network, or
	 * starts a fetch.
	 */
	private void refreshBreedView() {
		networkErrorText.setVisibility(View.GONE);
		waiBtn.setBackgroundColor(getResources().getColor(R.color.color_white));
		waiBtn.setTextColor(getResources().getColor(R.color.color_black));
		tuBtn.setBackgroundColor(getResources().getColor(R.color.color_white));
		tuBtn.setTextColor(getResources().getColor(R.color.color_black));
		neiBtn.setTextColor(getResources().getColor(R.color.color_black));
		neiBtn.setBackgroundColor(getResources().getColor(R.color.color_white));
		if (breedType == BreedType.NEI) {
			neiBtn.setBackgroundColor(getResources().getColor(R.color.price_detail));
			neiBtn.setTextColor(getResources().getColor(R.color.color_white));
			if (neiPrices != null && neiPrices.size() > 0) {
				dismissLoadingDialog();
				currentPrices = neiPrices;
				// A fresh adapter is built each time. Its report listener opens UserPriceActivity
				// with the city id and name and ignores the row position and text.
				adapter = new PriceDetailAdapter(PriceDetailActivity.this);
				adapter.setPrices(neiPrices);
				priceListView.setAdapter(adapter);

				adapter.setReportListener(new PriceReportListener() {

					@Override
					public void onReport(int position, String priceText) {
						Intent intent = new Intent(PriceDetailActivity.this, UserPriceActivity.class);
						intent.putExtra("cityId", cityId);
						intent.putExtra("cityName", cityName);
						startActivity(intent);
					}
				});
				return;
			}
		} else if (breedType == BreedType.WAI) {
			waiBtn.setBackgroundColor(getResources().getColor(R.color.price_detail));
			waiBtn.setTextColor(getResources().getColor(R.color.color_white));
			if (waiPrices != null && waiPrices.size() > 0) {
				dismissLoadingDialog();
				currentPrices = waiPrices;
				adapter = new PriceDetailAdapter(PriceDetailActivity.this);
				adapter.setPrices(waiPrices);
				priceListView.setAdapter(adapter);

				adapter.setReportListener(new PriceReportListener() {

					@Override
					public void onReport(int position, String priceText) {
						Intent intent = new Intent(PriceDetailActivity.this, UserPriceActivity.class);
						intent.putExtra("cityId", cityId);
						intent.putExtra("cityName", cityName);
						startActivity(intent);
					}
				});
				return;
			}
		} else {
			// Any value other than NEI or WAI, including null when the intent had no "pigType"
			// extra, becomes TU here. This way the switch in showPrices and getName in the row
			// dialog always see a real category.
			breedType = BreedType.TU;
			tuBtn.setBackgroundColor(getResources().getColor(R.color.price_detail));
			tuBtn.setTextColor(getResources().getColor(R.color.color_white));
			if (tuPrices != null && tuPrices.size() > 0) {
				dismissLoadingDialog();
				currentPrices = tuPrices;
				adapter = new PriceDetailAdapter(PriceDetailActivity.this);
				adapter.setPrices(tuPrices);
				priceListView.setAdapter(adapter);

				adapter.setReportListener(new PriceReportListener() {

					@Override
					public void onReport(int position, String priceText) {
						Intent intent = new Intent(PriceDetailActivity.this, UserPriceActivity.class);
						intent.putExtra("cityId", cityId);
						intent.putExtra("cityName", cityName);
						startActivity(intent);
					}
				});
				return;
			}
		}
		// Reached only when the selected category's cache is null or empty.
		showLoading();
		if ((!CommonUtils.isNetworkConnected(PriceDetailActivity.this)) && networkErrorText != null) {
			dismissLoadingDialog();
			networkErrorText.setVisibility(View.VISIBLE);
			showShortToast(getString(R.string.netconnecterror));
			return;
		}
		
		new AsyncTask<PlaceholderVO, Integer, Boolean>() {
			// Captures the category at launch. For example: a NEI fetch starts, the user taps WAI,
			// and the NEI result arrives. Since NEI differs from WAI, showResult drops that result
			// without caching or showing it, and the WAI request handles the loading view.
			private final BreedType requestType = breedType;
			private List<ProductVO2> prices;
			
			@Override
			protected Boolean doInBackground(PlaceholderVO... params) {
				boolean isSuccess = true;
				try {
					// The result goes to a task field, not the return value. It is copied to
					// fetchedPrices on the UI thread before showPrices reads it.
					prices = priceService.getPriceList(System.currentTimeMillis(), cityId, true, 5000, requestType.getValue());
				} catch (Exception e) {
					// Kept so showResult can show the exception text; a failure without a message
					// falls back to the generic network error string.
					errorMessage = e.getMessage();
					isSuccess = false;
				}
                return isSuccess;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				showResult(result);
			}
			
			private void showResult(boolean result) {
                if (requestType != breedType) {
                    return;
                }
                dismissLoadingDialog();
                if (result){
                    fetchedPrices = prices;
                    showPrices();
                } else if (!CommonUtils.isNullOrEmpty(errorMessage)) {
                    networkErrorText.setVisibility(View.VISIBLE);
                    showShortToast(errorMessage);
                    // Cleared after display so a later failure without a message does not show
                    // this text again.
                    errorMessage = null;
                } else {
                    networkErrorText.setVisibility(View.VISIBLE);
                    showShortToast(getString(R.string.netconnecterror));
                }
			}
		}.execute();
	}

	private void initViews() {
		// Starts empty so the footer check in the long-click handler works before any data is
		// bound.
		currentPrices = new ArrayList<ProductVO2>();
		loadingLayout = (LinearLayout) findViewById(R.id.layout_price_loading);
		loadingAnimation = (AnimationDrawable) ((ImageView) loadingLayout
				.findViewById(R.id.iv_price_loading)).getBackground();
		networkErrorText = (TextView) findViewById(R.id.tv_network_error);
		networkErrorText.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		moreButton = (ImageView) findViewById(R.id.iv_right);
		moreButton.setVisibility(View.VISIBLE);
		moreButton.setBackgroundResource(R.drawable.btn_more);
		moreButton.setOnClickListener(this);
		menuLayout = findViewById(R.id.menuLayout);
		menuLayout.setOnClickListener(this);
		backMainLayout = (LinearLayout) findViewById(R.id.btn_back_main);
		backMainLayout.setOnClickListener(this);
		sharedLayout = (LinearLayout) findViewById(R.id.btn_shared);
		sharedLayout.setOnClickListener(this);
		priceTrendButton = (Button) findViewById(R.id.tv_price_trend);
		priceTrendButton.setOnClickListener(this);
		neiBtn = (TextView) findViewById(R.id.btn_pDetail_nei);
		neiBtn.setOnClickListener(this);
		waiBtn = (TextView) findViewById(R.id.btn_pDetail_wai);
		waiBtn.setOnClickListener(this);
		tuBtn = (TextView) findViewById(R.id.btn_pDetail_tu);
		tuBtn.setOnClickListener(this);
		priceListView = (ListView) findViewById(R.id.lv_price_detail_list);
		// Footer hint row. Data rows take positions 0 to size-1, so the footer's position equals
		// currentPrices.size().
		TextView textView = new TextView(this);
		textView.setTextColor(Color.BLACK);
		textView.setText("长按列表信息显示更多功能");
		textView.setHeight(CommonUtils.spToPx(this, 40.0F));
		textView.setTextSize(16);
		textView.setGravity(Gravity.CENTER);
		priceListView.addFooterView(textView); 
		priceListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
					long id) {
				// the footer hint sits at the position just past the list items
				if (position != currentPrices.size()) {
					
					// Data rows open the action dialog and return false, leaving the event
					// unconsumed; the footer returns true without a dialog.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							PriceDetailActivity.this, AlertDialog.THEME_HOLO_LIGHT);
					builder.setTitle("提示信息");
					String[] submitType = new String[] { "反馈","复制", "分享", "顶", "踩" };
					builder.setItems(submitType, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Read when an option is picked: getBrand is parsed as an integer id
							// and getColor is used as the user name. Integer.parseInt throws if
							// the brand is not numeric.
							final int priceId = Integer.parseInt(currentPrices.get(position).getBrand());
							final String userName = currentPrices.get(position).getColor();
							// Produces the first four characters of priceDate, a dash and the
							// origin, then on a new line the category name, the price and "元/斤".
							shareText = (priceDate.substring(0, 4)) + "-" + currentPrices.get(position).getOrigin()
									+ "\n" + breedType.getName()+ " " + currentPrices.get(position).getPrice() + "元/斤";
							switch (which) {
							case 0:
								startActivity(new Intent(PriceDetailActivity.this,FeedBackActivity.class));
								break;
							case 1:
								if (CommonUtils.copyToClipboard(PriceDetailActivity.this, shareText)) {
									showShortToast(getString(R.string.copy_success));
								}
								break;
							case 2:
								// Shares the same city page as the menu's share button; the chosen
								// row is not used.
								shareWebPage();
								break;
							case 3:
								// Type "1" is the up vote and "2" the down vote. isRepeatOperation
								// checks for an earlier vote by this user on this price, shows a
								// toast and stops before any confirmation.
								if(isRepeatOperation(userName,""+priceId,"1")){
									return;
								}
							   showConfirmDialog("确定要顶吗?",new ConfirmListener() {
										@Override
										public void onConfirm() {
											showLoading();
								            // Runs on the UI thread before the request and takes
								            // user name, id and type. The background call then
								            // passes price id, type and user name, in that order,
								            // to priceService.login.
								            priceService.deleteSearch(userName,""+priceId,"1");
								            new AsyncTask<String, Integer, Boolean>() {
								                @Override
								                protected Boolean doInBackground(String... params) {
								                    boolean isSuccess = true;
								                    try{
								                        isSuccess=priceService.login(params[0], params[1], params[2]);
								                    } catch (Exception e) {
								                        errorMessage = e.getMessage();
								                        isSuccess = false;
								                    }
								                    return isSuccess;
								                }

								                protected void onPostExecute(Boolean result) {
								                    // Hides the loading view shown in onConfirm and
								                    // shows a toast for success or failure.
								                    showOperationResult(result);
								                };

								            }.execute(priceId+"","1",userName);
									}
									}, null);
								break;
							case 4:
								if(isRepeatOperation(userName,""+priceId,"2")){
									return;
								}
								showConfirmDialog("确定要踩吗?",new ConfirmListener() {
									@Override
									public void onConfirm() {
										showLoading();
										// Same sequence as the up vote, using type "2".
										priceService.deleteSearch(userName,""+priceId,"2");
							            new AsyncTask<String, Integer, Boolean>() {
							                @Override
							                protected Boolean doInBackground(String... params) {
							                    boolean isSuccess = true;
							                    try{
							                        isSuccess=priceService.login(params[0], params[1], params[2]);
							                    } catch (Exception e) {
							                        errorMessage = e.getMessage();
							                        isSuccess = false;
							                    }
							                    return isSuccess;
							                }

							                protected void onPostExecute(Boolean result) {
							                    showOperationResult(result);
							                };

							            }.execute(priceId+"","2",userName);
									}
									
									}, null);
									break;
								default:
									break;
								}
						}
						
					});
					builder.show();
					return false;
				}
				return true;
			}
		});
		titleText = (TextView) findViewById(R.id.tv_title);
		// Uses cityName, so onCreate must set it before calling initViews.
		titleText.setText(cityName + "-价格详情");
	}

	/**
	 * Gets a base URL from getPriceTimestamp in the background, then adds the city and today's
	 * start time. For example, with cityId 12 it shares base + "?cityId=12&time=" +
	 * CommonUtils.getTodayMillis().
	 */
	private void shareWebPage() {
		new AsyncTask<Void, Integer, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... voids) {
				boolean isSuccess = true;
				try{
					shareUrl = priceService.getPriceTimestamp();
				} catch (Exception e) {
					errorMessage = e.getMessage();
					isSuccess = false;
				}
                return isSuccess;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result){
					shareUrl = shareUrl + "?cityId=" + cityId + "&time=" + CommonUtils.getTodayMillis();
					shareToPlatform(false, null, shareUrl);
				} else if (!CommonUtils.isNullOrEmpty(errorMessage)) {
	                showShortToast(errorMessage);
	                // Cleared after display so a later failure without a message does not show
	                // this text again.
	                errorMessage = null;
	            } else {
	                showShortToast(getString(R.string.netconnecterror));
	            }
			}
		}.execute();
	}
	
	/**
	 * Calls updateSearch synchronously on the UI thread. A true result means the same user, price
	 * id and type were recorded before, so it shows a toast and reports a repeat.
	 */
	public boolean isRepeatOperation(String userName,String priceId,String type){
		boolean result = false;
		if(priceService.updateSearch(userName,""+priceId,""+type)){
			showShortToast("您不能对此用户重复操作!");
			result = true;
		}else{
			result = false;
		}
		return result;
	}
	
	public void showOperationResult(boolean state){
		dismissLoadingDialog();
		if(state){
			showShortToast("成功");
		}else{
			showShortToast("失败");
		}
	}

	/**
	 * Stores the fetched list in the cache for the current breedType and makes it currentPrices. A
	 * null result leaves that cache null, so the next selection of the tab fetches again; non-null
	 * lists are bound with a new adapter.
	 */
	public void showPrices() {
		dismissLoadingDialog();
		switch (breedType) {
		case NEI:
			neiPrices = fetchedPrices;
			break;
		case WAI:
			waiPrices = fetchedPrices;
			break;
		case TU:
			tuPrices = fetchedPrices;
			break;
		default:
			break;
		}
		currentPrices = fetchedPrices;
		if (fetchedPrices != null) {
			adapter = new PriceDetailAdapter(PriceDetailActivity.this);
			adapter.setPrices(fetchedPrices);
			priceListView.setAdapter(adapter);
			
			adapter.setReportListener(new PriceReportListener() {
				
				@Override
				public void onReport(int position, String priceText) {
					Intent intent = new Intent(PriceDetailActivity.this, UserPriceActivity.class);
					intent.putExtra("cityId", cityId);
					intent.putExtra("cityName", cityName);
					startActivity(intent);
				}
			});
		} else {
			showShortToast("数据为空");
		}
	}

	@Override
	public void showLoading() {
		// Null checks let this run before initViews has looked up the loading views.
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.VISIBLE);
		}
		if (loadingAnimation != null) {
			loadingAnimation.start();
		}
	}

	@Override
	public void dismissLoadingDialog() {
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
		}
		// Stops the frame animation only while it is running, so repeated dismissals are harmless.
		if (loadingAnimation != null && loadingAnimation.isRunning()) {
			loadingAnimation.stop();
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.tv_network_error://网络错误,重新加载
			// Retries whatever category is currently selected; refreshBreedView hides this text
			// first.
			refreshBreedView();
			break;
		case R.id.iv_right:
			setMenuVisible(true);
			break;
		case R.id.menuLayout:
			setMenuVisible(false);
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_back_main:
			goToTabActivity();
			break;
		case R.id.btn_shared:
			setMenuVisible(false);
			shareWebPage();
			break;
		case R.id.tv_price_trend:
			intent = new Intent(this, PriceTrendActivity.class);
			// The BreedType enum itself goes under the key "breedId", together with the city id
			// and name.
			intent.putExtra("breedId", breedType);
			intent.putExtra("cityId", cityId);
			intent.putExtra("cityName", cityName);
			startActivity(intent);
			break;
		case R.id.btn_pDetail_nei:
			breedType = BreedType.NEI;
			refreshBreedView();
			break;
		case R.id.btn_pDetail_wai:
			breedType = BreedType.WAI;
			refreshBreedView();
			break;
		case R.id.btn_pDetail_tu:
			breedType = BreedType.TU;
			refreshBreedView();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.price_detail);

		// Intent extras are "pigType" (a serializable BreedType), "cityId" (defaults to 0) and
		// "cityName".
		breedType = (BreedType) getIntent().getSerializableExtra("pigType");
		cityId = getIntent().getIntExtra("cityId", 0);
		cityName = getIntent().getStringExtra("cityName");
		priceDate = CommonUtils.getCurrentDate();
		// Created before initViews and refreshBreedView because both the fetch and the row actions
		// use it.
		priceService = new PriceService(PriceDetailActivity.this);

		initViews();
		// Must follow initViews, since refreshBreedView touches the tabs, the list and the loading
		// views.
		refreshBreedView();
	}

	@Override
	protected void onPause() {
		super.onPause();
        // Baidu Mobile Statistics page tracking, paired with StatService.onResume.
        StatService.onPause(this);
	}

	@Override
	protected void onResume() {
        super.onResume();
        StatService.onResume(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity hides the overlay menu before normal handling.
		setMenuVisible(false);
		return super.onTouchEvent(event);
	}
}
