package com.gallelio.slidingmenu.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.UserService;
import com.velrilin.main.R;

public class MallVipZiXunActivity extends BaseActivity implements
		View.OnClickListener {

	private Button sendButton;
	private EditText contentEdit;
	private String content;
	private RelativeLayout chooseLayout;
	private int factoryId;
	private UserService actionService;

	private void initViews() {
		ImageView closeIv = (ImageView) findViewById(R.id.iv_close);
		closeIv.setOnClickListener(this);

		contentEdit = (EditText) findViewById(R.id.edt_content);

		sendButton = (Button) findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);
		chooseLayout = (RelativeLayout) findViewById(R.id.layout_choose);
		chooseLayout.setOnClickListener(this);
	}

	/**
	 * Sends the content with factoryId in the background. On success it shows a toast and closes.
	 * On failure it shows the exception message, or the network-error string if there is none.
	 */
	private void sendFeedback() {
		showLoading();
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean result = false;
				try {
					actionService.sendFriendRequest(content, factoryId);
					result = true;
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				dismissLoadingDialog();
				if (result) {
					showLongToast("您咨询的问题发送成功,请等待企业给您回复!");
					finish();
				} else {
					if (!CommonUtils.isNullOrEmpty(errorMessage)) {
						showShortToast(errorMessage);
						// Cleared so a later failure without a message doesn't repeat this one.
						errorMessage = null;
					} else {
						showShortToast(getString(R.string.netconnecterror));
					}
				}
			}
		}.execute();
	}

	// 选择问题对话框
	public void showQuestionDialog() {
		// This Builder constructor with a theme needs API 11 or later.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		dialog.setTitle("请选择常见问题").setItems(BonConstants.PRESET_MESSAGES,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Indexes 0 and 1 map to themselves; every other index fills the third
						// preset.
						if (which == 0) {
							contentEdit
									.setText(BonConstants.PRESET_MESSAGES[0]);
						} else if (which == 1) {
							contentEdit
									.setText(BonConstants.PRESET_MESSAGES[1]);
						} else {
							contentEdit
									.setText(BonConstants.PRESET_MESSAGES[2]);
						}
						// Moves the cursor to the end so the user can keep typing after the
						// preset.
						contentEdit.setSelection(contentEdit.getText()
								.length());
					}
				});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result with this code sends the saved content; the request code is not checked.
		if (resultCode == 8225) {
			sendFeedback();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close: // 返回
			finish();
			break;
		case R.id.btn_send: // 发送
			// The text is trimmed, so blank input is never sent. Sending also requires loginIM to
			// return true.
			content = contentEdit.getText().toString().trim();
			if (!CommonUtils.isNullOrEmpty(content)) {
				if (actionService.loginIM()) {
					sendFeedback();
				}
			}
			break;
		case R.id.layout_choose:
			showQuestionDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_vip_feedback);
		actionService = new UserService(this);
		// Defaults to 0 when the extra is missing.
		factoryId = getIntent().getIntExtra("factoryId", 0);
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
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
