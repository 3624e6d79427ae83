/*
 * Searches users by keyword and pages through the results, leading to a profile screen or a
 * friend-request screen. Tapping tv_cancel reads and trims the keyword, and searchUsers fetches
 * the first page at offset 0 into the shared users list. showResults then switches between the
 * list and an empty-state panel and sets the list's load-more state. Reaching the end of the list
 * calls onLoadMore, which fetches the next page at offset users.size(), appends it and calls
 * showResults again. Failures appear as toasts.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.AppUiHelper;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.FriendService;
import com.gallelio.slidingmenu.ui.adapter.FindFriendAdapter;
import com.gallelio.slidingmenu.ui.component.DragListView;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;

import java.util.List;

public class SearchAndInviteFriendActiviy extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DragListView.OnRefreshListener{
	
	private TextView titleView;
	private ImageView backView;
	private TextView cancelView;
	private EditText keywordEdit;
	private DragListView listView;
	private View errorView;
	private TextView descriptionView;
	private Button refreshButton;
	/**
	 * Holds every loaded page; a new search replaces it and load-more grows it. List positions
	 * index into it directly.
	 */
	private List<UserVO> users;
	private FindFriendAdapter adapter;
	private FriendService friendService;
	/**
	 * Set only when the search is tapped, so load-more asks for later pages of the same search
	 * even if the text field has since changed.
	 */
	private String keyword;
	/**
	 * Size of each request; showResults also uses it to judge whether more pages may exist.
	 */
	private int pageSize = 20;
	
	private void initViews(){
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("查找好友");
		backView = (ImageView) findViewById(R.id.iv_back);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);
		
		cancelView = (TextView) findViewById(R.id.tv_cancel);
		cancelView.setOnClickListener(this);
		
		keywordEdit = (EditText) findViewById(R.id.edit_keywords);
		keywordEdit.setHint("手机/姓名/单位");
		
		listView = (DragListView) findViewById(R.id.list);
		// The list offers only load-more, which is why onRefresh is empty.
		listView.setPullType(DragListView.ListViewPullType.LV_ONLY_LOAD_MORE);
		listView.setDividerHeight(0);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		
		errorView = findViewById(R.id.layout_error_stream);
		descriptionView = (TextView) findViewById(R.id.tv_description);
		refreshButton = (Button) findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(this);
	}
	
	private void showEmpty(){
		dismissLoadingDialog();
		errorView.setVisibility(View.VISIBLE);
		// The refresh button is hidden because the no-results state offers no retry.
		refreshButton.setVisibility(View.GONE);
		descriptionView.setText("很遗憾，没有找到结果，试试其他关键词吧！");
	}
	
	private void searchUsers(){
		showLoading();
		new AsyncTask<Void, Void, Boolean>(){
			
			@Override
			protected Boolean doInBackground(Void... params) {
				try{
					// Offset 0 means a new search replaces the earlier results instead of
					// appending to them.
					users = friendService.searchUsers(keyword, 0, pageSize);
					return true;
				}catch(Exception ex){
					errorMessage = ex.getMessage();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				dismissLoadingDialog();
				if(result){
					showResults();
				}else{
					if(!CommonUtils.isNullOrEmpty(errorMessage)){
						showShortToast(errorMessage);
						// Cleared after it is shown, so a later failure without a message shows
						// the generic network string and not a stale one.
						errorMessage = null;
					}else{
						showShortToast(getString(R.string.netconnecterror));
					}
				}
			}
		}.execute();
	}
	
	private void showResults(){
		if(CommonUtils.isListEmpty(users)){
			listView.setVisibility(View.GONE);
			showEmpty();
		}else{
			listView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
			// A full last page means more results may follow
			if (users.size() % pageSize == 0) {
				// With pageSize 20, 40 users gives LV_NORMAL; 35 users gives LV_OVER.
				listView.setLoadMoreState(DragListView.LoadMoreState.LV_NORMAL);
			} else {
				listView.setLoadMoreState(DragListView.LoadMoreState.LV_OVER);
			}
			// The adapter is created once and only given new data after that.
			if(adapter == null){
				adapter = new FindFriendAdapter(SearchAndInviteFriendActiviy.this, listView);
				adapter.setData(users, BonConstants.FindFriendType.SEARCHFRIEND);
				listView.setAdapter(adapter);
			}else{
				adapter.setData(users, BonConstants.FindFriendType.SEARCHFRIEND);
				adapter.notifyDataSetChanged();
			}
			// The listener is attached again on each call; it reads users when a row is tapped, so
			// it sees the current list.
			adapter.setListener(new FindFriendAdapter.OnAddFriendListener() {
				@Override
				public void onAddFriend(int position) {
					UserVO user = users.get(position);
					Intent it = new Intent(SearchAndInviteFriendActiviy.this, InputRequestContentActivity.class);
					it.putExtra("targetUid", user.getUserId());
					// Passes the target uid and the SYSTEM_SEARCH source code to the request
					// screen.
					it.putExtra("sourceType", BonConstants.FriendSourceType.SYSTEM_SEARCH.getTypeCode());
					startActivity(it);
				}
			});
		}
	}

	@Override
	public void onRefresh() {
		// Only load-more is enabled for this list
	}

	@Override
	public void onLoadMore() {
		new AsyncTask<Void, Void, Boolean>(){
			List<UserVO> found;
			@Override
			protected Boolean doInBackground(Void... params) {
				try{
					// The next offset is the count already loaded: with 20 users, the request
					// starts at 20. This relies on users from an earlier search.
					found = friendService.searchUsers(keyword, users.size(), pageSize);
					return true;
				}catch(Exception ex){
					errorMessage = ex.getMessage();
					return false;
				}
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if(result){
					// An empty page leaves users unchanged.
					if(!CommonUtils.isListEmpty(found)){
						users.addAll(found);
					}
					showResults();
					// Set after showResults because its size check alone would mark 40 users as
					// LV_NORMAL again even though the last page came back empty.
					if(CommonUtils.isListEmpty(found)){
						listView.setLoadMoreState(DragListView.LoadMoreState.LV_OVER);
					}
				}else{
					if(!CommonUtils.isNullOrEmpty(errorMessage)){
						showShortToast(errorMessage);
						errorMessage = null;
					}else{
						showShortToast(getString(R.string.netconnecterror));
					}
				}
			}
			
		}.execute();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.tv_cancel:
			hideKeyboard();
			// The keyboard is hidden before the trimmed text becomes the keyword for the new
			// search.
			keyword = keywordEdit.getText().toString().trim();
			searchUsers();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_group_main);
		friendService = new FriendService(this);
		initViews();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The profile opens only when the user-info check passes.
		if (AppUiHelper.checkUserInfoComplete(this)) {
			UserVO user = users.get(position);
			Intent t = new Intent(this, ProfileFriendActivity.class);
			t.putExtra("uid", user.getUserId());
			startActivity(t);
		}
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
}
