/*
 * Filters a group's member list, passed in as the serializable "list" extra, by nickname and shows
 * the matches. Tapping tv_cancel reads the trimmed keyword, and filterUsers builds filteredUsers
 * from allUsers on the UI thread. refreshList then shows the matches or an empty message. Tapping
 * a match opens ProfileFriendActivity for that user, but only if AppUiHelper.checkUserInfoComplete
 * allows it.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.AppUiHelper;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.ui.adapter.GroupMemberAdapter;
import com.gallelio.slidingmenu.ui.component.DragListView;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;

import java.util.ArrayList;
import java.util.List;

public class SearchGroupUserActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	/**
	 * Full member list from the intent. It is never changed here, so each filter starts again from
	 * the complete list.
	 */
	private List<UserVO> allUsers;
	/**
	 * Matches from the last filter, which onItemClick indexes by row position. It stays null until
	 * the first filter runs over a non-empty list.
	 */
	private List<UserVO> filteredUsers;
	private GroupMemberAdapter userAdapter;

	private TextView titleView;	
	private ImageView backImageView;
	private TextView cancelView;
	private EditText keywordsEditText;
	private DragListView userListView;
	private View errorLayout;
	private TextView descriptionView;
	private Button refreshButton;
	
	private String keyword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_group_user_main);
		allUsers=(List<UserVO>)getIntent().getSerializableExtra("list");
		initViews();
	}
	
	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("群成员");
		backImageView = (ImageView) findViewById(R.id.iv_back);
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(this);
		
		cancelView = (TextView) findViewById(R.id.tv_cancel);
		cancelView.setOnClickListener(this);
		
		keywordsEditText = (EditText) findViewById(R.id.edit_keywords);
		userListView = (DragListView) findViewById(R.id.list);
		userListView.setPullType(DragListView.ListViewPullType.LV_DISABLE);
		userListView.setDividerHeight(0);
		userListView.setOnItemClickListener(this);
		
		errorLayout = findViewById(R.id.layout_error);
		descriptionView = (TextView) findViewById(R.id.tv_description);
		refreshButton = (Button) findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(this);
	}
	
	private void showEmptyView(){
		dismissLoadingDialog();
		errorLayout.setVisibility(View.VISIBLE);
		refreshButton.setVisibility(View.GONE);
		descriptionView.setText("很遗憾，没有找到结果，试试其他关键词吧！");
	}
	
	/**
	 * Keeps each user whose nickname contains keyword as a case-sensitive substring; for example,
	 * keyword "an" keeps "Dan" but not "Ann". An empty keyword matches every user, since
	 * indexOf("") is 0. If allUsers is null or empty, filteredUsers keeps its previous value.
	 */
	private void filterUsers(){
		showLoading();
		if (!CommonUtils.isListEmpty(allUsers)) {
			filteredUsers = new ArrayList<UserVO>();
			for (UserVO user : allUsers) {
				if (user.getNickName().indexOf(keyword) !=-1) {
					filteredUsers.add(user);
				}
			}
		}
		dismissLoadingDialog();
		refreshList();
	}

	protected void refreshList(){
		// The adapter is built once on the first non-empty result and afterwards only has its
		// users swapped. When nothing matches, the list is hidden and the empty message is shown.
		if(!CommonUtils.isListEmpty(this.filteredUsers)){
			userListView.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
			if(userAdapter==null){
				userAdapter = new GroupMemberAdapter(this);
				userAdapter.setUsers(filteredUsers);
				userListView.setAdapter(userAdapter);
			}else{
				userAdapter.setUsers(filteredUsers);
				userAdapter.notifyDataSetChanged();
			}
		}else{
			userListView.setVisibility(View.GONE);
			showEmptyView();
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_cancel:
			hideKeyboard();
			// The keyword is trimmed before filtering, so leading or trailing spaces typed in the
			// box do not affect matching.
			keyword = keywordsEditText.getText().toString().trim();
			filterUsers();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
		// The member profile opens only when checkUserInfoComplete returns true. Members without a
		// user id are skipped, because the profile is opened by that id.
		if(AppUiHelper.checkUserInfoComplete(this)){
			UserVO user = filteredUsers.get(position);
			if(CommonUtils.isNullOrEmpty(user.getUserId())) return;
			
			Intent intent = new Intent(this, ProfileFriendActivity.class);
			intent.putExtra("uid", user.getUserId());
			startActivity(intent);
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
