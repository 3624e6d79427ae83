/*
 * Invites the user to find people from their contacts. The save button loads recommended users in
 * the background. If there are any, it forwards them to ShowContactDataActivity and finishes;
 * otherwise it switches to the empty layout. The second button, the back icon and the back key
 * each return to TabActivity with FLAG_ACTIVITY_CLEAR_TOP and finish this screen.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;

import java.io.Serializable;
import java.util.List;

/**
 * 拓展人脉圈子
 */
public class ExpandPeopleTipActivity extends BaseActivity implements OnClickListener{

	private Button saveButton,saveButton2;
	private ImageView backButton;
	private TextView titleText;
	private UserService contactService;
	private List<UserVO> users;
	private View dataLayout,emptyLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.expand_people_tip_main);
		this.contactService = new UserService(this);
		this.initViews();
	}
	
	private void initViews(){
		titleText = (TextView) this.findViewById(R.id.tv_title);
		titleText.setText("拓展人脉圈子");
		backButton = (ImageView) this.findViewById(R.id.iv_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		saveButton = (Button) this.findViewById(R.id.btn_save);
		saveButton.setOnClickListener(this);
		this.dataLayout = this.findViewById(R.id.layout_data_tip);
		this.dataLayout.setVisibility(View.VISIBLE);
		this.emptyLayout = this.findViewById(R.id.layout_empty_data_tip);
		this.emptyLayout.setVisibility(View.GONE);
		this.saveButton2 = (Button) this.findViewById(R.id.btn_save_2);
		this.saveButton2.setOnClickListener(this);
	}
	
	/**
	 * 加载联系人
	 */
	private void loadContacts(){
		this.showLoading();
		// The button is disabled during the load so it cannot start a second task, and
		// onPostExecute enables it again.
		this.saveButton.setEnabled(false);
		new AsyncTask<Void,Void,Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					users = contactService.getRecommendedUsers();
					return true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}
				return false;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				saveButton.setEnabled(true);
				dismissLoadingDialog();
				if(result){
					openContactList();
				}else{
					if(!CommonUtils.isNullOrEmpty(errorMessage)){
						// This message is handled like success: openContactList runs with users as
						// it stands, and an empty list shows the empty layout.
						if("请检查通讯录权限是否开启".equals(errorMessage)){
							openContactList();
						}else{
							showShortToast(errorMessage);
							errorMessage = null;
						}
					}else{
						showShortToast(getString(R.string.netconnecterror));
					}
				}
			}
		}.execute();
	}
	
	
	/**
	 * 打开手机联系人列表
	 */
	protected void openContactList() {
		if(!CommonUtils.isListEmpty(users)){
			this.dataLayout.setVisibility(View.VISIBLE);
			this.emptyLayout.setVisibility(View.GONE);
			Intent intent = new Intent(this,ShowContactDataActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The list is sent as a Serializable extra; the cast throws if the list's class does
			// not implement Serializable.
			intent.putExtra("list", (Serializable)users);
			startActivity(intent);
			// This screen finishes so returning from the contact list skips it.
			finish();
		}else{
			this.dataLayout.setVisibility(View.GONE);
			this.emptyLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_save:
			this.loadContacts();
			break;
		case R.id.btn_save_2:
			Intent intent = new Intent(this,TabActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		case R.id.iv_back:
			Intent intent1 = new Intent(this,TabActivity.class);
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent1);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does the same as the back icon and is consumed by returning true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this,TabActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
