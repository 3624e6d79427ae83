/*
 * Shows a list of groups in one of three modes picked by the "type" intent extra: keyword search
 * (the default, 1), the groups of one category (2) or all recommended groups (3). onCreate reads
 * the extras and builds the views in initViews. For modes 2 and 3 it then starts loading at once,
 * while mode 1 waits until the user taps tv_cancel. Each load runs its GroupService call in an
 * AsyncTask that stores the result in groups, and refreshList then shows either the list or the
 * empty message on the UI thread. Tapping a row opens GroupProfileAvtivity for the group at that
 * position in groups.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.GroupService;
import com.gallelio.slidingmenu.ui.adapter.GroupListAdapter;
import com.gallelio.slidingmenu.ui.component.DragListView;
import com.gallelio.slidingmenu.ui.vo.GroupVO;
import com.velrilin.main.R;

import java.util.List;

public class SearchGroupActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private int searchType;//1,搜索,2分类,3推荐
	/**
	 * Category id taken from the "categoriesId" extra; it is only read when loading the groups for
	 * mode 2.
	 */
	private String categoriesId;
	/**
	 * Display name taken from the "name" extra; it only appears in the tip text for mode 2.
	 */
	private String groupName;
	private GroupService groupService;
	/**
	 * Result of whichever load ran last. It is written on the background thread and read by
	 * refreshList and onItemClick, so row positions index into this list.
	 */
	private List<GroupVO> groups;

	private TextView titleView;	
	private ImageView backImageView;
	private View searchToolLayout;
	private TextView searchTipView;
	private TextView cancelView;
	private EditText keywordsEditText;
	private DragListView groupListView;
	private GroupListAdapter groupAdapter;
	private View errorStreamLayout;
	private TextView descriptionView;
	private Button refreshButton;
	
	/**
	 * Trimmed text of keywordsEditText, captured when the search is triggered, so the background
	 * search uses the value from the moment of the tap.
	 */
	private String keyword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_group_main);
		searchType = getIntent().getIntExtra("type", 1);
		categoriesId = getIntent().getStringExtra("categoriesId");
		groupName = getIntent().getStringExtra("name");
		
		groupService = new GroupService(this);
		initViews();
		// Mode 1 loads nothing here. An unknown type also leaves the list empty and never starts a
		// load.
		if(searchType==2)
			loadCategoryGroups();
		else if(searchType==3)
			loadAllGroups();
	}
	
	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		backImageView = (ImageView) findViewById(R.id.iv_back);
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(this);
		
		searchToolLayout = findViewById(R.id.layout_search_tool);
		searchTipView = (TextView) findViewById(R.id.tv_seach_tip);
		cancelView = (TextView) findViewById(R.id.tv_cancel);
		cancelView.setOnClickListener(this);
		
		keywordsEditText = (EditText) findViewById(R.id.edit_keywords);
		groupListView = (DragListView) findViewById(R.id.list);
		groupListView.setPullType(DragListView.ListViewPullType.LV_DISABLE);
		groupListView.setDividerHeight(0);
		groupListView.setOnItemClickListener(this);
		
		errorStreamLayout = findViewById(R.id.layout_error_stream);
		descriptionView = (TextView) findViewById(R.id.tv_description);
		refreshButton = (Button) findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(this);
		
		// Only mode 1 shows the search bar; modes 2 and 3 hide it because the intent already fixes
		// their list. An unknown type leaves the title and tip unchanged.
		switch (searchType) {
		case 1:
			titleView.setText("搜索查找群");
			searchTipView.setText("查询结果");
			searchToolLayout.setVisibility(View.VISIBLE);
			break;
		case 2:
			titleView.setText("分类群组");
			searchTipView.setText("分类: "+groupName);
			searchToolLayout.setVisibility(View.GONE);
			break;
		case 3:
			titleView.setText("推荐群组");
			searchTipView.setText("全部推荐");
			searchToolLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The adapter is created once, on the first non-empty result, and reused after that: later
	 * results replace its groups and notifyDataSetChanged redraws the list. A null or empty
	 * groups, such as a search with no match, hides the list and shows the empty message instead.
	 */
	protected void refreshList(){
		if(!CommonUtils.isListEmpty(this.groups)){
			groupListView.setVisibility(View.VISIBLE);
			errorStreamLayout.setVisibility(View.GONE);
			if(groupAdapter==null){
				groupAdapter = new GroupListAdapter(this);
				groupAdapter.setGroups(groups);
				groupListView.setAdapter(groupAdapter);
			}else{
				groupAdapter.setGroups(groups);
				groupAdapter.notifyDataSetChanged();
			}
		}else{
			groupListView.setVisibility(View.GONE);
			showEmptyView();
		}
	}
	
	private void loadAllGroups(){
		showLoading();
		
		// doInBackground runs off the UI thread and only sets groups and errorMessage.
		// onPostExecute runs on the UI thread, closes the loading dialog and then either refreshes
		// the list or toasts the error. If the load fails with a null or empty message, nothing is
		// shown.
		new AsyncTask<Void, Boolean, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean result = false;
				try {
				    groups = groupService.getAllLocalGroups();
					result = true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
					result = false;
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();
				if(result){
					refreshList();
				}else if(!CommonUtils.isNullOrEmpty(errorMessage)) {
					showShortToast(errorMessage);
					errorMessage = null;
				}
			}
		}.execute();
	}
	private void loadCategoryGroups(){
		showLoading();
		
		new AsyncTask<Void, Boolean, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean result = false;
				try {
					// Integer.MAX_VALUE as the size with offset 0 asks for the whole category in
					// one request; there is no paging here because initViews disables pulling on
					// the list.
					groups = groupService.getGroupsByCategory(categoriesId, Integer.MAX_VALUE, 0);
					result = true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
					result = false;
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();
				if(result){
					refreshList();
				}else if(!CommonUtils.isNullOrEmpty(errorMessage)) {
					showShortToast(errorMessage);
					errorMessage = null;
				}
			}
		}.execute();
	}
	private void searchGroups(){
		showLoading();
		
		new AsyncTask<Void, Boolean, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean result = false;
				try {
				    // The search also fetches every match in one request at offset 0, using the
				    // keyword captured in onClick.
				    groups = groupService.searchGroups(keyword, Integer.MAX_VALUE, 0);
					result = true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
					result = false;
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				dismissLoadingDialog();
				if(result){
					refreshList();
				}else if(!CommonUtils.isNullOrEmpty(errorMessage)) {
					showShortToast(errorMessage);
					errorMessage = null;
				}else{
					showShortToast(getString(R.string.netconnecterror));
				}
			}
		}.execute();
	}
	
	/**
	 * The refresh button is hidden here, so in mode 1 the only way forward is to try a new
	 * keyword.
	 */
	private void showEmptyView(){
		dismissLoadingDialog();
		errorStreamLayout.setVisibility(View.VISIBLE);
		refreshButton.setVisibility(View.GONE);
		descriptionView.setText("很遗憾，没有找到结果，试试其他关键词吧！");
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_cancel:
			hideKeyboard();
			// The text is read before the task starts, so keyword stays fixed while the search
			// runs.
			keyword = keywordsEditText.getText().toString().trim();
			searchGroups();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
		GroupVO group = groups.get(position);
		// Groups without an id are ignored, because the profile screen is opened by id.
		if(CommonUtils.isNullOrEmpty(group.getId())) return;
		
		Intent intent = new Intent(this, GroupProfileAvtivity.class);
		intent.putExtra("groupId", group.getId());
		startActivity(intent);
	}
	
	/**
	 * 手机返回键响应.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes the activity and returns true, so the event is consumed; every
		// other key goes to the default handling.
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Page pause and resume are reported to StatService in step with the activity lifecycle.
		StatService.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
