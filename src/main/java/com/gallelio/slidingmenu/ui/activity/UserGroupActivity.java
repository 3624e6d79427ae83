/*
 * Shows the user's group home screen: a list of joined groups under a header that holds a
 * hot-category grid and a recommended-group grid. onCreate binds the views, shows a loading
 * spinner and runs loadGroups, which reads stored lists off the UI thread and then always chains
 * into refreshData to sync through GroupService. The three list fields are shared by both tasks,
 * updateViews and the click handlers, which index into them by adapter position. Failures go
 * through showError, which picks a toast or a full error panel depending on whether category
 * content is already shown, and onRestart syncs again whenever the screen returns.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.GroupService;
import com.gallelio.slidingmenu.ui.adapter.GroupListAdapter;
import com.gallelio.slidingmenu.ui.adapter.ImageTextAdapter;
import com.gallelio.slidingmenu.ui.vo.GroupVO;
import com.gallelio.slidingmenu.ui.vo.LabelSetVO;
import com.velrilin.main.R;

import java.util.List;

public class UserGroupActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {

	private TextView recommendTitle;

	private LayoutInflater inflater;

	private GridView hotCategoryGrid;

	private GridView recommendGrid;

	private View groupHeaderView;

	private TextView inviteFriendText;

	private View noMyGroupLayout;

	private TextView hotCategoryTitle;

	private ListView myGroupList;

	/**
	 * Shared by loadGroups, refreshData, updateViews, showError and onItemClick; an empty or null
	 * value here also decides whether errors appear as a toast or as the error panel.
	 */
	private List<LabelSetVO> hotCategories = null;

	private List<GroupVO> recommendGroups = null;

	private List<GroupVO> myGroups = null;

	private ImageTextAdapter hotCategoryAdapter;

	private ImageTextAdapter recommendAdapter;

	private GroupListAdapter myGroupAdapter;

	private TextView allCategoryText;

	private TextView allRecommendText;

	private TextView errorDescription;

	private Button refreshButton;

	private GroupService groupService;

	private View loadingLayout;

	private View errorLayout;

	private AnimationDrawable loadingAnimation;

	@Override
	public void onClick(View v) {
		// The create-group button and the invite text in the empty-state header share one path,
		// both opening the contact picker with the INITADDUSER operation type.
		switch (v.getId()) {
		case R.id.iv_back:
			closeActivity();
			break;
		case R.id.iv_right_two:
			startActivity(new Intent(this, SearchGroupActivity.class));
			break;
		case R.id.btn_right:
		case R.id.tv_invite_friend:
			Intent intent = new Intent(this, GroupContactOperationActivity.class);
			intent.putExtra("type", BonConstants.UserOperateFromGroupType.INITADDUSER);
			startActivity(intent);
			break;
		case R.id.btn_refresh:
			// The spinner is shown first so the error panel is hidden while the retry sync runs.
			showLoading();
			refreshData();
			break;
		case R.id.tv_all_category:
			startActivity(new Intent(this, AllHotCategoryActivity.class));
			break;
		case R.id.tv_all_recommend_group:
			openRecommendSearch();
			break;
		}
	}

	// 打开搜索界面
	private void openRecommendSearch() {
		Intent intent = new Intent(this, SearchGroupActivity.class);
		// Type 3 here differs from the type 2 that openCategory sends, so SearchGroupActivity can
		// tell the two entry points apart.
		intent.putExtra("type", 3);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_group);

		groupService = new GroupService(this);

		// Views must be bound before showLoading, whose null checks would otherwise make it do
		// nothing.
		initViews();

		showLoading();
		loadGroups();
	}

	private void closeActivity() {
		finish();
	}

	private void initViews() {
		ImageView leftBackImageView = (ImageView) findViewById(R.id.iv_back);
		leftBackImageView.setVisibility(View.VISIBLE);
		leftBackImageView.setOnClickListener(this);

		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		titleTextView.setText("群组");

		Button rightButton = (Button) findViewById(R.id.btn_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundColor(Color.TRANSPARENT);
		rightButton.setText("创建群");
		rightButton.setOnClickListener(this);

		ImageView rightImageView = (ImageView) findViewById(R.id.iv_right_two);
		rightImageView.setBackgroundResource(R.drawable.btn_search);
		rightImageView.setVisibility(View.VISIBLE);
		rightImageView.setOnClickListener(this);

		loadingLayout = findViewById(R.id.layout_loading);
		ImageView loadingImageView = (ImageView) findViewById(R.id.iv_loading_in);
		// Assumes the spinner image's background is an AnimationDrawable; it is started and
		// stopped by showLoading and hideLoading.
		loadingAnimation = (AnimationDrawable) loadingImageView
				.getBackground();

		errorLayout = findViewById(R.id.layout_error);
		errorDescription = (TextView) findViewById(R.id.tv_description);
		refreshButton = (Button) findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(this);

		myGroupList = (ListView) findViewById(R.id.lv_my_group);
		myGroupList.setOnItemClickListener(this);

		inflater = LayoutInflater.from(this);
		// The header is inflated without a parent and added to the list below, before updateViews
		// sets any adapter, so the list's position 0 is always this header.
		groupHeaderView = inflater.inflate(R.layout.layout_group_main_head,
				null);
		hotCategoryTitle = (TextView) groupHeaderView
				.findViewById(R.id.tv_hot_category);
		hotCategoryGrid = (GridView) groupHeaderView
				.findViewById(R.id.gv_hot_category);
		hotCategoryGrid.setOnItemClickListener(this);

		recommendTitle = (TextView) groupHeaderView
				.findViewById(R.id.tv_recommend_group);
		recommendGrid = (GridView) groupHeaderView
				.findViewById(R.id.gv_recommend_group);
		recommendGrid.setOnItemClickListener(this);

		noMyGroupLayout = groupHeaderView.findViewById(R.id.layout_no_my_group);
		inviteFriendText = (TextView) groupHeaderView
				.findViewById(R.id.tv_invite_friend);
		inviteFriendText.setOnClickListener(this);
		myGroupList.addHeaderView(groupHeaderView);

		allCategoryText = (TextView) findViewById(R.id.tv_all_category);
		allCategoryText.setOnClickListener(this);
		allRecommendText = (TextView) findViewById(R.id.tv_all_recommend_group);
		allRecommendText.setOnClickListener(this);
	}

	public void showLoading() {
		// Guards against being called before initViews has run, in which case nothing changes.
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

	// 加载本地群组数据，然后刷新
	private void loadGroups() {
		// Reads all three lists from local storage; any exception makes the task report false and
		// keeps its message for showError.
		new AsyncTask<Void, Void, Boolean>() {
			protected Boolean doInBackground(Void... params) {
				boolean loadResult = false;
				try {
					// 获取热门分类
					hotCategories = groupService.getLocalCategories();

					// 获取我的群组
					myGroups = groupService.getLocalGroups();

					// 获取首页推荐群组
					recommendGroups = groupService.getTopGroups();
					loadResult = true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}
				return loadResult;
			}

			protected void onPostExecute(Boolean loadResult) {
				if (loadResult) {
					// Cached content is only shown early when hot categories exist; otherwise the
					// spinner stays up until the sync finishes.
					if (!CommonUtils.isListEmpty(hotCategories)) {
						hideLoading();
						updateViews();
					}
					// Runs whether or not cached data was shown, so the network sync always
					// follows the local read.
					refreshData();
				} else {
					hideLoading();
					showError(errorMessage);
				}
			}
		}.execute();
	}

	// 刷新我的群组
	private void refreshData() {
		new AsyncTask<Void, Void, Boolean>() {
			// These copies are taken on the UI thread when the task is built, so any slot that
			// syncGroups returns as null keeps the list already on screen.
			private List<LabelSetVO> syncedHotCategories = hotCategories;
			private List<GroupVO> syncedRecommendGroups = recommendGroups;
			private List<GroupVO> syncedMyGroups = myGroups;

			protected Boolean doInBackground(Void... params) {
				boolean loadResult = false;
				try {
					// The result array is read by position: index 0 is categories, 1 is
					// recommended groups, 2 is my groups.
					Object[] lists = groupService.syncGroups();
					if (lists[0] != null) {
						List<LabelSetVO> localHotCategories = (List<LabelSetVO>) lists[0];
						syncedHotCategories = localHotCategories;
					}
					if (lists[1] != null) {
						List<GroupVO> localRecommendGroups = (List<GroupVO>) lists[1];
						syncedRecommendGroups = localRecommendGroups;
					}
					if (lists[2] != null) {
						List<GroupVO> localMyGroups = (List<GroupVO>) lists[2];
						syncedMyGroups = localMyGroups;
					}

					loadResult = true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}
				return loadResult;
			}

			protected void onPostExecute(Boolean loadResult) {
				hideLoading();
				if (loadResult) {
					// Fields are replaced only on success and only on the UI thread, so a failed
					// sync leaves the shown lists unchanged.
					hotCategories = syncedHotCategories;
					recommendGroups = syncedRecommendGroups;
					myGroups = syncedMyGroups;
					updateViews();
				} else {
					showError(errorMessage);
				}
			}
		}.execute();
	}

	private void updateViews() {
		// 显示我的群组Listview
		myGroupList.setVisibility(View.VISIBLE);

		// 显示热门分类GrideView

		if (!CommonUtils.isListEmpty(hotCategories)) {
			hotCategoryTitle.setVisibility(View.VISIBLE);
			hotCategoryGrid.setVisibility(View.VISIBLE);

			// 显示查看全部分类
			if (hotCategories.size() == 4) {
				allCategoryText.setVisibility(View.VISIBLE);
			} else {
				allCategoryText.setVisibility(View.GONE);
			}

			// The adapter is created once and later refreshes reuse it with notifyDataSetChanged,
			// so the grid keeps its adapter across syncs.
			if (hotCategoryAdapter == null) {
				hotCategoryAdapter = new ImageTextAdapter(this);
				hotCategoryAdapter.setLimitedItems(hotCategories);
				hotCategoryGrid.setAdapter(hotCategoryAdapter);
			} else {
				hotCategoryAdapter.setLimitedItems(hotCategories);
				hotCategoryAdapter.notifyDataSetChanged();
			}

		} else {
			hotCategoryTitle.setVisibility(View.GONE);
			hotCategoryGrid.setVisibility(View.GONE);
		}

		// 显示推荐群组GrideView
		if (!CommonUtils.isListEmpty(recommendGroups)) {
			recommendTitle.setVisibility(View.VISIBLE);
			recommendGrid.setVisibility(View.VISIBLE);

			// 显示查看全部推荐
			if (recommendGroups.size() == 4) {
				allRecommendText.setVisibility(View.VISIBLE);
			} else {
				allRecommendText.setVisibility(View.GONE);
			}

			if (recommendAdapter == null) {
				recommendAdapter = new ImageTextAdapter(this);
				recommendAdapter.setGroupItems(recommendGroups);
				recommendGrid.setAdapter(recommendAdapter);
			} else {
				recommendAdapter.setGroupItems(recommendGroups);
				recommendAdapter.notifyDataSetChanged();
			}
		} else {
			recommendTitle.setVisibility(View.GONE);
			recommendGrid.setVisibility(View.GONE);
		}

		// 我的群组列表内容
		if (!CommonUtils.isListEmpty(myGroups)) {
			noMyGroupLayout.setVisibility(View.GONE);

			if (myGroupAdapter == null) {
				myGroupAdapter = new GroupListAdapter(this);
				myGroupAdapter.setGroups(myGroups);
				myGroupList.setAdapter(myGroupAdapter);
			} else {
				myGroupAdapter.setGroups(myGroups);
				myGroupAdapter.notifyDataSetChanged();
			}
		} else {
			// Clearing the field as well as the list's adapter makes the next non-empty result
			// build a fresh GroupListAdapter and attach it again.
			myGroupList.setAdapter(null);
			myGroupAdapter = null;
			noMyGroupLayout.setVisibility(View.VISIBLE);
		}
	}

	private void showError(String errorMessage) {
		hideLoading();

		if (CommonUtils.isNullOrEmpty(errorMessage)) {
			// A null or empty message falls back to the generic network error string.
			errorMessage = getString(R.string.netconnecterror);
		}

		// With categories already on screen a brief toast is enough; with nothing shown the full
		// error panel and its refresh button take over.
		if (!CommonUtils.isListEmpty(hotCategories)) {
			showShortToast(errorMessage);
		} else {
			errorLayout.setVisibility(View.VISIBLE);
			refreshButton.setText("刷新");
			errorDescription.setText(errorMessage);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with StatService.onResume below so the analytics session matches the screen's
		// visible time.
		StatService.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Syncs again each time the user comes back from another screen, such as after creating or
		// joining a group.
		refreshData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	// 群列表点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.gv_hot_category:
			// Grid positions map straight to list indexes because these grids have no header rows.
			openCategory(hotCategories.get(position));
			break;
		case R.id.gv_recommend_group:
			openGroupProfile(recommendGroups.get(position));
			break;
		case R.id.lv_my_group:
			// position 0 is the header view
			if (position > 0) {
				openChat(myGroups.get(position - 1));
			}
			break;
		}
	}

	// 打开聊天界面
	private void openChat(GroupVO groupVO) {
		Intent chatIntent = new Intent(this, ChatActivity.class);
		// The chat screen gets both getGid and getId, under the keys gid and groupId, plus the
		// display name.
		chatIntent.putExtra("gid", groupVO.getGid());
		chatIntent.putExtra("groupName", groupVO.getGroupName());
		chatIntent.putExtra("groupId", groupVO.getId());
		startActivity(chatIntent);
	}

	// 打开群资料界面
	private void openGroupProfile(GroupVO groupVO) {
		Intent groupProfileIntent = new Intent(this, GroupProfileAvtivity.class);
		groupProfileIntent.putExtra("groupId", groupVO.getId());
		startActivity(groupProfileIntent);
	}

	// 打开具体分类界面
	private void openCategory(LabelSetVO labelSetVO) {
		Intent intent = new Intent(this, SearchGroupActivity.class);
		// Type 2 opens the search screen filtered to one category, identified by its id and
		// labelled with its name.
		intent.putExtra("type", 2);
		intent.putExtra("categoriesId", labelSetVO.getId());
		intent.putExtra("name", labelSetVO.getName());
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here and consumed by returning true, so it always finishes this screen
		// through closeActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
