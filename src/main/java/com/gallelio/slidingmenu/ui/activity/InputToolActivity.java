package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrilin.main.R;

/**
 * 
 * 功能描述：输入一段文字（姓名、公司、职位、备注、拒绝理由等）并返回给调用者
 * 
 * Extras: type (UpdateType), content (the current text, may be absent). The result (RESULT_OK)
 * carries the same type and the typed text in "content".
 */
public class InputToolActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 输入的内容类型
	 */
	public enum UpdateType {
		EDIT_TYPE_NICK_NAME, EDIT_TYPE_COMPANY, EDIT_TYPE_POSITION, EDIT_TYPE_QQ,
		EDIT_TYPE_EMAIL, EDIT_TYPE_ADDRESS, FRIEND_REMARK, REFUSE_FRIEND
	}

	private UpdateType type;
	private EditText contentEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_feed_back_input);
		type = (UpdateType) getIntent().getSerializableExtra("type");
		initViews();
	}

	private void initViews() {
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getTitleText());
		ImageView backView = (ImageView) findViewById(R.id.iv_back);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);

		Button saveButton = (Button) findViewById(R.id.btn_right);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setBackgroundColor(Color.TRANSPARENT);
		saveButton.setText(type == UpdateType.REFUSE_FRIEND ? "发送" : "保存");
		saveButton.setOnClickListener(this);

		contentEdit = (EditText) findViewById(R.id.edt_content);
		String content = getIntent().getStringExtra("content");
		if (content != null) {
			contentEdit.setText(content);
			contentEdit.setSelection(content.length());
		}
	}

	private String getTitleText() {
		switch (type) {
		case EDIT_TYPE_NICK_NAME:
			return "姓名";
		case EDIT_TYPE_COMPANY:
			return "公司";
		case EDIT_TYPE_POSITION:
			return "职位";
		case EDIT_TYPE_QQ:
			return "QQ";
		case EDIT_TYPE_EMAIL:
			return "邮箱";
		case EDIT_TYPE_ADDRESS:
			return "地址";
		case FRIEND_REMARK:
			return "备注";
		default:
			return "拒绝理由";
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			hideKeyboard();
			finish();
			break;
		case R.id.btn_right:
			hideKeyboard();
			Intent data = new Intent();
			data.putExtra("type", type);
			data.putExtra("content", contentEdit.getText().toString().trim());
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}
}
