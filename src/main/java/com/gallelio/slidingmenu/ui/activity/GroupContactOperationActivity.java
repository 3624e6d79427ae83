/*
 * Lets the user pick friends or group members and then add them to a group being created, invite
 * them to an existing group, or remove them from it, as set by the operation type in the launching
 * intent. onCreate builds the views and starts loadUsers, whose background task fills userList.
 * showUserList binds that list to the adapter, whose callbacks toggle entries in selectedUsers.
 * The confirm button then hands selectedUsers to AddGroupActivity or to the group service. A load
 * failure shows an error panel only while no list has been shown yet.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.AppUiHelper;
import com.gallelio.slidingmenu.common.BonConstants.UserOperateFromGroupType;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.FriendService;
import com.gallelio.slidingmenu.service.GroupService;
import com.gallelio.slidingmenu.ui.adapter.UserOperateAdapter;
import com.gallelio.slidingmenu.ui.component.DragListView;
import com.gallelio.slidingmenu.ui.component.DragListView.ListViewPullType;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupContactOperationActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

	private TextView titleText;
	private ImageView backIcon;
	private Button rightButton;

	private DragListView listView;
	private View loadingLayout;
	private AnimationDrawable loadingAnimation;
	private View errorLayout;
	private TextView descriptionText;
	private Button refreshButton;
	
	private FriendService friendService;
	private GroupService groupService;
	
	/**
	 * Read from the "type" intent extra; the switches throughout the class branch on it, so it
	 * picks the title, the loader and the confirm action.
	 */
	private UserOperateFromGroupType operateType;
	// 想添加或者正在查看的群的groupId
	private String groupId;
	// 系统查询到的可以加入的好友列表
	private List<UserVO> userList;
	// 具体哪些选了哪些好友
	private List<UserVO> selectedUsers;
	
	private UserOperateAdapter adapter;

	/**
	 * Compares by userId, not by reference, so a selected entry is dropped even when it is a
	 * different UserVO object carrying the same id.
	 */
	private void removeSelectedUser(UserVO user) {
		for (int i = 0; i < selectedUsers.size(); i++) {
			if (selectedUsers.get(i).getUserId().equals(user.getUserId()))
				selectedUsers.remove(i);
		}
	}
	
	/**
	 * Clears the loading panel first, so an error during the first load replaces the spinner
	 * instead of sitting behind it.
	 */
	private void showError(String msg) {
		hideLoading();
		if (CommonUtils.isNullOrEmpty(msg)) {
			msg = getString(R.string.netconnecterror);
		}
		// 原来有清单，突然发现异常，不能替换原先的清单
		if (!CommonUtils.isListEmpty(userList)) {
			showShortToast(msg);
		}
		// 原来没有清单，发现异常时，需要显示 出来，从使界面上看来比较正常
		else {
			errorLayout.setVisibility(View.VISIBLE);
			// The refresh button's click runs showLoadingView and reloadUsers, so this panel is
			// the retry path when nothing has loaded yet.
			refreshButton.setText("刷新");
			descriptionText.setText(msg);
		}
	}
	
	private void initViews() {
		titleText = (TextView) findViewById(R.id.tv_title);
		// INITADDUSER and ADDUSERTOGROUP share the add title; only DELETEUSERFROMGROUP changes it.
		switch (operateType) {
		case INITADDUSER:
		case ADDUSERTOGROUP: // 添加群成员
			titleText.setText("添加群成员");
			break;
		case DELETEUSERFROMGROUP: // 删除群成员
			titleText.setText("删除群成员");
			break;
		default:
			titleText.setText("添加群成员");
			break;
		}
		backIcon = ((ImageView) findViewById(R.id.iv_back));
		backIcon.setVisibility(View.VISIBLE);
		backIcon.setOnClickListener(this);
		
		rightButton = (Button) findViewById(R.id.btn_right);
		rightButton.setText("确定");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundColor(Color.TRANSPARENT);
		rightButton.setOnClickListener(this);
		
		listView = (DragListView) findViewById(R.id.list);
		// Pull-to-refresh is turned off; reloading happens only through the refresh button.
		listView.setPullType(ListViewPullType.LV_DISABLE);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(this);
		
		loadingLayout = findViewById(R.id.layout_loading_stream);
		// The loading image's background must be an AnimationDrawable, or this cast throws when
		// the screen starts.
		loadingAnimation = (AnimationDrawable) ((ImageView) findViewById(R.id.iv_loading_in)).getBackground();
		errorLayout = findViewById(R.id.layout_error_stream);
		descriptionText = (TextView) findViewById(R.id.tv_description);
		refreshButton = (Button) findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(this);
		
	}
	
	/**
	 * Runs the first fetch off the UI thread; doInBackground writes userList directly and
	 * onPostExecute reads it back on the UI thread, while an exception's message is kept in
	 * errorMessage for showError.
	 */
	private void loadUsers() {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					switch (operateType) {
					case INITADDUSER: // 创建群中，添加群成员
						userList = friendService.loadLocalFriends();
						break;
					case ADDUSERTOGROUP: // 添加群成员
						userList = groupService.getFriendsNotInGroup(groupId);
						break;
					case DELETEUSERFROMGROUP: // 删除群成员
						userList = groupService.getGroupMembersFiltered(groupId);
						break;
					}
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
					if (!CommonUtils.isListEmpty(userList)) {
						showUserList();
					}
					// During group creation the local friend list is shown first, then reloadUsers
					// fetches loadAllFriends and swaps that result in if it has entries.
					if (operateType == UserOperateFromGroupType.INITADDUSER) {
						reloadUsers();
					}
				} else {
					showError(errorMessage);
				}
			}

		}.execute();
	}
	
	/**
	 * Unlike loadUsers, the result goes into a task-local field and replaces userList only when
	 * non-empty, so a refresh that returns nothing leaves any list already on screen in place.
	 */
	private void reloadUsers() {
		new AsyncTask<Void, Void, Boolean>() {

			private List<UserVO> loaded;

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					switch (operateType) {
					case INITADDUSER: // 创建群中，添加群成员
						loaded = friendService.loadAllFriends();
						break;
					case ADDUSERTOGROUP: // 添加群成员
						loaded = groupService.getFriendsNotInGroup(groupId);
						break;
					case DELETEUSERFROMGROUP: // 删除群成员
						loaded = groupService.getGroupMembersFiltered(groupId);
						break;
					}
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
					if (!CommonUtils.isListEmpty(loaded)) {
						userList = loaded;
						showUserList();
					}
				} else {
					showError(errorMessage);
				}
			}

		}.execute();
	}
	
	/**
	 * Hides the error panel while loading, so a retry from that panel swaps it for the spinner.
	 */
	private void showLoadingView() {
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
	
	/**
	 * Sends selectedUsers to the group service. On success the screen closes; otherwise a toast
	 * shows the exception message, or the network error string when that message is empty, and
	 * errorMessage is cleared so a later failure does not show a stale message.
	 */
	private void deleteMembers() {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					groupService.removeGroupMembers(groupId, selectedUsers);
					return true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					showShortToast("删除成功!");
					finish();
				} else if (!CommonUtils.isNullOrEmpty(errorMessage)) {
					showShortToast(errorMessage);
					errorMessage = null;
				} else {
					showShortToast(getString(R.string.netconnecterror));
				}
			}

		}.execute();
	}
	
	/**
	 * Same result handling as deleteMembers, with addGroupMembers instead of removal and an invite
	 * message on success.
	 */
	private void inviteMembers() {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					groupService.addGroupMembers(groupId, selectedUsers);
					return true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					showShortToast("邀请成功!");
					finish();
				} else if (!CommonUtils.isNullOrEmpty(errorMessage)) {
					showShortToast(errorMessage);
					errorMessage = null;
				} else {
					showShortToast(getString(R.string.netconnecterror));
				}
			}

		}.execute();
	}
	
	/**
	 * Builds the adapter on the first non-empty list and afterwards only refreshes it. Both paths
	 * pass the same selectedUsers list, so checked state survives a reload. The listener is set
	 * again on every call.
	 */
	private void showUserList() {
		if (!CommonUtils.isListEmpty(userList)) {
			if (adapter == null) {
				adapter = new UserOperateAdapter(this);
				adapter.setUsers(userList, selectedUsers);
				adapter.setOperateType(operateType);
				listView.setAdapter(adapter);
			} else {
				adapter.setUsers(userList, selectedUsers);
				adapter.setOperateType(operateType);
				adapter.notifyDataSetChanged();
			}
			adapter.setListener(new UserOperateAdapter.OnUserOperateListener() {

				@Override
				public void onInviteClick(int index) {
					// The index comes from the adapter's rows, which follow userList order;
					// tapping an already selected user unselects it.
					UserVO user = userList.get(index);
					if (AppUiHelper.containsUser(selectedUsers, user)) {
						removeSelectedUser(user);
					} else {
						selectedUsers.add(user);
					}
					adapter.setUsers(userList, selectedUsers);
					adapter.setOperateType(operateType);
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onAvatarClick(int index) {
					UserVO user = userList.get(index);
					// Entries without a userId have no profile to open.
					if (CommonUtils.isNullOrEmpty(user.getUserId())) {
						return;
					}

					// Opening a profile is blocked until the current user's own info passes this
					// check.
					if (!AppUiHelper.checkUserInfoComplete(GroupContactOperationActivity.this)) {
						return;
					}

					Intent intent = new Intent(GroupContactOperationActivity.this, ProfileFriendActivity.class);
					intent.putExtra("uid", user.getUserId());
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_right:
			switch (operateType) {
			case INITADDUSER:
				Intent intent = new Intent(this, AddGroupActivity.class);
				// ArrayList is Serializable, so the selection travels in the "list" extra. With no
				// selection the extra is left out instead of being sent empty.
				if (!CommonUtils.isListEmpty(selectedUsers)) {
					intent.putExtra("list", (Serializable) selectedUsers);
				}
				startActivity(intent);
				// Finishing here means going back from AddGroupActivity skips this picker.
				finish();
				break;
			case ADDUSERTOGROUP:
				inviteMembers();
				break;
			case DELETEUSERFROMGROUP:
				deleteMembers();
				break;
			default:
				break;
			}
			break;
		case R.id.btn_refresh:
			showLoadingView();
			reloadUsers();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_contact_operation);
		friendService = new FriendService(this);
		groupService = new GroupService(this);
		// Both extras come from the launching intent; groupId is only read by the add and delete
		// modes.
		operateType = (UserOperateFromGroupType) getIntent().getSerializableExtra("type");
		groupId = getIntent().getStringExtra("groupId");
		selectedUsers = new ArrayList<UserVO>();
		initViews();
		// initViews must run first; showLoadingView does nothing while its views are still null.
		showLoadingView();
		loadUsers();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with StatService.onResume so the statistics library can time each visit to this
		// screen.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
}
