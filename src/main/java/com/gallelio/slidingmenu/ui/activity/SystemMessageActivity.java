/*
 * Lists system notifications. onCreate sends the user home when UserService.loginIM returns false.
 * Otherwise it wires the views, resets the unread count in ConfigInfoPrefs, shows the loading
 * overlay and fetches messages from ContactRecordService on an AsyncTask. onPostExecute hides the
 * overlay and then either fills the DragListView through SystemMessageAdapter or shows the error.
 * onNewIntent repeats the reset and the reload. Tapping a row marks it read, saves it and opens a
 * page chosen by its rank. Both the back key and the back icon go through exitPage.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.ConfigInfoPrefs;
import com.gallelio.slidingmenu.service.ContactRecordService;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.adapter.SystemMessageAdapter;
import com.gallelio.slidingmenu.ui.component.DragListView;
import com.gallelio.slidingmenu.ui.vo.FriendEntry;
import com.velrilin.main.R;

import java.util.List;

/**
 * 
 * 功能描述：系统通知页面
 */

public class SystemMessageActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener, DragListView.OnRefreshListener {

	private View errorLayout;
	
	private DragListView listView;
	private SystemMessageAdapter messageAdapter;
	
	private List<FriendEntry> messages;
	
	private ContactRecordService messageService;
	
	/**** 加载流 ****/
	private View loadingLayout;
    private TextView descriptionText;
    private Button refreshBtn;
	private AnimationDrawable loadingAnimation;
	
	
	/**
	 * The entry's remark is sent as the target uid, and its source type's code as "sourceType".
	 */
	private void openRequestInput(FriendEntry f) {
		Intent intent = new Intent(this, InputRequestContentActivity.class);
		intent.putExtra("targetUid", f.getRemark());
		intent.putExtra("sourceType", f.getSourceType().getTypeCode());
		startActivity(intent);
	}
	
	// 打开新话题、回答、提问详情
	private void openDetail(FriendEntry f, int position, boolean isHall) {
		// Entries with an empty company open nothing; otherwise the company value is sent as "fid"
		// along with the row position. isHall true opens QuestionDetailActivity, false opens
		// NewHallDetailActivity.
		if (!CommonUtils.isNullOrEmpty(f.getCompany())) {
			Intent intent;
			if(isHall){
				intent = new Intent(this, QuestionDetailActivity.class);
			}else{
				intent = new Intent(this, NewHallDetailActivity.class);
			}
			intent.putExtra("fid", f.getCompany());
			intent.putExtra("position", position);
			startActivityForResult(intent, 0);
		}
	}
	
	
	/**
	 * A null or empty description falls back to the netconnecterror string. With messages already
	 * listed, the error appears as a short toast and the list stays visible. With none, the error
	 * layout is shown with its refresh button hidden.
	 */
	private void showError(String description){
		if(CommonUtils.isNullOrEmpty(description)){
			description = getString(R.string.netconnecterror);
		}
		if(!CommonUtils.isListEmpty(messages)){
			showShortToast(description);
		}else{
			errorLayout.setVisibility(View.VISIBLE);
			refreshBtn.setVisibility(View.GONE);
	        descriptionText.setText(description);
		}
	}
	
	private void loadMessages(){
        // messages is assigned on the background thread and read in onPostExecute on the UI
        // thread. On failure, only the exception message is kept and the previous messages remain.
        new AsyncTask<Void, Void, Boolean>() {
        	@Override
    		protected Boolean doInBackground(Void... params) {
    			try {
    				messages = messageService.loadContacts();
    				return true;
    			} catch (Exception e) {
    				errorMessage = e.getMessage();
    				return false;
    			}
    		}

    		@Override
    		protected void onPostExecute(Boolean success) {
    			hideLoading();
    			if (success) {
    				refreshList();
    			} else {
    				showError(errorMessage);
    			}
    		}
        }.execute();
	}
	
	private void refreshList(){
		if(!CommonUtils.isListEmpty(messages)){
			if(messageAdapter == null){
				messageAdapter = new SystemMessageAdapter(this);
				messageAdapter.setItems(messages);
				listView.setAdapter(messageAdapter);
			}else{
				messageAdapter.setItems(messages);
				messageAdapter.notifyDataSetChanged();
			}
		}else{
			// An empty result is reported through showError. Because messages is empty, this
			// always shows the full error layout rather than a toast.
			showError("暂无系统消息");
		}
	}
	

	private void initViews(){
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("系统通知");
		
		listView = (DragListView) findViewById(R.id.list);
		// Pull gestures are disabled, which is why onRefresh and onLoadMore are left empty.
		listView.setPullType(DragListView.ListViewPullType.LV_DISABLE);
		listView.setOnRefreshListener(this);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(this);
		
		loadingLayout = findViewById(R.id.layout_loading_stream);
		// The loading image's background must be an AnimationDrawable, or this cast throws.
		loadingAnimation = (AnimationDrawable) ((ImageView)findViewById(R.id.iv_loading_in)).getBackground();
		
		errorLayout = findViewById(R.id.layout_error_stream);
		descriptionText = (TextView) findViewById(R.id.tv_description);
		refreshBtn = (Button) findViewById(R.id.btn_refresh);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.iv_back:
			exitPage();
			break;
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mario_custom_listview);
		
		messageService = new ContactRecordService(this);
		
		// When IM login fails, initViews never runs. The null checks in showLoading and
		// hideLoading keep those methods harmless in that state.
		if (!new UserService(this).loginIM()) {
			goHome();
			finish();
		} else {
			initViews();
			ConfigInfoPrefs.getInstance(this).setSystemMsgNum(0);
			
			showLoading();
			loadMessages();
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row is flagged as added, redrawn through refreshList and saved, which stores it as
		// read.
		FriendEntry f = messages.get(position);
		f.setAdded(true);
		refreshList();
		// 更新为已读
		messageService.saveContact(f);
		// Ranks 1 and 2 open NewHallDetailActivity, and ranks 3, 4 and 9 open
		// QuestionDetailActivity. Rank 6 opens the request input page, and any other rank is only
		// marked read.
		switch (f.getRank()) {
		case 1:
		case 2:
			openDetail(f, position, false);
			break;
		case 3:
		case 4:
		case 9:
			openDetail(f, position, true);
			break;
		case 6:
			openRequestInput(f);
			break;
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here, and every other key goes to the superclass.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handled = true;
			exitPage();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	private void exitPage(){
		// When TabActivity.active is false, the tab screen is started before this page finishes.
		if(!TabActivity.active){
			goToTabActivity();
		}
		finish();
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Each new intent resets the unread count and reloads the list.
		ConfigInfoPrefs.getInstance(this).setSystemMsgNum(0);
		
		showLoading();
		loadMessages();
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
	public void onRefresh() {
		
	}
	
	
	@Override
	public void onLoadMore() { 
		
	}
	
	

	public void showLoading() {
		// Returns early when initViews has not run, as after a failed IM login.
		if (loadingLayout == null || errorLayout == null || loadingAnimation == null) {
			return;
		}
		loadingLayout.setVisibility(View.VISIBLE);
		loadingAnimation.start();
		
		errorLayout.setVisibility(View.GONE);
	}
	
	private void hideLoading() {
		if (loadingLayout == null || errorLayout == null || loadingAnimation == null) {
			return;
		}
		loadingLayout.setVisibility(View.GONE);
		loadingAnimation.stop();
		
		// Both showLoading and hideLoading hide the error layout. showError may reveal it again
		// right after hideLoading in onPostExecute.
		errorLayout.setVisibility(View.GONE);
	}
	
}
