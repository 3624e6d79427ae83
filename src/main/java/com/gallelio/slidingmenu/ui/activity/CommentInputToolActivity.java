package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.CommentService;
import com.gallelio.slidingmenu.service.MessageService;
import com.gallelio.slidingmenu.ui.vo.CommentaryVO;
import com.velrilin.main.R;

/**
 * 
 * 功能描述：发表评论、回复评论，或评论并扩散
 * 
 * Extras: forwardId, commentId (a reply when set), hint, canForward (offers "forward as well").
 * The result code 14110602 carries isForward, isReply and commentaryVO (the posted comment, null
 * when the server returned none).
 */
public class CommentInputToolActivity extends BaseActivity implements View.OnClickListener {

	private EditText commentEdit;
	private CheckBox forwardBox;
	private Button sendButton;

	private String forwardId;
	private String commentId;

	private CommentService commentService;
	private MessageService messageService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_comment_input);
		commentService = new CommentService(this);
		messageService = new MessageService(this);

		forwardId = getIntent().getStringExtra("forwardId");
		commentId = getIntent().getStringExtra("commentId");

		commentEdit = (EditText) findViewById(R.id.edit_comment);
		String hint = getIntent().getStringExtra("hint");
		if (!CommonUtils.isNullOrEmpty(hint)) {
			commentEdit.setHint(hint);
		}
		// 回复时不能同时扩散
		forwardBox = (CheckBox) findViewById(R.id.ckb_forward);
		forwardBox.setVisibility(getIntent().getBooleanExtra("canForward", false)
				&& CommonUtils.isNullOrEmpty(commentId) ? View.VISIBLE : View.GONE);
		sendButton = (Button) findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);
	}

	private void send() {
		final String content = commentEdit.getText().toString().trim();
		if (CommonUtils.isNullOrEmpty(content)) {
			showShortToast(getString(R.string.commentary_comment_not_null));
			return;
		}
		final boolean isForward = forwardBox.getVisibility() == View.VISIBLE && forwardBox.isChecked();
		sendButton.setEnabled(false);
		showLoadingDialog(false);
		new AsyncTask<Void, Void, Boolean>() {
			private CommentaryVO comment;

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					if (isForward) {
						// 扩散并作为评论发表
						messageService.updateFeedStatus(forwardId, content, true);
					} else {
						// fetchComment hands its arguments to CommentRO.publishComment in this
						// order: forwardId, the comment replied to, the text.
						comment = commentService.fetchComment(forwardId, commentId, content);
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
					hideKeyboard();
					Intent data = new Intent();
					data.putExtra("isForward", isForward);
					data.putExtra("isReply", !CommonUtils.isNullOrEmpty(commentId));
					data.putExtra("commentaryVO", comment);
					setResult(14110602, data);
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
		case R.id.btn_send:
			send();
			break;
		}
	}
}
