/*
 * Shows the user's friends, grouped by key in an expandable list, so one can be picked to start a
 * chat. onCreate wires the header, loading animation, error panel, list and A-Z letter bar, then
 * calls loadFriends. loadFriends fetches the grouped map on a worker thread, then on the UI thread
 * sets friendGroups and the groupKeys snapshot before showFriends rebuilds the adapter. Group
 * positions, letter lookups and child clicks all index groupKeys in the map's key order. The list
 * reloads on onRestart and from the error panel's refresh button, and picking a friend opens
 * ChatActivity and finishes this screen.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.FriendService;
import com.gallelio.slidingmenu.ui.adapter.FriendListAdapter;
import com.gallelio.slidingmenu.ui.component.SearchFromAToZTool;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 好友列表
 *
 */
public class ChooseFriendActivity extends BaseActivity implements View.OnClickListener,
		ExpandableListView.OnChildClickListener {
	/** 正在加载布局 */
	private View loadingLayout;
	/** 加载动画 */
	private AnimationDrawable loadingAnimation;
	/** 错误布局 */
	private View errorLayout;
	/** 文字描述 */
	private TextView descriptionText;
	/** 刷新按钮 */
	private Button refreshButton;

	/** 好友列表 */
	private ExpandableListView friendListView;
	/** 好友列表适配器 */
	private FriendListAdapter friendAdapter;
	/** 好友分组 */
	private LinkedHashMap<String, List<UserVO>> friendGroups;
	/** 好友分组名称 */
	private Object[] groupKeys;

	/** 服务类 */
	private FriendService friendService;

	/**
	 * 展示错误信息
	 * 
	 * @param errorMessage
	 */
	private void showError(String errorMessage) {
		// A null or empty message falls back to the generic network error string.
		if (CommonUtils.isNullOrEmpty(errorMessage)) {
			errorMessage = getString(R.string.netconnecterror);
		}
		// friendGroups still holds the last loaded groups after a failed load, so the error panel
		// with a refresh button only appears while no groups are shown; otherwise only
		// a toast is shown.
		if (friendGroups == null) {
			// 列表中没有好友
			errorLayout.setVisibility(View.VISIBLE);
			descriptionText.setText(errorMessage);
			refreshButton.setVisibility(View.VISIBLE);
			refreshButton.setText("刷新");
			// Each error replaces the previous listener. Tapping shows the loading animation and
			// runs a fresh load.
			refreshButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLoadingAnimation();
					reloadFriends();
				}
			});
		} else {
			showShortToast(errorMessage);
		}
	}

	/**
	 * 展示空列表信息
	 */
	private void showEmptyHint() {
		// This is reached when a load succeeds but returns no map. The refresh button is hidden,
		// so only onRestart reloads from here.
		errorLayout.setVisibility(View.VISIBLE);
		descriptionText.setText("暂无好友记录，快去加好友吧");
		refreshButton.setVisibility(View.GONE);
	}

	/**
	 * 动画形式展示正在加载信息
	 */
	private void showLoadingAnimation() {
		// The views are looked up in onCreate, and until then all three are null and this does
		// nothing.
		if (loadingLayout != null && errorLayout != null && loadingAnimation != null) {
			loadingLayout.setVisibility(View.VISIBLE);
			loadingAnimation.start();
			errorLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 隐藏正在加载信息
	 */
	private void hideLoading() {
		// The error panel is hidden too, so showError or showEmptyHint must run after this call to
		// be seen.
		if (loadingLayout != null && errorLayout != null && loadingAnimation != null) {
			loadingLayout.setVisibility(View.GONE);
			loadingAnimation.stop();
			errorLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载好友
	 */
	private void loadFriends() {
		new AsyncTask<Void, Void, Boolean>() {
			// The result is held in the task until onPostExecute, so friendGroups and groupKeys
			// are replaced together on the UI thread.
			private LinkedHashMap<String, List<UserVO>> loadedGroups;

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					loadedGroups = friendService.getGroupedFriendsWithFallback();
				} catch (Exception e) {
					// errorMessage is inherited from the base activity and carries the exception
					// text to showError.
					errorMessage = e.getMessage();
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				hideLoading();
				if (result) {
					// A successful load that returns null still replaces the earlier groups, which
					// sends showFriends to the empty hint.
					friendGroups = loadedGroups;
					if (friendGroups != null) {
						// Keys are copied in the map's iteration order, so list group i matches
						// groupKeys[i].
						groupKeys = friendGroups.keySet().toArray();
					}
					showFriends();
				} else {
					showError(errorMessage);
				}
			}
		}.execute();
	}

	/**
	 * 展示好友
	 */
	private void showFriends() {
		if (friendGroups != null) {
			friendListView.setVisibility(View.VISIBLE);

			// A new adapter is built on every load, so a reload fully replaces the old groups.
			friendAdapter = new FriendListAdapter(this, friendListView);
			friendAdapter.setGroups(friendGroups);
			friendListView.setAdapter(friendAdapter);
			// Every group is expanded. Because group clicks are consumed, no group can be
			// collapsed.
			for (int i = 0; i < groupKeys.length; i++) {
				friendListView.expandGroup(i);
			}
		} else {
			friendListView.setVisibility(View.GONE);
			showEmptyHint();
		}
	}

	/**
	 * 重新加载好友
	 */
	public void reloadFriends() {
		loadFriends();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View view, int groupPosition,
			int childPosition, long id) {
		// groupPosition indexes groupKeys. Rows under the "☆" group open nothing, and returning
		// false leaves the click unconsumed.
		String groupName = (String) groupKeys[groupPosition];
		if (!"☆".equals(groupName)) {
			UserVO v = friendGroups.get(groupName).get(childPosition);
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("userName", v.getNickName());
			intent.putExtra("userId", v.getUserId());
			startActivity(intent);
			// The picker finishes once the chat opens, so going back from the chat skips it.
			finish();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_friend);
		friendService = new FriendService(this);

		// 标题
		((TextView) findViewById(R.id.tv_title)).setText("发起聊天");
		// 返回
		ImageView backImage = (ImageView) findViewById(R.id.iv_back);
		backImage.setOnClickListener(this);
		backImage.setVisibility(View.VISIBLE);

		// 加载动画
		loadingLayout = findViewById(R.id.layout_loading_friend);
		// The loading image's background must be an AnimationDrawable, or this cast throws.
		loadingAnimation = (AnimationDrawable) ((ImageView) findViewById(R.id.iv_loading_in))
				.getBackground();

		// 错误提示
		errorLayout = findViewById(R.id.layout_error_friend);
		descriptionText = (TextView) findViewById(R.id.tv_description);
		refreshButton = (Button) findViewById(R.id.btn_refresh);

		// 好友列表
		friendListView = (ExpandableListView) findViewById(R.id.lv_friendList);
		friendListView.setDividerHeight(0);
		friendListView.setGroupIndicator(null);
		friendListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
				// Returning true consumes group clicks, so groups never collapse or expand on tap.
				return true;
			}
		});
		friendListView.setOnChildClickListener(this);
		// 搜索
		SearchFromAToZTool searchTool = (SearchFromAToZTool) findViewById(R.id.layout_tool);
		searchTool.setTextView((TextView) findViewById(R.id.tv_touching_letter));
		searchTool.setOnTouchingListener(new SearchFromAToZTool.OnTouchingListener() {
			@Override
			public void onLetterTouched(String letter) {
				// The match is case-insensitive on each key's string form. For example, touching
				// "b" selects a group keyed "B" if one exists, and with no match the list does not
				// move.
				int position = -1;

				if (!CommonUtils.isNullOrEmpty(letter) && !CommonUtils.isArrayEmpty(groupKeys)) {
					for (int i = 0; i < groupKeys.length; i++) {
						if (letter.equalsIgnoreCase(groupKeys[i].toString())) {
							position = i;
							break;
						}
					}
				}
				if (position != -1) {
					friendListView.setSelectedGroup(position);
				}
			}
		});

		loadFriends();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The first load happens in onCreate, so this refetch runs only when the user comes back
		// from another activity.
		reloadFriends();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
