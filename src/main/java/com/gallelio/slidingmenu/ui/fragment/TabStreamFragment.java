/*
 * Runs a feed screen: a scrollable list of feeds with a header holding shortcut entries, an area
 * price card and a label-count prompt. On resume, if no feeds are held, it shows the loading
 * layout and starts four loads: cached feeds, area and price info, and the label count. Cached
 * feeds show at once. An empty cache falls through to loading the first remote page.
 * Pull-to-refresh resets pageCursor to 0 so LoadPageTask replaces items, and load-more sets it to
 * the last feed's timestamp so the next page is appended. Background tasks and UI callbacks share
 * the items, adapter, pageCursor and inherited errorMessage fields.
 */
package com.gallelio.slidingmenu.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.AccountChecker;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.BonConstants.FriendSourceType;
import com.gallelio.slidingmenu.common.BonConstants.ResType;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.entity.Master;
import com.gallelio.slidingmenu.service.MessageService;
import com.gallelio.slidingmenu.service.PriceService;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.activity.ChooseMallActivity;
import com.gallelio.slidingmenu.ui.activity.ExhibitionActivity;
import com.gallelio.slidingmenu.ui.activity.LongTextDetailActivity;
import com.gallelio.slidingmenu.ui.activity.NewHallDetailActivity;
import com.gallelio.slidingmenu.ui.activity.NewsActivity;
import com.gallelio.slidingmenu.ui.activity.NewsDetailActivity;
import com.gallelio.slidingmenu.ui.activity.PriceMainActivity;
import com.gallelio.slidingmenu.ui.activity.ProfileFriendActivity;
import com.gallelio.slidingmenu.ui.activity.QuestionActivity;
import com.gallelio.slidingmenu.ui.activity.QuestionDetailActivity;
import com.gallelio.slidingmenu.ui.activity.SettingPreferenceActivity;
import com.gallelio.slidingmenu.ui.activity.TabActivity;
import com.gallelio.slidingmenu.ui.adapter.StreamAdapter;
import com.gallelio.slidingmenu.ui.component.ConfirmDialog;
import com.gallelio.slidingmenu.ui.component.DragListView;
import com.gallelio.slidingmenu.ui.component.DragListView.ListViewPullType;
import com.gallelio.slidingmenu.ui.component.DragListView.LoadMoreState;
import com.gallelio.slidingmenu.ui.component.FavorManager;
import com.gallelio.slidingmenu.ui.vo.AddressVO;
import com.gallelio.slidingmenu.ui.vo.AreaVO;
import com.gallelio.slidingmenu.ui.vo.FeedVO;
import com.gallelio.slidingmenu.ui.vo.LocationFixVO;
import com.gallelio.slidingmenu.ui.vo.NewsVO;
import com.gallelio.slidingmenu.ui.vo.SendQuestionVO;
import com.gallelio.slidingmenu.ui.vo.UserLabelVO;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Stream of hall feed list fragment.
 *
 */
public class TabStreamFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AMapLocationListener, DragListView.OnRefreshListener {

	/**
	 * Its bounds are set in onCreate, because setCompoundDrawables draws a drawable with the
	 * bounds it already has.
	 */
	private Drawable sendIcon;
	/**
	 * Non-null only between startLocating and stopLocating, so stopLocating can be called any
	 * number of times.
	 */
	private AMapLocationClient locationClient;
	private Button refreshButton;
	private UserService userService;
	private TextView priceWaiText;
	private TextView priceNeiText;
	private TextView priceTuText;
	private TextView titleText;
	private TextView preferenceText;
	private TextView preferenceHeaderText;
	private TextView areaText;
	private TextView descriptionText;
	private DragListView listView;
	private View settingPreView;
	private View loadingLayout;
	private View errorLayout;
	private AnimationDrawable loadingAnim;
	/**
	 * Stays null until showList first shows a non-empty list and installs the row action listener;
	 * set back to null whenever the list is empty.
	 */
	private StreamAdapter adapter = null;
	/**
	 * Read and written both by background tasks and on the UI thread; null after reloadData until
	 * LoadCacheTask assigns the cached feeds.
	 */
	private List<FeedVO> items;
	/**
	 * Kept in a field so the copy dialog's click listener can read the text of the long-pressed
	 * feed after onItemLongClick returns.
	 */
	private String copyText;
	/**
	 * True after showHomeTab and false after showCircleTab. Each of those methods acts only when
	 * the flag is in the other state, so repeated scroll callbacks do not keep resetting the
	 * titles.
	 */
	private boolean isCircleTab;
	/**
	 * 0 means the first page; any other value is the timestamp of the last loaded feed, set by
	 * onLoadMore. LoadPageTask uses it to choose between replacing items and appending to them.
	 */
	private long pageCursor = 0;
	private FavorManager forwardHelper;
	/**
	 * Filled by loadPriceInfo's background step; showPriceInfo writes its latitude, longitude and
	 * altitude into the three price texts.
	 */
	private LocationFixVO priceInfo;
	/**
	 * Comes from areaService.getCurrentUser, or after a location fix from findSearchByName with
	 * the fix's city.
	 */
	private AreaVO area;
	private PriceService areaService;
	private MessageService streamService;
	

	/*
	 * Load preference label count.
	 */
	private void loadPreferenceCount() {
		// Both texts are reset before the async read so a stale count never shows; if the read
		// fails they keep this default.
		preferenceText.setText(NORE_PERFERENCE);
		preferenceHeaderText.setText(NORE_PERFERENCE);
		new AsyncTask<Void, Void, Boolean>() {

			private List<UserLabelVO> labels;
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// Runs off the UI thread; the task's labels field carries the result to
					// onPostExecute.
					labels = userService.getLocalUserLabels();
				} catch (Exception e) {
					errorMessage = e.getMessage();
					return false;
				}
				return true;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					if (!CommonUtils.isListEmpty(labels)) {
						// For example, 3 stored labels put the count 3 into both the bar text and
						// the header text.
						String watchedLabel = "您已经关注" + labels.size() + "个圈子";
						preferenceText.setText(watchedLabel);
						preferenceHeaderText.setText(watchedLabel);
					} else {
						preferenceText.setText(NORE_PERFERENCE);
						preferenceHeaderText.setText(NORE_PERFERENCE);
					}
				}
			}
		}.execute();
	}
	/**
	 * Default text for both preference views, shown before the count arrives and whenever no
	 * labels are stored.
	 */
	private final static String NORE_PERFERENCE = "尚未选择感兴趣的圈子";
	
	/*
	 * Load area information.
	 */
	private void loadArea() {
		area = areaService.getCurrentUser();
		// Called even when area is null; area.getId() then throws inside the task's try block, the
		// task returns false and the card keeps its texts until a location fix calls loadPriceInfo
		// again.
		loadPriceInfo();
		// With no stored area, a one-shot location fix is requested; onLocationChanged sets area
		// and reloads the price info.
		if (area == null) {
			startLocating();
		} 
	}
	
	/*
	 * Load area price information.
	 */
	private void loadPriceInfo() {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// The remote summary comes first and the cache is used only when it returns
					// null; if both are null, setProvider throws and the task returns false.
					priceInfo = areaService.getPriceSummary(area.getId());
					if (priceInfo == null) {
						priceInfo = areaService.getPriceFromCache();
					}
					// The provider is copied from area so that showPriceInfo can show it in
					// areaText.
					priceInfo.setProvider(area.getProvider());
				} catch (Exception e) {
					errorMessage = e.getMessage();
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					// Only a successful load updates the card; a failure leaves the old texts and
					// errorMessage holds the reason.
					showPriceInfo();
				}
			}
		}.execute();
	}
	
	/*
	 * Stop location service if exist.
	 */
	private void stopLocating() {
		if (locationClient != null) {
			// The client is stopped, then destroyed, then dropped, so a later startLocating builds
			// a fresh client. This runs after the first good fix and in onDestroy.
			locationClient.stopLocation();
			locationClient.onDestroy();
			locationClient = null;
		}
	}
	
	/*
	 * Show price information.
	 */
	private void showPriceInfo() {
		if (priceInfo != null) {
			areaText.setText(priceInfo.getProvider());
			// "#.##" keeps at most two decimals and drops trailing zeros: 5.0 shows as "5", 3.10
			// as "3.1", 2.456 as "2.46".
			DecimalFormat format = new DecimalFormat("#.##");
			// Latitude goes to priceNeiText, longitude to priceWaiText and altitude to
			// priceTuText.
			priceNeiText.setText(format.format(priceInfo.getLatitude()));
			priceWaiText.setText(format.format(priceInfo.getLongitude()));
			priceTuText.setText(format.format(priceInfo.getAltitude()));
		}
	}
	
	/*
	 * Start location service.
	 */
	private void startLocating() {
		try {
			locationClient = new AMapLocationClient(getActivity().getApplicationContext());
		} catch (Exception e) {
			// Without a client the price card keeps the area it has.
			return;
		}
		// Fixes are delivered to this fragment's onLocationChanged.
		locationClient.setLocationListener(this);
		AMapLocationClientOption option = new AMapLocationClientOption();
	    // The client is set for a single fix in battery-saving mode, asks for the latest fix, and
	    // has mock locations disabled.
	    option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
	    option.setOnceLocation(true);
	    option.setOnceLocationLatest(true);
	    option.setMockEnable(false);
	    locationClient.setLocationOption(option);
	    locationClient.startLocation();
	}
	
	/*
	 * Refresh on resume.
	 */
	private void refreshOnResume() {
		// Exceptions from the loads below are swallowed, so onResume always completes.
		try {
			// Only runs when no feeds are held, so coming back to a screen that already shows a
			// list does not reload it.
			if (CommonUtils.isListEmpty(items)) {
				updateRefreshTime();
				this.showLoading();
				loadLocalCache();
				loadArea();
				loadPreferenceCount();
			}
		} catch (Exception e) {
		}
	}
	
	/*
	 * Build address to share
	 */
	private AddressVO buildShareVO(FeedVO feed) {
		// The fid is always copied; content and image are set only for TEXT, LONG_TEXT and NEWS
		// feeds, so any other type yields a VO with just the fid.
		AddressVO shareVO = new AddressVO();
		shareVO.setFid(feed.getFid());
		if (feed.getResType() == ResType.TEXT || feed.getResType() == ResType.LONG_TEXT) {
			shareVO.setContent(feed.getTextContent());
			if (!CommonUtils.isArrayEmpty(feed.getImages())) {
				// The first image's small URL becomes the share thumbnail.
				shareVO.setImageUrl(feed.getImages()[0].getSmallUrl());
			}
		} else if (feed.getResType() == ResType.NEWS) {
			shareVO.setContent(feed.getNewsTitle());
			if (!CommonUtils.isNullOrEmpty(feed.getNewsImage())) {
				shareVO.setImageUrl(feed.getNewsImage());
			}
		}
		return shareVO;
	}
	
	/*
	 * Upload user location
	 */
	private void uploadLocation(final double longitude, final double latitude, final float accuracy) {
		// A plain thread is used because nothing waits for the result; a failure is only printed.
		new Thread() {
			@Override
			public void run() {
				try {
					// The service takes latitude first, while this method takes longitude first.
					userService.updateLocation(latitude, longitude, accuracy);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}.start();
	}
	
	/*
	 * Update user zan.
	 */
	private void updateZan(int position, Integer count) {
		// count comes from likeItem. 2 removes the current user from the feed's like list, and 1
		// adds them at the front if they are absent; any other value only re-renders. For example,
		// with count 1 and likers [A, B] the list becomes [me, A, B].
		FeedVO feed = items.get(position);
		List<UserVO> users = feed.getLikeUsers();
		Master master = streamService.getMaster();
		// isIn stays true only if the current user's id matches no userId in the like list.
		boolean isIn = true;
		if (!CommonUtils.isListEmpty(users)) {
			for (int i = 0; i < users.size(); i++) {
				UserVO user = users.get(i);
				if (master.getUserId().equals(user.getUserId())) {
					if (count == 2) {
						users.remove(i);
					}
					isIn = false;
				}
			}
		}
		if (isIn && count == 1) {
			UserVO user = new UserVO();
			user.setUserId(master.getUserId());
			user.setNickName(master.getNickName());
			// In a non-empty list the current user goes to the front; an empty list just gets the
			// single entry.
			if (!CommonUtils.isListEmpty(users)) {
				users.add(0, user);
			} else {
				users.add(user);
			}
		}
		if (adapter != null) {
			// The adapter is rebound with the current user's id along with the changed feeds.
			adapter.setData(items, userService.getMaster().getUserId());
			adapter.notifyDataSetChanged();
		}
		// The new like list is stored so the cached copy of the feed matches the screen.
		streamService.saveLikeUsers(feed.getFid(), users);
	}
	
	/*
	 * Open hall or question detail.
	 */
	private void openDetail(FeedVO feed, int position) {
		// A feed without an fid cannot be opened, so the tap is ignored.
		if (CommonUtils.isNullOrEmpty(feed.getFid())) {
			return;
		}
		Intent intent;
		// QUESTION feeds open the question detail; every other type that reaches here opens the
		// hall detail.
		if (feed.getResType() == ResType.QUESTION) {
			intent = new Intent(getActivity(), QuestionDetailActivity.class);
		} else {
			intent = new Intent(getActivity(), NewHallDetailActivity.class);
		}
		intent.putExtra("fid", feed.getFid());
		intent.putExtra("position", position);
		intent.putExtra("rootDelete", feed.isRootDelete());
		// Request code 0. The answer is handled in onActivityResult, which switches on the result
		// code and reads the row back from the "oriPosition" extra.
		startActivityForResult(intent, 0);
	}
	
	/*
	 * Load items from loacal cache
	 */
	private void loadLocalCache() {
		// Guard so a list already in memory is not overwritten by the cache.
		if (CommonUtils.isListEmpty(items)) {
			LoadCacheTask cacheTask = new LoadCacheTask();
			// On API levels above 10, AsyncTask.execute runs tasks one at a time, so the thread
			// pool lets the cache read run alongside the other tasks started in the same pass;
			// executeOnExecutor does not exist on older levels.
			if (Build.VERSION.SDK_INT > 10) {
				cacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				cacheTask.execute();
			}
		}
	}
	
	/*
	 * Show stream entries.
	 */
	private void showList() {
		// The loading layout is hidden whatever the outcome, including an empty list.
		this.hideLoadingLayout();
		if (!CommonUtils.isListEmpty(items)) {
			listView.setVisibility(View.VISIBLE);
			// The listener is installed only when the adapter is created; later calls only rebind
			// the data.
			if (adapter == null) {
				adapter = new StreamAdapter(getActivity());
				adapter.setListener(new StreamAdapter.OnItemActionListener() {
					
					@Override
					public void onZanClick(int position) {
						// The adapter's position indexes items directly, unlike onItemClick, which
						// subtracts 2 first.
						FeedVO feed = items.get(position);
						likeItem(feed.getFid(), position);
					}
					
					@Override
					public void onForwardClick(int position) {
						FeedVO feed = items.get(position);
						// NEWS opens the news page and LONG_TEXT opens the long-text detail. Other
						// feeds open the detail only when they are not copyable, using getDetailId
						// instead of fid; copyable feeds get no action.
						if (feed.getResType() == ResType.NEWS) {
							Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
							NewsVO newsModel = new NewsVO(feed.getNewsId(), feed.getNewsUrl());
							intent.putExtra("newsModel", newsModel);
							startActivity(intent);
						} else if (feed.getResType() == ResType.LONG_TEXT) {
							if (CommonUtils.isNullOrEmpty(feed.getFid())) {
								return;
							}
							Intent intent = new Intent(getActivity(), LongTextDetailActivity.class);
							intent.putExtra("fid", feed.getFid());
							intent.putExtra("rootDelete", feed.isRootDelete());
							startActivity(intent);
						} else if (!feed.isCopyable()) {
							if (feed.isRootDelete()) {
								showToast("该资源已经被删除");
								return;
							}
							Intent intent;
							if (feed.getResType() == ResType.QUESTION) {
								intent = new Intent(getActivity(), QuestionDetailActivity.class);
							} else {
								intent = new Intent(getActivity(), NewHallDetailActivity.class);
							}
							intent.putExtra("fid", feed.getDetailId());
							intent.putExtra("position", position);
							intent.putExtra("rootDelete", feed.isRootDelete());
							startActivityForResult(intent, 0);
						}
					}
					
					@Override
					public void onDeleteClick(int position) {
						final FeedVO feed = items.get(position);
						// The item is deleted only on confirm; passing null for the second
						// listener means cancelling does nothing.
						showDialog("确定要删除吗？", new ConfirmDialog.ConfirmListener() {
							
							@Override
							public void onConfirm() {
								deleteItem(feed.getFid());
							}
						}, null);
					}
					
					@Override
					public void onCommentClick(int position) {
						FeedVO feed = items.get(position);
						// Same routing as the forward action, with the InputPop.POP type extra and
						// the author's uid added; QUESTION and other types get no action.
						if (feed.getResType() == ResType.NEWS) {
							Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
							intent.putExtra("type", BonConstants.InputPop.POP);
							NewsVO newsModel = new NewsVO(feed.getNewsId(), feed.getNewsUrl());
							intent.putExtra("newsModel", newsModel);
							startActivity(intent);
						} else if (feed.getResType() == ResType.LONG_TEXT) {
							if (CommonUtils.isNullOrEmpty(feed.getFid())) {
								return;
							}
							Intent intent = new Intent(getActivity(), LongTextDetailActivity.class);
							intent.putExtra("fid", feed.getFid());
							intent.putExtra("type", BonConstants.InputPop.POP);
							intent.putExtra("uid", feed.getAuthor().getUserId());
							intent.putExtra("rootDelete", feed.isRootDelete());
							startActivity(intent);
						} else if (feed.getResType() == ResType.TEXT) {
							Intent intent = new Intent(getActivity(), NewHallDetailActivity.class);
							intent.putExtra("fid", feed.getFid());
							intent.putExtra("position", position);
							intent.putExtra("uid", feed.getAuthor().getUserId());
							intent.putExtra("rootDelete", feed.isRootDelete());
							startActivity(intent);
						}
					}
					
					@Override
					public void onContentClick(int position) {
						openItem(position);
					}
					
					@Override
					public void onKuosanClick(int position) {
						FeedVO feed = items.get(position);
						// A deleted source only shows a tip; the user's own feeds cannot be
						// spread; any other feed is shared through buildShareVO.
						if (feed.isRootDelete()) {
							showToast(getString(R.string.resource_delete_tip));
							return;
						}
						if (userService.getMaster().getUserId().equals(feed.getAuthor().getUserId())) {
							showToast("不能扩散自己的动态!");
						} else {
							forwardHelper.forward(buildShareVO(feed));
						}
					}
					
					@Override
					public void onAvatarClick(int position) {
						FeedVO feed = items.get(position);
						// Tapping your own avatar switches to the mine tab; another user's profile
						// opens only if AccountChecker.check passes.
						if (userService.getMaster().getUserId().equals(feed.getAuthor().getUserId())) {
							((TabActivity)getActivity()).showMineTab();
						} else if (AccountChecker.check(getActivity())){
							Intent intent = new Intent(getActivity(), ProfileFriendActivity.class);
							intent.putExtra("uid", feed.getAuthor().getUserId());
							intent.putExtra("sourceType", FriendSourceType.SYSTEM_HALL.getTypeCode());
							startActivity(intent);
						}
					}
				});
				adapter.setData(items, userService.getMaster().getUserId());
				listView.setAdapter(adapter);
			} else {
				adapter.setData(items, userService.getMaster().getUserId());
				adapter.notifyDataSetChanged();
			}
		} else {
			// An empty result detaches the adapter and drops it, so the next non-empty showList
			// builds it again with the listener.
			listView.setAdapter(null);
			adapter = null;
		}
	}
	
	/*
	 * Load the first page from remote system.
	 */
	private void loadRemote() {
		// A zero cursor makes LoadPageTask replace items instead of appending to them.
		pageCursor = 0;
		new LoadPageTask().execute();
	}

	/*
	 * Show loading layout
	 */
	private void showLoading() {
		// The null checks cover calls made before onViewCreated has found these views.
		if (loadingLayout != null && errorLayout != null && loadingAnim != null) {
			loadingLayout.setVisibility(View.VISIBLE);
			loadingAnim.start();
			errorLayout.setVisibility(View.GONE);
		}
	}
	
	/*
	 * Hide loading layout.
	 */
	private void hideLoadingLayout() {
		if (loadingLayout != null && errorLayout != null && loadingAnim != null) {
			loadingLayout.setVisibility(View.GONE);
			loadingAnim.stop();
			errorLayout.setVisibility(View.GONE);
		}
	}
	
	/*
	 * Update refresh time.
	 */
	private void updateRefreshTime() {
		if (listView != null) {
			// Sets the "last refreshed" label shown by the list, using the current time.
			listView.setLastRefreshTime("上次刷新 : " + CommonUtils.formatTimestamp(System.currentTimeMillis(), false));
		}
	}
	
	/*
	 * Open exhibition list view.
	 */
	private void openExhibition() {
		// The statistics event is recorded before the screen opens.
		StatService.onEvent(getActivity(), "headerExhibition", "顶部菜单跳转展会");
		startActivity(new Intent(getActivity(), ExhibitionActivity.class));
	}
	
	/*
	 * Open question list view.
	 */
	private void openQuestion() {
		StatService.onEvent(getActivity(), "headerQuestion", "顶部菜单跳转问答");
		startActivity(new Intent(getActivity(), QuestionActivity.class));
	}
	
	/*
	 * Open news list view.
	 */
	private void openNews() {
		StatService.onEvent(getActivity(), "headerNews", "顶部菜单跳转新闻");
		startActivity(new Intent(getActivity(), NewsActivity.class));
	}
	
	/*
	 * Open mall list view.
	 */
	private void openMall() {
		StatService.onEvent(getActivity(), "headerMall", "顶部菜单跳转商城");
		startActivity(new Intent(getActivity(), ChooseMallActivity.class));
	}
	
	/*
	 * Open price list view.
	 */
	private void openPrice() {
		StatService.onEvent(getActivity(), "headerPrice", "顶部跳转报价");
		// Of the header entries, only the price screen checks the network first and shows a toast
		// when offline.
		if (!CommonUtils.isNetworkConnected(getActivity())) {
			showToast(getString(R.string.netconnecterror));
			return;
		}
		Intent intent = new Intent(getActivity(), PriceMainActivity.class);
		startActivity(intent);
	}
	
	/*
	 * Open detail of a list item.
	 */
	private void openItem(int position) {
		// position is already an index into items; the list's header offset has been taken off by
		// the caller.
		FeedVO feed = items.get(position);
		if (feed.getResType() == ResType.NEWS) {
			Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
			NewsVO newsModel = new NewsVO(feed.getNewsId(), feed.getNewsUrl());
			intent.putExtra("newsModel", newsModel);
			startActivity(intent);
		} else if (feed.getResType() == ResType.LONG_TEXT) {
			if (CommonUtils.isNullOrEmpty(feed.getFid())) {
				return;
			}
			Intent intent = new Intent(getActivity(), LongTextDetailActivity.class);
			intent.putExtra("fid", feed.getFid());
			intent.putExtra("rootDelete", feed.isRootDelete());
			startActivity(intent);
		} else {
			// QUESTION, TEXT and any other type go through openDetail.
			openDetail(feed, position);
		}
	}
	
	/*
	 * Delete an item.
	 */
	private void deleteItem(final String id) {
		// The loading dialog stays up until onPostExecute dismisses it, whatever the outcome.
		this.showLoadingDialog();
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					streamService.cancelShare(id);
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
					showToast("删除成功!");
					// The deleted row is not removed locally; the list's refresh is started
					// instead.
					listView.startRefresh();
				} else {
					// The service's message is shown if there is one, otherwise the generic
					// network error.
					if (!CommonUtils.isNullOrEmpty(errorMessage)) {
						showToast(errorMessage);
					} else {
						showToast(getString(R.string.netconnecterror));
					}
				}
			}
		}.execute();
	}
	
	/*
	 * Show error layout.
	 */
	private void showErrorLayout(String message) {
		// A task can finish after the fragment is detached, and getString would fail then, so
		// nothing is shown in that case.
		if (isAdded()) {
			if (CommonUtils.isNullOrEmpty(message)) {
				message = getString(R.string.netconnecterror);
			}
			// If a list is already on screen, the error is only a toast; otherwise the full error
			// layout with its refresh button is shown.
			if (!CommonUtils.isListEmpty(items)) {
				showToast(message);
			} else {
				errorLayout.setVisibility(View.VISIBLE);
				refreshButton.setText("刷新");
				descriptionText.setText(message);
			}
		}
	}
	
	public void reloadData() {
		updateRefreshTime();
		// Clearing items lets loadLocalCache pass its empty check and read the cache again.
		items = null;
		loadLocalCache();
		loadArea();
		showHomeTab();
		loadPreferenceCount();
	}
	
	public void scrollToTop() {
		// Position 0 is the top of the list; the refresh is started from there.
		listView.setSelection(0);
		listView.startRefresh();
	}
	
	public void scrollToTopRefresh() {
		listView.setSelection(0);
		listView.startRefresh();
	}
	
	public void showPreferenceEntry() {
		if (isCircleTab) {
			if (!CommonUtils.isListEmpty(items)) {
				// Position 2 is the first feed row, since positions 0 and 1 come before the feeds,
				// as onItemClick shows.
				listView.setSelection(2);
				settingPreView.setVisibility(View.VISIBLE);
			}
		} else {
			scrollToTopRefresh();
		}
	}
	
	private void showCircleTab() {
		if (isCircleTab) {
			titleText.setText("圈子");
			((TabActivity) getActivity()).setStreamText("首页");
			isCircleTab = false;
		}
	}
	
	private void showHomeTab() {
		if (!isCircleTab) {
			titleText.setText("首页");
			((TabActivity) getActivity()).setStreamText("圈子");
			isCircleTab = true;
		}
	}
	
	private class LoadCacheTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// onCreate already creates the service; this only builds one if the field is still
				// null when the task runs.
				if (streamService == null) {
					streamService = new MessageService(getActivity());
				}
				items = streamService.getLocalFeeds();
			} catch (Exception e) {
				errorMessage = "读取本地缓存失败！";
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// An empty cache is not an error: it shows the loading layout and fetches the
				// first remote page.
				if (CommonUtils.isListEmpty(items)) {
					showLoading();
					loadRemote();
				}  else {
					// A count that is a multiple of 10 keeps load-more on: 20 cached feeds leave
					// it normal, while 17 mark the list as over.
					if (items.size() % 10 == 0) {
						listView.setLoadMoreState(LoadMoreState.LV_NORMAL);
					} else {
						listView.setLoadMoreState(LoadMoreState.LV_OVER);
					}
					showList();
					// Even a shown cache triggers a refresh when the service says it is stale.
					if (streamService.shouldRefresh()) {
						listView.startRefresh();
					} 
				}
			} else {
				showErrorLayout(errorMessage);
			}
		}
		
	}
	
	private class LoadPageTask extends AsyncTask<Void, Void, Boolean> {

		private List<FeedVO> pageItems;
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				pageItems = streamService.getFeeds(pageCursor);
				if (!CommonUtils.isListEmpty(pageItems)) {
					if (pageCursor != 0) {
						// items is changed on the background thread: later pages are appended and
						// the first page replaces it. An empty page leaves items as it was.
						items.addAll(pageItems);
					} else {
						items = pageItems;
					}
				}
			} catch (Exception e) {
				errorMessage = e.getMessage();
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			hideLoadingLayout();
			listView.onRefreshComplete();
			if (result) {
				// Only a first-page load updates the refresh time.
				if (pageCursor == 0) {
					updateRefreshTime();
				}
				// A full page of 10 keeps load-more on; a short page such as 7, or an empty one,
				// marks the list as over.
				if (!CommonUtils.isListEmpty(pageItems) && pageItems.size() % 10 == 0) {
					listView.setLoadMoreState(LoadMoreState.LV_NORMAL);
				} else {
					listView.setLoadMoreState(LoadMoreState.LV_OVER);
				}
				showList();
			} else {
				// A failure on a later page only changes the load-more footer, so the loaded list
				// stays visible. A failure on the first page goes to showErrorLayout.
				if (pageCursor != 0) {
					listView.setLoadMoreState(LoadMoreState.LV_NETWORK_DISABLE);
				} else {
					showErrorLayout(errorMessage);
				}
			}
		}
		
	}

	/*************************Override Lifecycle***************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated with no parent; the fragment attaches the returned view itself.
		return inflater.inflate(R.layout.tab_stream_hall, null);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code; -1 is Activity.RESULT_OK. Both -1 and
		// 11 reload the label count and the first page.
		switch (resultCode) {
		case -1:
		case 11:
			loadPreferenceCount();
			loadRemote();
			break;
		case 8:
			// 8 removes the row at "oriPosition"; the bounds check skips the -1 default and
			// positions that no longer exist.
			int position = data.getIntExtra("oriPosition", -1);
			if (position >= 0 && position < items.size()) {
				items.remove(position);
				if (adapter != null) {
					adapter.setData(items, userService.getMaster().getUserId());
					adapter.notifyDataSetChanged();
				}
			}
			break;
		case 8225:
			int zanPosition = data.getIntExtra("oriPosition", -1);
			if (zanPosition >=0 && zanPosition < items.size()) {
				FeedVO item = items.get(zanPosition);
				// 8225 replaces that feed's like list with the "userZans" extra.
				item.setLikeUsers((List<UserVO>) data.getSerializableExtra("userZans"));
				if (adapter != null) {
					adapter.setData(items, userService.getMaster().getUserId());
					adapter.notifyDataSetChanged();
				}
			}
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The services are created here, before onViewCreated and before any task that uses them.
		streamService = new MessageService(getActivity());
		forwardHelper = new FavorManager(getActivity(), streamService);
		userService = new UserService(getActivity());
		areaService = new PriceService(getActivity());
		sendIcon = getResources().getDrawable(R.drawable.btn_send);
		// setCompoundDrawables draws with the drawable's current bounds, so they are set to its
		// natural size.
		sendIcon.setBounds(0, 0, sendIcon.getMinimumWidth(), sendIcon.getMinimumHeight());
	}
	
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		titleText = (TextView) v.findViewById(R.id.tv_title);
		titleText.setText("首页");
		Button sendButton = (Button)v.findViewById(R.id.btn_right);
		sendButton.setVisibility(View.VISIBLE);
		// A color of 0 gives the button a transparent background.
		sendButton.setBackgroundColor(0);
		sendButton.setText("发布");
		sendButton.setCompoundDrawables(null, null, sendIcon, null);
		sendButton.setOnClickListener(this);
		
		listView = (DragListView)v.findViewById(R.id.list);
		listView.setPullType(ListViewPullType.LV_ALL);
		listView.setOnRefreshListener(this);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		// When the first visible position is 2 or more, the titles switch and the preference bar
		// shows; nearer the top the bar is hidden again.
		listView.setScrollListener(new DragListView.ScrollListener() {
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (listView.getFirstVisiblePosition() >= 2) {
					showCircleTab();
					settingPreView.setVisibility(View.VISIBLE);
				} else {
					showHomeTab();
					settingPreView.setVisibility(View.GONE);
				}
			}
		});
		loadingLayout = v.findViewById(R.id.layout_loading_stream);
		// The loading image's background is cast to an AnimationDrawable so showLoading and
		// hideLoadingLayout can start and stop it.
		loadingAnim = (AnimationDrawable)v.findViewById(R.id.iv_loading_in).getBackground();
		errorLayout = v.findViewById(R.id.layout_error_stream);
		descriptionText = (TextView) v.findViewById(R.id.tv_description);
		refreshButton = (Button) v.findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(this);
		
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_main_header, null);
		// The header is added before any adapter is set, which older platform versions require for
		// addHeaderView.
		listView.addHeaderView(headerView);
		headerView.findViewById(R.id.layout_news).setOnClickListener(this);
		headerView.findViewById(R.id.layout_mall).setOnClickListener(this);
		headerView.findViewById(R.id.layout_question).setOnClickListener(this);
		headerView.findViewById(R.id.layout_group).setOnClickListener(this);
		areaText = (TextView) headerView.findViewById(R.id.tv_area);
		areaText.setOnClickListener(this);
		headerView.findViewById(R.id.tv_price_tip).setOnClickListener(this);
		priceWaiText = (TextView) headerView.findViewById(R.id.tv_price_wai);
		priceNeiText = (TextView) headerView.findViewById(R.id.tv_price_nei);
		priceTuText = (TextView) headerView.findViewById(R.id.tv_price_tu);
		priceWaiText.setOnClickListener(this);
		priceNeiText.setOnClickListener(this);
		priceTuText.setOnClickListener(this);
		((TextView) headerView.findViewById(R.id.tv_look_detail)).setOnClickListener(this);
		// One label text is in the fragment layout and the other in the list header;
		// loadPreferenceCount updates both.
		preferenceText = (TextView) v.findViewById(R.id.tv_choose_preference);
		preferenceHeaderText = (TextView) headerView.findViewById(R.id.tv_choose_preference_header);
		settingPreView = v.findViewById(R.id.layout_setting_pre);
		// The preference bar starts hidden and appears only once the list scrolls past position 2.
		settingPreView.setVisibility(View.GONE);
		settingPreView.setOnClickListener(this);
		headerView.findViewById(R.id.layout_setting_pre_header).setOnClickListener(this);
	}
	
	/*************************Override Lifecycle***************************/
	
	/*************************Public Method***************************/
	
	public void addQuestion(SendQuestionVO vo) {
		// The new feed is built locally and put first; items must already be non-null here.
		FeedVO item = streamService.buildPublishFeed(vo.getQuestionContent(), vo.getImgs());
		items.add(0, item);
		if (adapter == null) {
			adapter = new StreamAdapter(getActivity());
			adapter.setData(items, userService.getMaster().getUserId());
			listView.setAdapter(adapter);
		} else {
			adapter.setData(items, userService.getMaster().getUserId());
			adapter.notifyDataSetChanged();
		}
		// The list jumps to the top so the new entry is visible.
		listView.setSelection(0);
	}
	
	public void addPost(String content, List<String> filePaths) {
		FeedVO item = streamService.buildPublishFeed(content, filePaths);
		// Same as addQuestion, but for a post with content and file paths.
		items.add(0, item);
		if (adapter == null) {
			adapter = new StreamAdapter(getActivity());
			adapter.setData(items, userService.getMaster().getUserId());
			listView.setAdapter(adapter);
		} else {
			adapter.setData(items, userService.getMaster().getUserId());
			adapter.notifyDataSetChanged();
		}
		listView.setSelection(0);
	}
	
	/*************************Public Method***************************/
	
	/************************Helper*********************/
	public void likeItem(final String feedId, final int position) {
		// The service's returned count decides the change: 2 means the like was removed, any other
		// value counts as a like.
		this.showLoadingDialog();
		new AsyncTask<Void, Void, Boolean>() {

			Integer count;
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					count = streamService.getCommentCount(feedId);
				} catch (Exception e) {
					errorMessage = e.getMessage();
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				dismissLoadingDialog();
				if (result) {
					updateZan(position, count);
					if (count == 2) {
						showToast("您取消了赞");
					} else {
						showToast("赞了一下");
					}
				} else {
					if (!CommonUtils.isNullOrEmpty(errorMessage)) {
						showToast(errorMessage);
						// errorMessage is cleared after being shown so a later failure without a
						// message falls back to the network error.
						errorMessage = null;
					} else {
						showToast(getString(R.string.netconnecterror));
					}
				}
			}
		}.execute();
	}
	
	/************************Helper*********************/
	
	/************************OnRefreshListener*********************/
	
	@Override
	public void onRefresh() {
		// A pull-down reloads the first page.
		loadRemote();
	}
	
	@Override
	public void onLoadMore() {
		if (!CommonUtils.isListEmpty(items)) {
			// The last feed's timestamp becomes the cursor, and LoadPageTask appends the page it
			// gets.
			pageCursor = items.get(items.size() - 1).getTimestamp();
			new LoadPageTask().execute();
		}
	}

	/************************OnRefreshListener*********************/
	
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions 0 and 1 come before the feeds, so feed n is at position n + 2.
		if (position >= 2) {
			// Reset so the text of an earlier long-press is never copied.
			copyText = "";
			FeedVO feed = items.get(position - 2);
			if (feed != null && feed.isCopyable()) {
				copyText = feed.getTextContent();
			} 
			if (CommonUtils.isNullOrEmpty(copyText)) {
				// Returning true uses up the long press even when there is nothing to copy, so no
				// click follows.
				return true;
			}
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
			// This local array, which holds the single copy option, hides the items field inside
			// this block.
			String[] items = new String[] {"复制"};
			dialog.setItems(items, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						// The success toast is shown only when the clipboard write reports
						// success.
						if (CommonUtils.copyToClipboard(getActivity(), copyText)) {
							showToast(getString(R.string.copy_success));
						}
						break;
					}
				}
			});
			dialog.show();
		}
		return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
		if (position >= 2) {
			openItem(position - 2);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			((TabActivity)getActivity()).setMenuVisible(true);
			break;
		case R.id.layout_setting_pre:
		case R.id.layout_setting_pre_header:
			{
				Intent intent = new Intent(getActivity(), SettingPreferenceActivity.class);
				// Request code 0; result codes -1 or 11 from this screen reload the label count
				// and the first page.
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.layout_group:
			openExhibition();
			break;
		case R.id.layout_question:
			openQuestion();
			break;
		case R.id.layout_news:
			openNews();
			break;
		case R.id.layout_mall:
			openMall();
			break;
		case R.id.tv_area:
		case R.id.tv_look_detail:
		case R.id.tv_price_tu:
		case R.id.tv_price_nei:
		case R.id.tv_price_wai:
		case R.id.tv_price_tip:
			openPrice();
			break;
		case R.id.btn_refresh:
			// The retry button on the error layout reloads the first page with the loading layout
			// shown.
			showLoading();
			loadRemote();
			break;
		}
	}
	
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// A null or failed fix is ignored and the client is left in place until onDestroy.
		if (amapLocation != null && amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
			// The area is looked up by the fix's city name before the price info is reloaded.
			area = areaService.findSearchByName(amapLocation.getCity());
			uploadLocation(amapLocation.getLongitude(), amapLocation.getLatitude(), amapLocation.getAccuracy());
			this.loadPriceInfo();
			// Locating stops after the first good fix.
			this.stopLocating();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(getActivity(), "TabStreamFragment");
		// Reloads only if no feeds are held; see refreshOnResume.
		refreshOnResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(), "TabStreamFragment");
	}
	
	@Override
	public void onDestroy() {
		// The location client is released before the fragment is torn down.
		stopLocating();
		super.onDestroy();
	}
	
}
