package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.FriendService;
import com.gallelio.slidingmenu.service.GroupService;
import com.velrilin.main.R;

/**
 * 
 * 功能描述：填写验证信息，发送好友申请或入群申请
 * 
 * Friend request extras: targetUid, sourceType, recommendRelation, position (handed back in the
 * RESULT_OK intent). Group extras: groupId.
 */
public class InputRequestContentActivity extends BaseActivity implements View.OnClickListener {

	private EditText contentEdit;
	private Button sendButton;

	private String groupId;
	private String targetUid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_input_requestion_content);
		groupId = getIntent().getStringExtra("groupId");
		targetUid = getIntent().getStringExtra("targetUid");
		initViews();
	}

	private void initViews() {
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(CommonUtils.isNullOrEmpty(groupId) ? "好友验证" : "入群申请");
		ImageView backView = (ImageView) findViewById(R.id.iv_back);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);

		sendButton = (Button) findViewById(R.id.btn_right);
		sendButton.setVisibility(View.VISIBLE);
		sendButton.setBackgroundColor(Color.TRANSPARENT);
		sendButton.setText("发送");
		sendButton.setOnClickListener(this);

		contentEdit = (EditText) findViewById(R.id.edit_request_content);
	}

	private void sendRequest() {
		final String content = contentEdit.getText().toString().trim();
		sendButton.setEnabled(false);
		showLoadingDialog(false);
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					if (!CommonUtils.isNullOrEmpty(groupId)) {
						// updateGroupNotice is the call that posts group/applyToGroup.
						new GroupService(InputRequestContentActivity.this).updateGroupNotice(groupId, content);
					} else {
						// replyFriendRequest is the call that posts baJieFriends/ask.
						new FriendService(InputRequestContentActivity.this).replyFriendRequest(targetUid, content,
								getIntent().getIntExtra("recommendRelation", 0),
								getIntent().getIntExtra("sourceType", 0));
					}
					return true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();
				if (result) {
					showShortToast("申请已发送");
					hideKeyboard();
					Intent data = new Intent();
					data.putExtra("position", getIntent().getIntExtra("position", -1));
					setResult(RESULT_OK, data);
					finish();
				} else {
					sendButton.setEnabled(true);
					showShortToast(CommonUtils.isNullOrEmpty(errorMessage) ? getString(R.string.netconnecterror) : errorMessage);
					errorMessage = null;
				}
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			hideKeyboard();
			finish();
			break;
		case R.id.btn_right:
			sendRequest();
			break;
		}
	}
}
