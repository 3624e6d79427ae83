/*
 * Shows a list of users found by one of several search modes, chosen by the "type" extra: by
 * label, by recommendation, a paged system list, common friends, or nearby users found through an
 * AMap location fix. onCreate reads the extras, builds the views, shows the loading layout and
 * calls loadData. For most modes loadData fetches from FriendService in a background task; for
 * nearby it starts a one-shot location fix, and a successful fix leads to loadUsersByLocation.
 * Each load ends in showUsers, showEmpty or showError, which switch between the list, empty and
 * error layouts. The users field is shared by loading, paging, item clicks and add-friend
 * requests, and a request started with code 123 returns the position of the user to mark as added.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.AppUiHelper;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.FriendService;
import com.gallelio.slidingmenu.ui.adapter.FindFriendAdapter;
import com.gallelio.slidingmenu.ui.component.DragListView;
import com.gallelio.slidingmenu.ui.vo.UserLabelVO;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;

import java.util.List;

public class FindFriendActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AMapLocationListener, DragListView.OnRefreshListener {
	private DragListView listView;
	private FindFriendAdapter adapter;
	private BonConstants.FindFriendType findType;
	private AnimationDrawable loadingAnimation;
	private View loadingLayout;
	private View errorLayout;
	private TextView descriptionView;
	private Button refreshButton;
	private ImageView backView;
	private List<UserVO> users;
	private AMapLocationClient locationClient;
	/**
	 * Page length for LABEL and SYSRECOMMEND fetches, and the divisor updateLoadMoreState uses to
	 * guess whether another page exists.
	 */
	private int pageSize = 20;
	private TextView titleView;
	private List<UserLabelVO> labelList;
	private FriendService friendService;
	private String targetUid;
	private int friendNum;
	/**
	 * Runs the 30 second location timeout on the main thread. A successful fix and onDestroy both
	 * clear its pending callbacks.
	 */
	private Handler locationHandler = new Handler();

	@Override
	public void onRefresh() {
		// the list only supports loading more
	}

	@Override
	public void onLoadMore() {
		// Fetches the next page, using the current list size as the offset; with 20 users loaded
		// the offset is 20. Only LABEL and SYSRECOMMEND fetch here, so for other types moreUsers
		// stays null and is treated as an empty page.
		new AsyncTask<Void, Void, Boolean>() {
			List<UserVO> moreUsers;

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					switch (findType) {
					case LABEL:
						moreUsers = friendService.searchUsersByLabels(
								labelList, pageSize, users.size());
						break;
					case SYSRECOMMEND:
						moreUsers = friendService.loadUsersPage(pageSize,
								users.size());
						break;
					default:
						break;
					}
					return true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					if (!CommonUtils.isListEmpty(moreUsers)) {
						users.addAll(moreUsers);
					}
					showUsers();
					// This runs after showUsers, so it overrides the state showUsers set. With 40
					// users and an empty page, updateLoadMoreState picks LV_NORMAL because 40 % 20
					// == 0, and this line then switches it to LV_OVER.
					if (CommonUtils.isListEmpty(moreUsers)) {
						listView.setLoadMoreState(DragListView.LoadMoreState.LV_OVER);
					}
				} else {
					showError(errorMessage);
				}
			}
		}.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 123 matches startRequestFriend; -1 is the default when the result carries
		// no position.
		if (requestCode == 123
				&& resultCode == RESULT_OK && data != null) {
			int position = data.getIntExtra("position", -1);
			if (position != -1) {
				// Marking the user as added makes startRequestFriend ignore later taps on that
				// row, and the adapter is refreshed to show the new state.
				users.get(position).setAdd(true);
				adapter.setData(users, findType);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_refresh:
			// Retry from the error layout reruns the whole first load, including the location fix
			// for NEARBY.
			showLoadingView();
			loadData();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_contact_operation);
		friendService = new FriendService(this);
		// The type extra is required, because initViews, loadData and the click handlers switch on
		// it, and a switch on null throws NullPointerException.
		findType = (BonConstants.FindFriendType) getIntent().getSerializableExtra("type");
		// Used only for MAY_KNOWN, and defaults to Integer.MAX_VALUE when the caller sends no
		// count.
		friendNum = getIntent().getIntExtra("friendNum", Integer.MAX_VALUE);
		// Used only for LABEL; FindFriendByLabelActivity sends it as a Serializable list of the
		// chosen labels.
		labelList = (List<UserLabelVO>) getIntent().getSerializableExtra("labelList");
		targetUid = getIntent().getStringExtra("targetUid");
		initViews();
		// Loading is shown only after initViews, because showLoadingView does nothing while its
		// views are null.
		showLoadingView();
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Nothing opens unless the profile check passes, and rows without a user id are ignored.
		if (AppUiHelper.checkUserInfoComplete(FindFriendActivity.this)) {
			UserVO userVO = users.get(position);
			if (CommonUtils.isNullOrEmpty(userVO.getUserId())) {
				return;
			}
			Intent intent = new Intent(FindFriendActivity.this,
					ProfileFriendActivity.class);
			intent.putExtra("uid", userVO.getUserId());
			// sourceType records how the user was found; SYSRECOMMEND and COMMONFRIEND add no
			// source type.
			switch (findType) {
			case LABEL:
				intent.putExtra("sourceType",
						BonConstants.FriendSourceType.SYSTEM_LABEL.getTypeCode());
				break;
			case MAY_KNOWN:
				intent.putExtra("sourceType",
						BonConstants.FriendSourceType.FRIEND_RECOMMEND.getTypeCode());
				intent.putExtra("recommendRelation",
						userVO.getRecommendRelationCode());
				break;
			case NEARBY:
				intent.putExtra("sourceType", BonConstants.FriendSourceType.NEARBY.getTypeCode());
				break;
			default:
				break;
			}
			startActivity(intent);
		}
	}

	private void showError(String message) {
		hideLoading();
		// An absent or empty message falls back to the generic network error string.
		if (CommonUtils.isNullOrEmpty(message)) {
			message = getString(R.string.netconnecterror);
		}
		// With no users yet, the full error layout with its refresh button replaces the screen; if
		// a list is already shown, a toast keeps it visible.
		if (CommonUtils.isListEmpty(users)) {
			errorLayout.setVisibility(View.VISIBLE);
			refreshButton.setText("刷新");
			descriptionView.setText(message);
		} else {
			showShortToast(message);
		}
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		switch (findType) {
		case MAY_KNOWN:
			titleView.setText("人脉推荐");
			break;
		case LABEL:
			titleView.setText("按标签找人");
			break;
		case NEARBY:
			titleView.setText("附近的人");
			break;
		case SYSRECOMMEND:
			titleView.setText("系统推荐");
			break;
		case COMMONFRIEND:
			titleView.setText("共同好友");
			break;
		default:
			break;
		}
		backView = (ImageView) findViewById(R.id.iv_back);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);
		listView = (DragListView) findViewById(R.id.list);
		// Pull-to-refresh is off, so onRefresh is never needed and only onLoadMore does work.
		listView.setPullType(DragListView.ListViewPullType.LV_ONLY_LOAD_MORE);
		listView.setDividerHeight(0);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		loadingLayout = findViewById(R.id.layout_loading_stream);
		ImageView imageView = (ImageView) findViewById(R.id.iv_loading_in);
		loadingAnimation = (AnimationDrawable) imageView.getBackground();
		errorLayout = findViewById(R.id.layout_error_stream);
		descriptionView = (TextView) findViewById(R.id.tv_description);
		refreshButton = (Button) findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(this);
	}

	private void loadData() {
		// NEARBY loads in two stages, location first and users after; every other type fetches its
		// first page at offset 0 and replaces users.
		if (findType == BonConstants.FindFriendType.NEARBY) {
			// 开启定位
			startLocation();
		} else {
			new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
					try {
						switch (findType) {
						case LABEL:
							users = friendService.searchUsersByLabels(labelList,
									pageSize, 0);
							break;
						case MAY_KNOWN:
							users = friendService
									.loadRecommendUsers(friendNum);
							break;
						case SYSRECOMMEND:
							users = friendService.loadUsersPage(pageSize, 0);
							break;
						case COMMONFRIEND:
							users = friendService.loadFriendsOf(targetUid);
							break;
						default:
							break;
						}
						return true;
					} catch (Exception e) {
						errorMessage = e.getMessage();
						return false;
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					hideLoading();
					if (result) {
						showUsers();
					} else {
						showError(errorMessage);
					}
				}
			}.execute();
		}
	}

	/**
	 * 开始定位
	 */
	private void startLocation() {
		// 初始化定位
		stopLocation();
		try {
			// If the client cannot be created, the error shows at once and neither the listener
			// nor the timeout is set up.
			locationClient = new AMapLocationClient(getApplicationContext());
		} catch (Exception e) {
			// The client cannot start, so the failure shows at once instead of after 30 seconds.
			hideLoading();
			showError("定位失败，请检查网络和GPS后重试");
			return;
		}
		// 设置定位回调监听
		locationClient.setLocationListener(this);
		// 初始化AMapLocationClientOption对象
		AMapLocationClientOption option = new AMapLocationClientOption();
		// 设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		// Asks for a single, most recent fix with mock locations disabled, so onLocationChanged is
		// expected to fire once.
		option.setOnceLocation(true);
		option.setOnceLocationLatest(true);
		option.setMockEnable(false);
		// 给定位客户端对象设置定位参数
		locationClient.setLocationOption(option);
		// 启动定位
		locationClient.startLocation();
		// This 30 second guard is cancelled once a successful fix arrives. It stops the client, but
		// shows the failure only if users is still empty by then.
		locationHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stopLocation();
				hideLoading();
				// If users was already filled by then, the timeout only stops the client and shows
				// no error.
				if (CommonUtils.isListEmpty(users)) {
					showError("定位失败，请检查网络和GPS后重试");
				}
			}
		}, 30 * 1000);
	}

	private void showUsers() {
		if (!CommonUtils.isListEmpty(users)) {
			listView.setVisibility(View.VISIBLE);
			// The adapter is created and attached once; later calls pass it the new list and
			// notify it.
			if (adapter == null) {
				adapter = new FindFriendAdapter(this, listView);
				adapter.setData(users, findType);
				listView.setAdapter(adapter);
			} else {
				adapter.setData(users, findType);
				adapter.notifyDataSetChanged();
			}
			switch (findType) {
			case LABEL:
			case SYSRECOMMEND:
				updateLoadMoreState();
				break;
			case MAY_KNOWN:
			case NEARBY:
			case COMMONFRIEND:
				listView.setLoadMoreState(DragListView.LoadMoreState.LV_REMOVE);
				break;
			default:
				break;
			}

			// The add-friend listener is set again on every call, with the same handler each time.
			adapter.setListener(new FindFriendAdapter.OnAddFriendListener() {

				@Override
				public void onAddFriend(int position) {
					startRequestFriend(position);
				}
			});
		} else {
			// An empty or null result hides the list and shows the empty message instead of an
			// error.
			listView.setVisibility(View.GONE);
			showEmpty();
		}
	}

	private void updateLoadMoreState() {
		// A full last page looks like more may follow: 40 users gives LV_NORMAL, while 35 gives
		// LV_OVER. In the full-page case, the next empty onLoadMore page is what sets LV_OVER.
		if (users.size() % pageSize == 0) {
			listView.setLoadMoreState(DragListView.LoadMoreState.LV_NORMAL);
		} else {
			listView.setLoadMoreState(DragListView.LoadMoreState.LV_OVER);
		}
	}

	private void startRequestFriend(int position) {
		UserVO userVO = users.get(position);
		// Users already marked as added are ignored. The position travels through the request
		// screen and comes back to onActivityResult.
		if (!userVO.isAdd()) {
			Intent intent = new Intent(this, InputRequestContentActivity.class);
			intent.putExtra("targetUid", userVO.getUserId());
			intent.putExtra("position", position);
			switch (findType) {
			case MAY_KNOWN:
				intent.putExtra("sourceType",
						BonConstants.FriendSourceType.FRIEND_RECOMMEND.getTypeCode());
				intent.putExtra("recommendRelation",
						userVO.getRecommendRelationCode());
				break;
			case LABEL:
				intent.putExtra("sourceType",
						BonConstants.FriendSourceType.SYSTEM_LABEL.getTypeCode());
				break;
			case NEARBY:
				intent.putExtra("sourceType", BonConstants.FriendSourceType.NEARBY.getTypeCode());
				break;
			default:
				break;
			}
			startActivityForResult(intent, 123);
		}
	}

	private void showLoadingView() {
		// These views are null until initViews runs, so an early call does nothing.
		if (loadingLayout != null && errorLayout != null
				&& loadingAnimation != null) {
			loadingLayout.setVisibility(View.VISIBLE);
			loadingAnimation.start();
			errorLayout.setVisibility(View.GONE);
		}
	}

	private void hideLoading() {
		if (loadingLayout != null && errorLayout != null
				&& loadingAnimation != null) {
			loadingLayout.setVisibility(View.GONE);
			loadingAnimation.stop();
			errorLayout.setVisibility(View.GONE);
		}
	}

	private void showEmpty() {
		hideLoading();
		// The empty state reuses the error layout but hides the refresh button, so no retry is
		// offered.
		errorLayout.setVisibility(View.VISIBLE);
		refreshButton.setVisibility(View.GONE);
		descriptionView.setText("很遗憾，没有找到结果，试试其他方式吧！");
	}

	/**
	 * 停止定位
	 */
	private void stopLocation() {
		// Safe to call repeatedly; clearing the field lets startLocation call it first without
		// checking.
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
			locationClient = null;
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// A failed fix has no position; the 30 second guard then reports the failure.
		if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
			// A successful fix cancels the 30 second timeout before users are loaded.
			locationHandler.removeCallbacksAndMessages(null);
			loadUsersByLocation(location);
		}
	}

	private void loadUsersByLocation(final AMapLocation location) {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// Nearby results replace users completely; there is no paging for this mode.
					users = friendService.loadNearbyUsers(location);
					return true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				hideLoading();
				if (result) {
					showUsers();
				} else {
					showError(errorMessage);
				}
			}
		}.execute();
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
	protected void onDestroy() {
		// Pending timeout callbacks are removed first, so the timeout cannot touch this activity's
		// views after it is destroyed.
		locationHandler.removeCallbacksAndMessages(null);
		stopLocation();
		super.onDestroy();
	}
}
