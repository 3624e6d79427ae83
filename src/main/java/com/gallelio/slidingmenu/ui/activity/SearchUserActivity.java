/*
 * Lets the user search for people to invite to answer a question and toggle them in or out of a
 * pending list held by GallelioApplication, capped at 10. searchUsers fetches the first page of 20
 * through QuestionService in an AsyncTask. showResults binds that page to the list and sets
 * whether more pages may exist, and onLoadMore appends later pages by offset. After each toggle,
 * updateTitle refreshes the pending count in the title. btn_right calls refreshUsers on the
 * application, sets result code 8225 and finishes.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.QuestionService;
import com.gallelio.slidingmenu.ui.GallelioApplication;
import com.gallelio.slidingmenu.ui.adapter.InviteAnswerAdapter2;
import com.gallelio.slidingmenu.ui.component.DragListView;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;

import java.util.List;

public class SearchUserActivity extends BaseActivity  implements View.OnClickListener, DragListView.OnRefreshListener {
	private TextView titleView;
	/**
	 * Number of users asked for in each search request; showResults also uses it to decide whether
	 * another page may exist.
	 */
	private final int pageSize = 20;
	private QuestionService userService;
	private EditText keywordEdit;
	private TextView searchCancelView;
	private Button refreshButton;
	
	private View loadingLayout;
	private View errorLayout;
	private AnimationDrawable loadingAnimation;
	private TextView descriptionView;
	private DragListView resultList;
	/** 用户列表adapter */
	private InviteAnswerAdapter2 userAdapter = null;
	/**
	 * Accumulated search results: the first page plus any pages loaded later. Its size serves as
	 * the offset for the next page.
	 */
	private List<UserVO> users = null;
	
	private String keyword;

	/**
	 * 判断用户指定用户是否被选上.
	 * 
	 * @param user
	 * @return true-已经被选中,false-没有被选中
	 */
	private boolean isUserSelected(UserVO user) {
		// Users are matched by user id rather than by object, so a user returned by a fresh search
		// still counts as selected.
		boolean result = false;
		List<UserVO> selectedUsers = GallelioApplication.getInstance().getPendingUsers();
		for (UserVO tmp : selectedUsers) {
			if (tmp.getUserId().equals(user.getUserId())) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	private void initViews() {
		ImageView backImage = (ImageView) findViewById(R.id.iv_back);
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("邀请回答("+GallelioApplication.getInstance().getPendingUsers().size()+"/10)");
		
		Button btnFinish = (Button) findViewById(R.id.btn_right);
		btnFinish.setBackgroundColor(Color.TRANSPARENT);// 去掉btn背景变化
		btnFinish.setVisibility(View.VISIBLE);
		btnFinish.setText("确定");
		btnFinish.setOnClickListener(this);
		
		keywordEdit = (EditText) findViewById(R.id.edit_keywords);
		
		searchCancelView = (TextView) findViewById(R.id.tv_search_cancel);
		searchCancelView.setOnClickListener(this);
		
		/**初始化两个动画布局以及loading动画.*/
		loadingLayout = findViewById(R.id.layout_loading);
		ImageView loadingImageView = (ImageView) findViewById(R.id.iv_loading_in);
		loadingAnimation = (AnimationDrawable) loadingImageView.getBackground();
		
		errorLayout= findViewById(R.id.layout_error);
		descriptionView = (TextView) findViewById(R.id.tv_description);
		refreshButton = (Button) findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(this);
		
		resultList = (DragListView) findViewById(R.id.lv_search_result);
		resultList.setVisibility(View.GONE);
		resultList.setDividerHeight(0);
		// Only load-more pulling is enabled, so onLoadMore drives paging and onRefresh is left
		// empty.
		resultList.setPullType(DragListView.ListViewPullType.LV_ONLY_LOAD_MORE);
		resultList.setOnRefreshListener(this);
	}

	/**
	 * 更新刷新时间.
	 */
	private void updateRefreshTime() {
		if (resultList != null) {
			String ct = CommonUtils.formatTimestamp(System.currentTimeMillis(), false);
			ct = "上次刷新 : "+ ct;
			resultList.setLastRefreshTime(ct);
		}
	}
	
	private void showLoadingLayout(){
		// Returns without doing anything if called before initViews has bound the views;
		// hideLoading uses the same guard.
		if(loadingLayout==null || errorLayout==null
				|| loadingAnimation==null) return;
		
		loadingLayout.setVisibility(View.VISIBLE);
		loadingAnimation.start();
		
		/**隐藏错误动画.*/
		errorLayout.setVisibility(View.GONE);
	}
	private void showEmptyResult(){
		dismissLoadingDialog();
		errorLayout.setVisibility(View.VISIBLE);
		refreshButton.setVisibility(View.GONE);
		descriptionView.setText("很遗憾，没有找到结果，试试其他关键词吧！");
	}
	
	private void hideLoading(){
		if(loadingLayout==null || errorLayout==null
				|| loadingAnimation==null) return;
		
		loadingLayout.setVisibility(View.GONE);
		loadingAnimation.stop();
		
		/**隐藏错误动画.*/
		errorLayout.setVisibility(View.GONE);
	}
	
	private void searchUsers(){
		// An empty box only shows a toast, and no request is made.
		if(CommonUtils.isNullOrEmpty(keywordEdit.getText().toString())){
			showShortToast("请输入搜索关键字");
		}else{
			keyword = keywordEdit.getText().toString();
			hideKeyboard();
			// If results are already on screen, the loading dialog is used; otherwise the inline
			// loading layout fills the blank area.
			if(!CommonUtils.isListEmpty(this.users)){
				showLoading();
			}else{
				showLoadingLayout();
			}
			new AsyncTask<Void, Boolean, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					boolean result = false;
					try {
						// A new search always starts again at offset 0 and replaces users instead
						// of appending to it.
						users = userService.searchUsers(keyword, pageSize, 0);
						result = true;
					} catch (Exception e) {
						errorMessage = e.getMessage();
						result = false;
					}
					return result;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					// Both loading indicators are cleared, because either one may have been shown
					// before the task started.
					dismissLoadingDialog();
					hideLoading();
					if(result){
						showResults();
					}else{
						showError(errorMessage);
					}
				}
			}.execute();
		}
	}
	private void showResults(){
		if(!CommonUtils.isListEmpty(this.users)){
			resultList.setVisibility(View.VISIBLE);
			// A full last page means more results may exist. For example, 40 users gives 40 % 20
			// == 0 and keeps load-more enabled, while 35 users marks the list as finished.
			if (this.users.size() % pageSize == 0) {
				resultList.setLoadMoreState(DragListView.LoadMoreState.LV_NORMAL);
			} else {
				resultList.setLoadMoreState(DragListView.LoadMoreState.LV_OVER);
			}
			resultList.onRefreshComplete();
			updateRefreshTime();
			
			searchCancelView.setText("取消");
			if(userAdapter==null){
				userAdapter = new InviteAnswerAdapter2(this);
				userAdapter.setUsers(this.users);
				resultList.setAdapter(userAdapter);
			}else{
				userAdapter.setUsers(this.users);
				userAdapter.notifyDataSetChanged();
			}
			// The listener is set again on every call, replacing the previous one on the same
			// adapter.
			userAdapter.setListener(new InviteAnswerAdapter2.OnInviteItemClickListener() {
				
				@Override
				public void onInviteClick(UserVO user) {
					// A selected user is removed from the pending list. Any other user is added
					// only while fewer than 10 are pending; otherwise a toast explains the limit.
					if(isUserSelected(user)){
						List<UserVO> tmpGroups = GallelioApplication.getInstance().getPendingUsers();
						for(int i=0;i<tmpGroups.size();i++){
							if(tmpGroups.get(i).getUserId().equals(user.getUserId())){
								tmpGroups.remove(i);
							}
						}
						userAdapter.notifyDataSetChanged();
					}else{
						if(GallelioApplication.getInstance().getPendingUsers().size()<10){
							GallelioApplication.getInstance().getPendingUsers().add(user);
							userAdapter.notifyDataSetChanged();
						}else{
							showShortToast("最多只能选择10个用户");
						}
					}
					updateTitle();
				}
			});
		}else{
			// With no results, the button is labelled for a new query and the empty message is
			// shown.
			searchCancelView.setText("查询");
			showEmptyResult();
		}
	}
	
	public void showError(String errorMessage) {
		hideLoading();
		// A missing message falls back to the netconnecterror string.
		if (CommonUtils.isNullOrEmpty(errorMessage)) {
			errorMessage = getString(R.string.netconnecterror);
		}
		
		// If results are on screen, the error is only a toast, so the list stays visible. If there
		// are none, the error layout shows the message and a refresh button that runs searchUsers
		// again.
		if (!CommonUtils.isListEmpty(users)) {
			showShortToast(errorMessage);
		}else{
			errorLayout.setVisibility(View.VISIBLE);
			refreshButton.setVisibility(View.VISIBLE);
			refreshButton.setText("刷新");
			descriptionView.setText(errorMessage);
		}
	}

	@Override
	public void onLoadMore() {
		new AsyncTask<Void, Boolean, Boolean>() {
			private List<UserVO> newUsers;

			@Override
			protected Boolean doInBackground(Void... params) {
				boolean result = false;
				try {
					// The offset is the number of users already loaded; for example, after one
					// full page the request starts at 20.
					newUsers = userService.searchUsers(keyword, pageSize, users.size());
					result = true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
					result = false;
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					if (!CommonUtils.isListEmpty(newUsers))
						users.addAll(newUsers);
					showResults();
					// This check runs after showResults because showResults sets the normal state
					// whenever the size is a multiple of 20. With 40 users loaded and an empty
					// next page, the list would otherwise keep offering more.
					if (CommonUtils.isListEmpty(newUsers))
						resultList.setLoadMoreState(DragListView.LoadMoreState.LV_OVER);
				} else
					showError(errorMessage);
			}
		}.execute();
	}

	@Override
	public void onRefresh() {}
	
	public void updateTitle(){
		titleView.setText("邀请回答("+GallelioApplication.getInstance().getPendingUsers().size()+"/10)");
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_right:
			hideKeyboard();
			GallelioApplication.getInstance().refreshUsers();
			setResult(8225);
			finish();
			break;
		case R.id.tv_search_cancel:
			// The button toggles. With results, it clears them, resets its label and hides the
			// list; without results, it runs a search.
			if(!CommonUtils.isListEmpty(this.users)){
				this.users.clear();
				userAdapter.notifyDataSetChanged();
				searchCancelView.setText("查询");
				resultList.setVisibility(View.GONE);
			}else{
				searchUsers();
			}
			break;
		case R.id.btn_refresh:
			searchUsers();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_search_user);
		// The service must exist before any search, and searches can only start from the views
		// that initViews sets up next.
		userService = new QuestionService(this);
		initViews();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Page pause and resume are reported to StatService together with the activity lifecycle.
		StatService.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
