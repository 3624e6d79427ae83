/*
 * Collects a feedback text and a contact value, checks them on the main thread, and sends both
 * through UserService on a background AsyncTask. onCreate creates the service before initViews
 * runs. initViews sizes the two edit fields and the call image as fractions of the screen width,
 * and it registers this activity as the click handler. onClick sends the title-bar button to
 * submitFeedback. Background failures are stored in the inherited errorMessage field, and
 * onPostExecute reads that field to pick its toast.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.UserService;
import com.velrilin.main.R;

public class FeedBackActivity extends BaseActivity implements OnClickListener {

	private LayoutParams contentLayoutParams;
	private EditText contentEdit, contactEdit;
	private TextView titleView;
	private ImageView backView, callView;
	private Button submitButton;
	private UserService feedBackService;

	private void initViews() {
		callView = (ImageView) findViewById(R.id.iv_feedback_call);
		callView.setOnClickListener(this);
		int screenWidth = CommonUtils.getScreenWidth(this);

		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("用户反馈");
		backView = (ImageView) findViewById(R.id.iv_back);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);

		submitButton = (Button) findViewById(R.id.btn_right);
		submitButton.setVisibility(View.VISIBLE);
		submitButton.setBackgroundColor(Color.TRANSPARENT);
		submitButton.setText("提交");
		submitButton.setOnClickListener(this);

		contentEdit = (EditText) findViewById(R.id.edt_context);
		// Heights scale from a 480-wide reference with integer division. On a 1080-pixel screen
		// the content box is 1080*300/480 = 675 pixels tall, the contact box is 1080*60/480 = 135,
		// and the call image is 1080*320/480 = 720.
		LayoutParams contentParams = new LayoutParams(screenWidth,
				(screenWidth * 300) / 480);
		contentParams.topMargin = CommonUtils.dpToPx(FeedBackActivity.this,
				8.0f);
		contentEdit.setLayoutParams(contentParams);

		contactEdit = (EditText) findViewById(R.id.edt_contact_type);
		LayoutParams contactParams = new LayoutParams(screenWidth,
				(screenWidth * 60) / 480);
		contactParams.topMargin = CommonUtils.dpToPx(FeedBackActivity.this,
				15.0f);
		contactEdit.setLayoutParams(contactParams);

		contentLayoutParams = new LayoutParams(screenWidth,
				(screenWidth * 320) / 480);
		callView.setLayoutParams(contentLayoutParams);

	}

	private void submitFeedback() {
		// Both fields must be non-blank after trimming. The later length check counts the
		// untrimmed contact text, so trailing spaces count toward the minimum of 5 characters.
		if (CommonUtils.isNullOrEmpty(contentEdit.getText().toString().trim())
				|| CommonUtils.isNullOrEmpty(contactEdit.getText().toString()
						.trim()))
			showShortToast("请您填写有关信息!");
		else if (contactEdit.getText().length() < 5)
			showShortToast("请正确填写联系方式！");
		else {
			if (!CommonUtils.isNetworkConnected(this)) {
				this.showShortToast(getString(R.string.netconnecterror));
				return;
			}
			this.showLoading();
			// Disabling the button stops a second tap from starting a parallel send. Each failure
			// path in onPostExecute enables it again, and success finishes the activity instead.
			submitButton.setEnabled(false);
			new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
					// Success is recorded only when sendContactRequest returns without throwing.
					// The exception message goes to the shared errorMessage field so onPostExecute
					// can show it.
					boolean sucess = Boolean.FALSE;
					try {
						// The content is sent as typed, while the contact value is trimmed.
						feedBackService.sendContactRequest(contentEdit
								.getText().toString(), contactEdit.getText()
								.toString().trim());
						sucess = Boolean.TRUE;
					} catch (Exception e) {

						errorMessage = e.getMessage();

					}

					return sucess;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					dismissLoadingDialog();
					if (result) {
						showShortToast("反馈成功,谢谢!");
						finish();
					} else {
						// A null or empty message falls back to the generic network-error string.
						// A non-empty message is cleared after it is shown, so a later failure
						// cannot show it again.
						if (!CommonUtils.isNullOrEmpty(errorMessage)) {
							submitButton.setEnabled(true);
							showShortToast(errorMessage);
							errorMessage = null;
						} else {
							submitButton.setEnabled(true);
							showShortToast(getString(R.string.netconnecterror));

						}
					}
				}

			}.execute();

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_right:
			submitFeedback();

			break;
		case R.id.iv_feedback_call:
			// Dials a fixed number through CommonUtils.dialPhone.
			CommonUtils.dialPhone(this, "01000000000");
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_main);
		// The service is created here before initViews wires the submit button, so submitFeedback
		// never sees a null service.
		feedBackService = new UserService(this);
		initViews();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume and onPause report to StatService in matching pairs.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
