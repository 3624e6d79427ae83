/*
 * Shows the friends tab: a header with the new-friend badge, a grid of up to five recommended
 * users and shortcuts, then an expandable list of friends grouped by key, with an A–Z side index
 * that jumps to a group. Each resume calls ensureFriendData, which starts only the loads whose
 * data is missing. loadFriendGroups fetches the grouped friends from FriendService and then always
 * chains loadFriendsFromLocal. Both write groupedFriends and groupKeys on the UI thread, and
 * bindFriendList renders them. The noCachedFriends flag, set in a background thread, decides
 * whether a later local-load failure is reported.
 */
package com.gallelio.slidingmenu.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.AppUiHelper;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.service.FriendService;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.activity.AddFriendNewActivity;
import com.gallelio.slidingmenu.ui.activity.BaseActivity;
import com.gallelio.slidingmenu.ui.activity.ContactInviteActivity;
import com.gallelio.slidingmenu.ui.activity.FindFriendActivity;
import com.gallelio.slidingmenu.ui.activity.FriendRequestActivity;
import com.gallelio.slidingmenu.ui.activity.ProfileFriendActivity;
import com.gallelio.slidingmenu.ui.activity.UserGroupActivity;
import com.gallelio.slidingmenu.ui.adapter.FriendListAdapter;
import com.gallelio.slidingmenu.ui.component.ConfirmDialog;
import com.gallelio.slidingmenu.ui.component.SearchFromAToZTool;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Handles its own header and title-bar clicks and child-row clicks. Group-header clicks are
 * consumed by an inline listener.
 */
public class TabFriendFragment extends BaseFragment implements
		View.OnClickListener,
		ExpandableListView.OnChildClickListener {

	private View loadingView;
	private AnimationDrawable loadingAnimation;
	private View errorView;
	private TextView tvDescription;
	private Button btnRefresh;

	private ExpandableListView lvFriendList;

	private TextView tvNewFriendCount; // 新申请好友数量
	// 推荐好友
	private TextView tvLookAll;
	private GridView gvRecommend;
	private RecommendFriendAdapter recommendAdapter;

	private List<UserVO> recommendUsers; // 推荐的好友
	/**
	 * Ordered map from group key to that group's friends. Its iteration order gives the group
	 * positions in the expandable list.
	 */
	private LinkedHashMap<String, List<UserVO>> groupedFriends;

	private SearchFromAToZTool letterSearchTool;
	private FriendListAdapter expandableAdapter;
	
	private FriendService friendService;
	private UserService contactSyncService;
	/**
	 * Snapshot of groupedFriends' keys taken at each load. Index i is both list group i and the
	 * target of the letter index, so it must be refreshed whenever groupedFriends is replaced.
	 */
	private Object[] groupKeys;
	
	private String remarkFriendId;

	/**
	 * Starts true, so a local-load failure before any grouped data arrives is shown.
	 * loadFriendGroups sets it false once getGroupedFriends returns a non-null map.
	 */
	private boolean noCachedFriends = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.tab_friend, null);
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK is treated as a remark edit whose "content" extra is saved for remarkFriendId.
		// The code 0x2021 only rereads local friends. Every other result, including
		// RESULT_CANCELED, is ignored.
		if (resultCode == Activity.RESULT_OK) {
			String content = data.getStringExtra("content"); // 返回字符串
			saveRemark(content, remarkFriendId);
		} else if (resultCode == 0x2021) {
			loadFriendsFromLocal();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The services are built before any view exists, because the async loads started from
		// onResume use them.
		friendService = new FriendService(getActivity());
		contactSyncService = new UserService(getActivity());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((TextView) view.findViewById(R.id.tv_title)).setText("好友");
		ImageView ivRight = (ImageView) view.findViewById(R.id.iv_right);
		ivRight.setImageResource(R.drawable.btn_add_friend);
		ivRight.setVisibility(View.VISIBLE);
		ivRight.setOnClickListener(this);

		loadingView = view.findViewById(R.id.layout_loading_friend);
		loadingAnimation = (AnimationDrawable) view.findViewById(R.id.iv_loading_in).getBackground();
		errorView = view.findViewById(R.id.layout_error_friend);
		tvDescription = (TextView) view.findViewById(R.id.tv_description);
		btnRefresh = (Button) view.findViewById(R.id.btn_refresh);

		// 好友列表
		lvFriendList = (ExpandableListView) view.findViewById(R.id.lv_friendList);
		lvFriendList.setDividerHeight(0);
		lvFriendList.setGroupIndicator(null); // 去掉分组默认的箭头
		// Returning true consumes every group click, so groups cannot be collapsed. Together with
		// the expandGroup loop in bindFriendList, all groups stay open.
		lvFriendList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});

		lvFriendList.setOnChildClickListener(this);

		// 顶部列表
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_header_tab_friend, null);
		tvNewFriendCount = (TextView) headerView.findViewById(R.id.tv_new_friend_num);
		tvNewFriendCount.setVisibility(View.GONE);

		// A-Z字母索引
		letterSearchTool = (SearchFromAToZTool) view.findViewById(R.id.layout_tool);
		letterSearchTool.setTextView((TextView) view.findViewById(R.id.tv_touching_letter));
		letterSearchTool.setOnTouchingListener(new SearchFromAToZTool.OnTouchingListener() {
			@Override
			public void onTouching(String key) {
				// Searches groupKeys linearly, ignoring case. Key "b" against keys [☆, A, B] gives
				// position 2 and selects that group. An unmatched letter leaves -1 and nothing
				// moves, while "☆" always scrolls to the top.
				int position = -1;
				if (!CommonUtils.isNullOrEmpty(key) && !CommonUtils.isArrayEmpty(groupKeys)) {
					for (int i = 0; i < groupKeys.length; i++) {
						if (key.equalsIgnoreCase(groupKeys[i].toString())) {
							position = i;
							break;
						}
					}
				}

				if ("☆".equalsIgnoreCase(key)) {
					lvFriendList.setSelection(0);
				} else {
					if (position != -1) {
						lvFriendList.setSelectedGroup(position);
					}
				}
			}
		});

		((TextView) view.findViewById(R.id.tv_new_add_friend_num)).setOnClickListener(this);
		((TextView) view.findViewById(R.id.btn_invite_friend)).setOnClickListener(this);
		tvLookAll = (TextView) headerView.findViewById(R.id.tv_look_all);
		tvLookAll.setOnClickListener(this);
		((LinearLayout) headerView.findViewById(R.id.layout_search_contact_friend)).setOnClickListener(this);
		gvRecommend = (GridView) headerView.findViewById(R.id.gv_recommend_friend);
		lvFriendList.addHeaderView(headerView);
		((LinearLayout) headerView.findViewById(R.id.layout_new_friend)).setOnClickListener(this);
		headerView.findViewById(R.id.layout_group).setOnClickListener(this);

		// 推荐好友事件
		gvRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!CommonUtils.isListEmpty(recommendUsers)) {
					Intent intent = new Intent(getActivity(), FindFriendActivity.class);
					intent.putExtra("type", BonConstants.FindFriendType.MAY_KNOWN);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		try {
			// groupPosition indexes groupKeys, and childPosition indexes that group's list. Rows
			// in the "☆" group open nothing. Any exception from the lookup is swallowed, and false
			// is returned either way.
			if (!CommonUtils.isArrayEmpty(groupKeys) && groupedFriends != null) {
				String groupKey = (String) groupKeys[groupPosition];
				if (!"☆".equals(groupKey)) {
					UserVO user = groupedFriends.get(groupKey).get(childPosition);
					Intent intent = new Intent(getActivity(), ProfileFriendActivity.class);
					intent.putExtra("uid", user.getUserId());
					// Request code 0 routes whatever the profile screen returns into
					// onActivityResult.
					startActivityForResult(intent, 0);
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	// 点击事件处理
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_new_friend: // 新朋友点击
				// The badge is hidden and the app notification cancelled before the request list
				// opens, so both are cleared even if the user backs out.
				tvNewFriendCount.setVisibility(View.GONE);
				((BaseActivity) getActivity()).cancelAppNotification();
				startActivityForResult(new Intent(getActivity(), FriendRequestActivity.class), 0);
				break;
			case R.id.layout_group:
				startActivity(new Intent(getActivity(), UserGroupActivity.class));
				break;
			case R.id.iv_right: // 添加新好友
				Intent addIntent = new Intent(getActivity(), AddFriendNewActivity.class);
				startActivityForResult(addIntent, 0);
				break;
			case R.id.btn_invite_friend: // 邀请好友
				openContactInvite();
				break;
			case R.id.layout_search_contact_friend: // 通讯录匹配好友
				syncContactFriends();
				break;
			case R.id.tv_look_all: { // 查看全部推荐好友
				Intent intent = new Intent(getActivity(), FindFriendActivity.class);
				intent.putExtra("type", BonConstants.FindFriendType.MAY_KNOWN);
				startActivity(intent);
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(getActivity(), "TabFriendFragment");
		// Runs on every resume, but ensureFriendData only starts loads for data that is still
		// empty.
		ensureFriendData();
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(), "TabFriendFragment");
	}

	/**
	 * Public refresh entry. It reloads recommendations and local friends, but skips
	 * loadFriendGroups and the loading view.
	 */
	public void refreshAll() {
		loadRecommendUsers();
		loadFriendsFromLocal();
	}

	/* ============================= Private Methods ============================= */

	/** 确保有好友数据 */
	private void ensureFriendData() {
		try {
			// 如果分组名称、分组好友是空的，则加载好友列表
			if (CommonUtils.isArrayEmpty(groupKeys) || groupedFriends == null || groupedFriends.size() == 0)
			{
				showLoading();
				loadFriendGroups();
			}
			if (CommonUtils.isListEmpty(recommendUsers))
				loadRecommendUsers();
		} catch (Exception e) {
		}
	}

	/** 异步加载推荐好友 */
	private void loadRecommendUsers() {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// Asks for 5 users, the same limit that showRecommendUsers and getCount use.
					// The field is written here on the background thread and read in
					// onPostExecute.
					recommendUsers = friendService.loadRecommendUsers(5);
					return true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					showRecommendUsers();
				} else {
					// 如果没有成功，则提示错误信息
					if (!CommonUtils.isNullOrEmpty(errorMessage)) {
						showToast(errorMessage);
						errorMessage = null;
					} else {
						showToast(getString(R.string.netconnecterror));
					}
				}
			}
		}.execute();
	}

	/** 展示推荐好友 */
	private void showRecommendUsers() {
		// The "see all" link appears only when a full five came back. With 3 users it is hidden,
		// and with 5 it is shown. The adapter is created once, then fed new copies.
		if (CommonUtils.isListEmpty(recommendUsers)) {
			gvRecommend.setAdapter(null);
			recommendAdapter = null;
			tvLookAll.setVisibility(View.GONE);
		} else {
			if (recommendUsers.size() < 5) {
				tvLookAll.setVisibility(View.GONE);
			} else {
				tvLookAll.setVisibility(View.VISIBLE);
			}
			if (recommendAdapter == null) {
				recommendAdapter = new RecommendFriendAdapter();
				recommendAdapter.setData(recommendUsers);
				gvRecommend.setAdapter(recommendAdapter);
			} else {
				recommendAdapter.setData(recommendUsers);
				recommendAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 加载好友列表信息，成功后再读取一次好友数据，失败则提示错误。
	 */
	private void loadFriendGroups() {
		AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
			private LinkedHashMap<String, List<UserVO>> loaded;

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// Rebuilds the service if it is null before calling it from the background
					// thread.
					if (friendService == null)
						friendService = new FriendService(getActivity());

					// A null map still counts as success; it only leaves noCachedFriends true.
					loaded = friendService.getGroupedFriends();
					if (loaded != null) {
						noCachedFriends = false;
					} else {
						noCachedFriends = true;
					}
					return true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// On success the fetched map, even null, replaces groupedFriends and is bound.
				// loadFriendsFromLocal then runs, which may replace it again with local data.
				hideLoading();
				if (result) {
					groupedFriends = loaded;
					if (loaded != null)
						groupKeys = loaded.keySet().toArray();
					bindFriendList();
					loadFriendsFromLocal();
				} else {
					showLoadError(errorMessage);
				}
			}
		};

		// From API 11 the thread-pool executor is used, so this load does not wait behind tasks
		// queued with execute(), which are serial on those versions.
		if (Build.VERSION.SDK_INT > 10)
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			asyncTask.execute();
	}

	/** 读取好友数据 */
	private void loadFriendsFromLocal() {
		new AsyncTask<Void, Void, Boolean>() {
			private LinkedHashMap<String, List<UserVO>> friends;

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// A null result keeps the current groups and keys but still rebinds the list.
					friends = friendService.getGroupedLocalFriends();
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
					if (friends != null) {
						groupedFriends = friends;
						groupKeys = groupedFriends.keySet().toArray();
					}
					bindFriendList();
				} else {
					if (noCachedFriends) { // 没有已加载的好友时才提示错误
						showLoadError(errorMessage);
					}
				}
			}
		}.execute();
	}

	/** 如果要刷新，则显示正在加载 */
	private void showLoading() {
		// These views are bound in onViewCreated. The checks make an early or late call do nothing
		// instead of throwing.
		if (loadingView != null && errorView != null && loadingAnimation != null) {
			loadingView.setVisibility(View.VISIBLE);
			loadingAnimation.start();
			errorView.setVisibility(View.GONE);
		}
	}

	/** 隐藏正在加载 */
	private void hideLoading() {
		// The error panel is hidden as well, so a successful load clears an earlier error.
		if (loadingView != null && errorView != null && loadingAnimation != null) {
			loadingView.setVisibility(View.GONE);
			loadingAnimation.stop();
			errorView.setVisibility(View.GONE);
		}
	}

	/** 绑定ExpandableListView */
	private void bindFriendList() {
		if (lvFriendList != null) {
			// A non-empty map reuses the existing adapter with notifyDataSetChanged. Every group
			// is then expanded by index, which relies on groupKeys matching the bound map.
			if (groupedFriends != null && groupedFriends.size() > 0) {
				if (expandableAdapter == null) {
					expandableAdapter = new FriendListAdapter(getActivity(), lvFriendList);
					expandableAdapter.setGroups(groupedFriends);
					lvFriendList.setAdapter(expandableAdapter);
				} else {
					expandableAdapter.setGroups(groupedFriends);
					expandableAdapter.notifyDataSetChanged();
				}
				for (int i = 0; i < groupKeys.length; i++) {
					lvFriendList.expandGroup(i);
				}

				expandableAdapter.setListener(new FriendListAdapter.FriendGroupListener() {

				});
			} else {
				// A null or empty map drops the adapter and clears the list. The next non-empty
				// bind builds a new adapter.
				expandableAdapter = null;
				lvFriendList.setAdapter(expandableAdapter); // 没有朋友时，清理数据
			}
		}
	}

	/** 重新加载好友列表 （刷新整个好友列表） */
	private void reloadFriendList() {
		loadFriendsFromLocal();
	}

	/** 打开通讯录邀请 */
	private void openContactInvite() {
		startActivity(new Intent(getActivity(), ContactInviteActivity.class));
	}

	/** 同步通讯录 */
	private void syncContactFriends() {
		showLoadingDialog("通讯录匹配中");
		new AsyncTask<Void, Void, Boolean>() {
			private int addedCount; // 成功增加的好友数量

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// Runs the contact upload on the background thread. The returned count drives
					// which dialog follows.
					addedCount = contactSyncService.uploadContacts(false);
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
					// A positive count asks for confirmation and reloads the list from the server on
					// confirm. Zero gives a notice. A failure with no message shows nothing.
					if (addedCount > 0) {
						showDialog("本次新增好友" + addedCount + "人", new ConfirmDialog.ConfirmListener() {
							@Override
							public void onConfirm() {
								loadFriendGroups(); // 新增好友后，刷新好友列表
							}
						}, null);
					} else {
						showTipDialog("暂无新的通讯录好友");
					}
				} else {
					if (!CommonUtils.isNullOrEmpty(errorMessage)) {
						showToast(errorMessage);
					}
				}
			}
		}.execute();
	}

	/** 保存备注 */
	private void saveRemark(final String name, final String friendId) {
		// Sends friendId and name through friendService.sendFriendRequest. Success toasts and
		// rereads local friends. Failure shows the shared errorMessage if one is set, otherwise
		// the generic network error.
		showLoadingDialog();
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					friendService.sendFriendRequest(friendId, name);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();
				if (result) {
					showToast("备注成功！");
					loadFriendsFromLocal(); // 重新加载好友列表
				} else {
					if (!CommonUtils.isNullOrEmpty(errorMessage)) {
						showToast(errorMessage);
						errorMessage = null;
					} else {
						showToast(getString(R.string.netconnecterror));
					}
				}
			}
		}.execute();
	}

	/**
	 * Async callbacks can arrive after the fragment is detached, when getString and the views are
	 * unusable, so the method returns early then.
	 */
	private void showLoadError(String errorMessage) {
		if (!isAdded()) return;

		if (CommonUtils.isNullOrEmpty(errorMessage)) {
			errorMessage = getString(R.string.netconnecterror);
		}
		// With some grouped data present, the error panel is shown with a refresh button that
		// rereads local friends under the loading view. With none, only a toast appears.
		if (groupedFriends != null) { // 已有好友数据时，显示刷新按钮
			errorView.setVisibility(View.VISIBLE);
			tvDescription.setText(errorMessage);
			btnRefresh.setText("刷新");
			btnRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLoading();
					reloadFriendList();
				}
			});
		} else { // 没有好友数据
			showToast(errorMessage);
		}
	}

	/**
	 * Caches a recycled tile's views so getView does not look them up again.
	 */
	private class FriendRecommendHolder {
		public TextView nameView;
		public ImageView avatarView;
	}

	/**
	 * Renders at most five recommended users from its own copy of the list.
	 */
	private class RecommendFriendAdapter extends BaseAdapter {
		private List<UserVO> users;

		public void setData(List<UserVO> data) {
			// The copy keeps the grid's data fixed until the next setData call, even if
			// recommendUsers is replaced. The caller only passes non-empty lists.
			this.users = new ArrayList<UserVO>(data);
		}

		@Override
		public int getCount() {
			int size = 0;
			if (!CommonUtils.isListEmpty(users)) {
				// Caps the tile count at five: 8 users give 5 tiles, and 3 users give 3.
				size = users.size() < 5 ? users.size() : 5;
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FriendRecommendHolder holder = null;
			// A new view is inflated and tagged with a holder only when there is no recycled view.
			// Otherwise the holder is read back from the tag.
			if (convertView == null) {
				holder = new FriendRecommendHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.friend_recommend_item, null);
				holder.avatarView = (ImageView) convertView
						.findViewById(R.id.iv_user_avatar);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_user_name);
				convertView.setTag(holder);
			} else {
				holder = (FriendRecommendHolder) convertView.getTag();
			}

			UserVO item = users.get(position);
			// The avatar loads asynchronously with the default item options. The name gets a
			// drawable chosen by the user's type.
			ImageLoader.getInstance().displayImage(item.getAvatarUrl(),
					holder.avatarView, ImageOptions.defaultItemOptions());
			holder.nameView.setText(item.getNickName()); // 用户昵称
			AppUiHelper.setUserTypeDrawable(holder.nameView,item.getUserType());
			return convertView;

		}

	}
}
