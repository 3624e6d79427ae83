/*
 * Shows the users matched by a contact sync. onCreate reads a serialized UserVO list from the
 * "list" intent extra and wires up the title bar, the count label and the grid. refreshUserList
 * then writes the count into the label and hands the list to the inner grid adapter. The adapter
 * reuses item views through a holder stored as each view's tag and loads avatars through the
 * shared ImageLoader. The back icon only closes this page, while the next button opens TabActivity
 * with FLAG_ACTIVITY_CLEAR_TOP and then closes this page.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 
 * 功能描述：同步后页面
 */

public class ShowContactDataActivity extends BaseActivity implements View.OnClickListener{

	// 显示同步结果
	private TextView tvMatchFriendNum;
	
	// 好友列表
	private GridView gvFriend;
	
	private TextView tvTitle;
	private ImageView ivBack;
	
	private Button btnNext;
	
	// 匹配的好友
	private List<UserVO> userList;
	
	private UserListAdapter userAdapter;
	
	
	/**
	 * When the list is null or empty nothing changes: the label keeps its layout text and the grid
	 * gets no adapter. The adapter is created only on the first non-empty call; later calls swap
	 * in the list and notify the grid.
	 */
	private void refreshUserList(){
		if(!CommonUtils.isListEmpty(userList)){
			tvMatchFriendNum.setText(String.valueOf(userList.size()));
			
			if(userAdapter == null){
				userAdapter = new UserListAdapter(this);
				userAdapter.setUsers(userList);
				gvFriend.setAdapter(userAdapter);
			}else{
				userAdapter.setUsers(userList);
				userAdapter.notifyDataSetChanged();
			}
		}
	}
	
	
	private void initViews(){
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("拓展人脉圈子");
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		
		tvMatchFriendNum = (TextView) findViewById(R.id.tv_match_friend_num);
		gvFriend = (GridView) findViewById(R.id.gv_friend);
		
		btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_next:
			Intent intentAct = new Intent(this, TabActivity.class);
			// With CLEAR_TOP, an instance of TabActivity already in the task has the activities
			// above it cleared, instead of a second copy being stacked on top.
			intentAct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentAct);
			finish();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.show_contact_data_main);
		
		// The cast is unchecked. If the extra is missing, userList stays null, which
		// refreshUserList treats as an empty list.
		userList = (List<UserVO>) getIntent().getSerializableExtra("list");
		
		// initViews must run before refreshUserList, because that method writes to the label and
		// grid that initViews looks up.
		initViews();
		
		refreshUserList();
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
	
	
	
	class UserViewHolder{
		ImageView avatarView;
		TextView nameView;
		TextView positionView;
	}
	
	class UserListAdapter extends BaseAdapter{
		 private List<UserVO> users;
		 private Context context;

         public UserListAdapter(Context context) {
             this.context = context;
         }

         public void setUsers(List<UserVO> users) {
        	 this.users = users;
         }

		@Override
		public int getCount() {
			// Reports 0 for a null or empty list, so the grid asks for no rows. getItem and
			// getView index users directly and rely on this guard.
			return !CommonUtils.isListEmpty(users) ? users.size() : 0;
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
			UserViewHolder holder;
			// A null convertView means a new row, so the row is inflated and its three child views
			// are cached in a holder set as the tag. A recycled row gets its holder back from the
			// tag, so findViewById runs once per row view.
			if (convertView == null) {
				holder = new UserViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.show_contact_item, null);
				holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_user_avatar);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_user_name);
				holder.positionView = (TextView) convertView.findViewById(R.id.tv_user_position);
				convertView.setTag(holder);
			} else {
				holder = (UserViewHolder) convertView.getTag();
			}
			UserVO user = users.get(position);
			// Every field is rebound on each call because a recycled row still shows the previous
			// user's avatar, name and position.
			ImageLoader.getInstance().displayImage(user.getAvatarUrl(), holder.avatarView, ImageOptions.defaultItemOptions());
			holder.nameView.setText(user.getNickName());
			holder.positionView.setText(user.getPostion());
			
			return convertView;
		}
		
	}
	
}
