/*
 * Screen of entry rows for finding friends. onCreate creates the two services, wires every row to
 * onClick and starts loadMatchInfo, a background task whose counts array feeds updateMatchInfo on
 * the UI thread. Each row opens a screen directly, opens FindFriendActivity with a type through
 * openFindFriend, or runs syncContacts. syncContacts uploads contacts behind a loading dialog and
 * reports how many friends were added. Both tasks pass failure text through the inherited
 * errorMessage field.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.FriendService;
import com.gallelio.slidingmenu.service.UserService;
import com.velrilin.main.R;

public class AddFriendNewActivity extends BaseActivity implements View.OnClickListener {
	private View contactFindLayout;// 通讯录找人
	private View canPeopleLayout;// 可能认识的人
	private View labelFindLayout;// 标签匹配人
	private View nearbyLayout;// 附近的人
	private View recommendLayout;// 系统推荐的人
	
	private TextView lastMatchText;// 上次匹配天数文字
	private TextView matchCountText;// 找到几人文字
	private ImageView backButton; // 返回按钮
	private TextView titleText; // 标题
	private FriendService friendMatchService;	
	private View searchFriendLayout;
	/**
	 * Set only by updateMatchInfo; matchCount stays 0 until the counts load, so tapping the
	 * may-know row before then shows the no-recommendation toast.
	 */
	private int lastMatchDays;
	private int matchCount;
	/**
	 * Index 0 is the number of days since the last contact match, negative meaning never matched,
	 * and index 1 is the match count.
	 */
	private int[] matchResult;
	private UserService contactSyncService;
	
	/**
	 * Every type sets the type extra; only MAY_KNOWN also passes friendNum, the count shown on
	 * this screen.
	 */
	private void openFindFriend(BonConstants.FindFriendType findFriendType ){
		Intent findFriendIntent = new Intent(AddFriendNewActivity.this, FindFriendActivity.class);
		switch (findFriendType) {
		case MAY_KNOWN:
			findFriendIntent.putExtra("type", BonConstants.FindFriendType.MAY_KNOWN);
			findFriendIntent.putExtra("friendNum", matchCount);
			break;
		case NEARBY:
			findFriendIntent.putExtra("type", BonConstants.FindFriendType.NEARBY);
			break;
		case SYSRECOMMEND:
			findFriendIntent.putExtra("type", BonConstants.FindFriendType.SYSRECOMMEND);
			break;
		}
		startActivity(findFriendIntent);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.layout_contact_find:
			syncContacts();
			break;
		case R.id.layout_can_people:
			// With no loaded matches the list screen is not opened; a toast is shown instead.
			if(matchCount<1){
				showShortToast("无人脉推荐");
				return;
			}
			openFindFriend(BonConstants.FindFriendType.MAY_KNOWN);
			break;
		case R.id.layout_search_friend:
			startActivity(new Intent(this, SearchAndInviteFriendActiviy.class));
			break;			
		case R.id.layout_label_find:
			startActivity(new Intent(this, FindFriendByLabelActivity.class));
			break;
		case R.id.layout_nearby:
			openFindFriend(BonConstants.FindFriendType.NEARBY);
			break;
		case R.id.layout_recommend: 
			openFindFriend(BonConstants.FindFriendType.SYSRECOMMEND);
			break;
		}
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_friend_tip);

		friendMatchService = new FriendService(this);
		contactSyncService = new UserService(this);
		initViews();

		loadMatchInfo();
    }
	
	private void initViews(){
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText("添加好友");
		
    	backButton = (ImageView)findViewById(R.id.iv_back);
    	backButton.setVisibility(View.VISIBLE);
    	backButton.setOnClickListener(this); 
    	contactFindLayout = findViewById(R.id.layout_contact_find);
    	contactFindLayout.setOnClickListener(this); 
    	canPeopleLayout = findViewById(R.id.layout_can_people);
    	canPeopleLayout.setOnClickListener(this); 
    	labelFindLayout = findViewById(R.id.layout_label_find);
    	labelFindLayout.setOnClickListener(this);
    	nearbyLayout = findViewById(R.id.layout_nearby);
    	nearbyLayout.setOnClickListener(this);
    	recommendLayout = findViewById(R.id.layout_recommend);
    	recommendLayout.setOnClickListener(this); 
    	lastMatchText = (TextView) findViewById(R.id.tv_up_find_day);
    	matchCountText = (TextView) findViewById(R.id.tv_can_people_num);
    	
    	searchFriendLayout = findViewById(R.id.layout_search_friend);
    	searchFriendLayout.setOnClickListener(this);
    }
	 
	private void loadMatchInfo() {
		new AsyncTask<Void, Integer, Boolean>() {
        	@Override
        	protected Boolean doInBackground(Void... params) {
        		try {
        			// Runs off the UI thread; the array is stored in the field and read only after
        			// onPostExecute brings control back to the UI thread.
        			matchResult = friendMatchService.getFriendCounts();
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
        			updateMatchInfo();
        		}
        		else {
        			// On failure the count texts keep their layout defaults and the exception
        			// message is shown as a toast.
        			showShortToast(errorMessage);
        		}
        	}
        }.execute();
	}
	
	private void syncContacts() {
		showLoadingDialogWithMessage("通讯录匹配中");
    	
    	new AsyncTask<Void, Integer, Boolean>() {
    		private int newFriendCount;
    		
        	@Override
        	protected Boolean doInBackground(Void... params) {
        		try {
        			// uploadContacts returns the number of friends added by this upload, which
        			// decides which tip dialog appears.
        			newFriendCount = contactSyncService.uploadContacts(false);
        			return true;
        		} catch (Exception e) {
        			errorMessage = e.getMessage();
        			return false;
        		}
        	}
        	
        	@Override
        	protected void onPostExecute(Boolean result) {
        		// The loading dialog is closed first, before any tip dialog is shown.
        		dismissLoadingDialog();
        		
        		if (result) {
        			if (newFriendCount > 0) {
        				showTipDialog("本次新增好友"+newFriendCount+"人");
        			}
        			else {
        				showTipDialog("暂无新的通讯录好友");
        			}
        				
        		}
        		else {
        			// An exception without a message shows no dialog, so the user sees only the
        			// loading dialog closing.
        			if (!CommonUtils.isNullOrEmpty(errorMessage)) {
        				showTipDialog(errorMessage);
        			}
        		}
        		
        	}
        }.execute();
	}
	
	/**
	 * 更新上次匹配时间和匹配人数
	 */
	protected void updateMatchInfo() {
		// For {3, 12} the texts read 上次匹配于3天前 and 共有12人; for {-1, 0} the first text says contacts
		// were never matched.
		if (matchResult != null && matchResult.length > 0) {
			lastMatchDays = matchResult[0];
			matchCount = matchResult[1];
			
			if (lastMatchDays < 0) {
				lastMatchText.setText("您还没有匹配过通讯录");
			}
			else {
				lastMatchText.setText("上次匹配于"+lastMatchDays+"天前");
			}
			
			matchCountText.setText("共有"+matchCount+"人");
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
