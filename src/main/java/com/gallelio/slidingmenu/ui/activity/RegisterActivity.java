/*
 * Runs a registration screen where the user enters a phone number, requests a verification code,
 * fills in password, real name and company, picks labels, and submits. The code request and the
 * final submit each run on an AsyncTask that calls UserService off the main thread and reports
 * back through onPostExecute. After a code is sent, a Timer-driven CountdownTask ticks once a
 * second and posts message codes to a main-thread Handler. That handler rewrites the get-code
 * button text and re-enables the button when the count ends. The Timer is created in onCreate and
 * set to null by cancelCountdown, so a non-null timer marks the page as still open.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.vo.UserLabelVO;
import com.gallelio.slidingmenu.ui.vo.UserSummaryVO;
import com.velrilin.main.R;

import java.io.Serializable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private ImageView backButton;
	private Button getCodeButton;// 获取验证码
	private Button completeButton;// 完成
	private Button showPwdButton;// 显示密码
	private UserService userService;
	private EditText realNameEdit;// 真实姓名
	private EditText phoneEdit;// 手机号码
	private EditText codeEdit;// 验证码
	private EditText companyEdit;// 企业名称
	private EditText passwordEdit;// 密码
	private TextView labelText;
	private List<UserLabelVO> selectedLabels;
	private Timer timer;
	private CountdownTask countdownTask;
	/**
	 * Zero means no countdown is running, which requestVerifyCode relies on to allow a new
	 * request. CountdownTask writes it on the timer thread; the main thread reads and resets it.
	 */
	private int elapsedSeconds = 0;// 已过去时间(s)
	/**
	 * Created in initViews, so it is bound to the main thread's looper and carries countdown ticks
	 * from the timer thread to the views.
	 */
	private Handler handler = null;
	/** 密码是否可见 **/
	private boolean passwordVisible = false;

	/**
	 * Scheduled every 1000 ms by onCodeSent; each run counts one second and only posts to handler,
	 * never touching views directly.
	 */
	class CountdownTask extends TimerTask {
		@Override
		public void run() {
			++elapsedSeconds;
			// The 121st tick resets the counter to zero, posts the finish code and cancels this
			// task, so the get-code button can be used again.
			if (elapsedSeconds > 120L) {
				elapsedSeconds = 0;
				handler.sendEmptyMessage(1114134);
				cancel();
			} else {
				handler.sendEmptyMessage(1114133);
			}
		}
	}

	/**
	 * 更新倒计时文本
	 */
	private void updateCountdownText(int seconds) {
		// Example: on the first tick seconds is 1, so the button reads 重新获取(119s); on tick 120 it
		// reads 0s.
		long remainSeconds = 120L - seconds;
		String number = "重新获取(" + remainSeconds + "s)";
		getCodeButton.setText(number);
	}

	/**
	 * 复位获取验证码按钮
	 * 
	 * @param enabled
	 */
	private void resetGetCodeButton(boolean enabled) {
		if (getCodeButton != null) {
			getCodeButton.setEnabled(enabled);
			getCodeButton.setText("获取验证码");
		}
	}

	/**
	 * 处理获取验证码错误
	 * 
	 * @param errorMsg
	 */
	private void onGetCodeError(String errorMsg) {
		// Called when the code request fails; it re-enables the button that requestVerifyCode
		// disabled and falls back to the network message when the exception carried no text.
		dismissLoadingDialog();
		getCodeButton.setEnabled(true);// 复位获取验证码按钮
		if (!CommonUtils.isNullOrEmpty(errorMsg)) {
			showShortToast(errorMsg);
		} else {
			showShortToast(getString(R.string.netconnecterror));
		}
	}

	/**
	 * 处理完成错误
	 * 
	 * @param errorMsg
	 */
	private void onCompleteError(String errorMsg) {
		// Failure path of submitRegister; it undoes the disable done at the end of that method.
		dismissLoadingDialog();
		completeButton.setEnabled(true);// 复位完成按钮
		if (!CommonUtils.isNullOrEmpty(errorMsg)) {
			showShortToast(errorMsg);
		} else {
			showShortToast(getString(R.string.netconnecterror));
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		backButton = (ImageView) this.findViewById(R.id.iv_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		((TextView) this.findViewById(R.id.tv_title)).setText("注册");
		codeEdit = (EditText) this.findViewById(R.id.edit_code);
		getCodeButton = (Button) this.findViewById(R.id.btn_get_code);
		// Starts disabled; only the phone watcher below enables it, once the text is 11 characters
		// and matches the phone pattern.
		getCodeButton.setEnabled(false);
		showPwdButton = (Button) this.findViewById(R.id.btn_show_pwd);
		showPwdButton.setOnClickListener(this);
		passwordEdit = (EditText) this.findViewById(R.id.edit_password);
		phoneEdit = (EditText) this.findViewById(R.id.edit_phone);
		// 监听文字改变
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Length is checked first, so the pattern runs only on full-length input; any
				// other length keeps the button disabled.
				if (s.length() == 11) {
					if (Pattern.compile("^1[3|4|5|7|8][0-9]\\d{8}$")
							.matcher(phoneEdit.getText().toString()).matches()) {
						getCodeButton.setEnabled(true);
					} else {
						getCodeButton.setEnabled(false);
					}
				} else {
					getCodeButton.setEnabled(false);
				}
			}
		});
		// Pre-fills the phone from the device. A +86 prefix is stripped, and a number without it
		// that fails the pattern becomes empty. setText also fires the watcher above, which
		// decides whether the get-code button is enabled.
		String phone = CommonUtils.getPhoneNumber(this);
		if (!CommonUtils.isNullOrEmpty(phone)) {
			if (phone.startsWith("+86")) {
				phone = phone.replace("+86", "");
			} else if (!CommonUtils.isNullOrEmpty(phone)
					&& !Pattern.compile("^1[3|4|5|7|8][0-9]\\d{8}$").matcher(phone)
							.find()) {
				phone = "";
			}
			phoneEdit.setText(phone);
			phoneEdit.setEnabled(true);
			phoneEdit.setSelection(phone.length());
		}
		this.findViewById(R.id.layout_select_label).setOnClickListener(this);
		labelText = (TextView) this.findViewById(R.id.tv_select_label);
		labelText.setText(Html
				.fromHtml("选择符合您从业领域的标签<font color=#ff6600>(必选)</font>"));
		realNameEdit = (EditText) this.findViewById(R.id.edit_real_name);
		realNameEdit.setHint(Html
				.fromHtml("填写自己的真实姓名<font color=#ff6600>(必填)</font>"));
		companyEdit = (EditText) this.findViewById(R.id.edit_company);
		companyEdit
				.setHint(Html
						.fromHtml("猪场名称(个体养殖)或所在企业名称<font color=#ff6600>(必填)</font>"));
		completeButton = (Button) this.findViewById(R.id.btn_complete);
		getCodeButton.setOnClickListener(this);
		completeButton.setOnClickListener(this);
		TextView tvTip = (TextView) findViewById(R.id.tv_tip);
		tvTip.setText(Html
				.fromHtml("通过手机号码可以帮您找到已经注册禾苗的熟人。注册即表示您同意<font color=#5d7eab>《禾苗使用协议》</font>"));
		tvTip.setOnClickListener(this);
		// Runs on the main thread; 1114134 is handled as the countdown ending and 1114133 as a
		// tick, matching what CountdownTask posts.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1114134:// 倒计时完毕
					resetGetCodeButton(true);
					countdownTask = null;
					break;
				case 1114133:// 倒计时中，更新按钮文字
					updateCountdownText(elapsedSeconds);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 清除资源并关闭页面
	 */
	private void cleanupAndFinish() {
		// Used by the back button and back key so the timer stops before the page closes; it
		// leaves timer null, which onCodeSent checks.
		cancelCountdown();
		finish();
	}

	/**
	 * Cancelling the Timer discards all its scheduled tasks; nulling both fields makes a second
	 * call do nothing.
	 */
	private void cancelCountdown() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (countdownTask != null) {
			countdownTask.cancel();
			countdownTask = null;
		}
	}

	/**
	 * 提交注册
	 */
	private void submitRegister() {
		hideKeyboard();
		// validateForm has already shown the toast for the first invalid field.
		if (!validateForm()) {
			return;
		}

		// 检测网络
		if (!CommonUtils.isNetworkConnected(RegisterActivity.this)) {
			showShortToast(getString(R.string.netconnecterror));
			return;
		}

		showLoading();
		// Resets the code countdown: the counter goes to zero, and the finish message re-enables
		// the get-code button and clears countdownTask. If timer is already null, no new Timer is
		// made.
		elapsedSeconds = 0;// 复位
		if (timer != null) {
			timer.cancel();
			// 已取消的Timer不能再调度，换一个新的
			timer = new Timer();
		}
		handler.sendEmptyMessage(1114134);
		// Sends the object from buildRegisterVO to userService.updateProfile in the background.
		// Any exception becomes a false result, with its message kept in errorMessage for
		// onCompleteError.
		new AsyncTask<UserSummaryVO, Integer, Boolean>() {
			protected Boolean doInBackground(UserSummaryVO... params) {
				boolean result = true;
				try {
					userService.updateProfile(params[0]);
				} catch (Exception e) {
					result = false;
					errorMessage = e.getMessage();
				}
				return result;
			}

			protected void onPostExecute(Boolean result) {
				handleResult(result);
			};

			protected void handleResult(Boolean result) {
				// Success opens CompleteUserInfoActivity; this activity itself is not finished.
				if (result) {
					// 跳到完善信息页面
					gotoCompleteInfo();
				} else {
					onCompleteError(errorMessage);
				}
			}
		}.execute(buildRegisterVO());

		// Disabled after execute so a second tap cannot submit again; onCompleteError re-enables
		// it.
		completeButton.setEnabled(false);// 按钮置灰，不让用户再按了
	}

	/**
	 * 请求获取验证码
	 */
	private void requestVerifyCode() {
		hideKeyboard();
		// An empty phone does nothing and shows no message.
		String phone = phoneEdit.getText().toString().trim();
		if (!CommonUtils.isNullOrEmpty(phone)) {
			// 检测网络
			if (!CommonUtils.isNetworkConnected(RegisterActivity.this)) {
				showShortToast(getString(R.string.netconnecterror));
				return;
			}
			// A non-zero counter means a countdown is still running, so a new request is refused
			// until the 121st tick resets it.
			if (elapsedSeconds != 0) {
				showShortToast("验证码在有效期内,无需重新获取！");
				return;
			}
			showLoading();
			new AsyncTask<String, Integer, Boolean>() {
				@Override
				protected Boolean doInBackground(String... params) {
					boolean result = true;
					try {
						userService.updateUserType(params[0], 0);
					} catch (Exception e) {
						result = false;
						errorMessage = e.getMessage();
					}
					return result;
				}

				protected void onPostExecute(Boolean result) {
					handleResult(result);
				}

				protected void handleResult(Boolean result) {
					if (result) {
						onCodeSent();
					} else {
						onGetCodeError(errorMessage);
					}
				}
			}.execute(phone);
			// Disabled at once so the button cannot be pressed while the request runs. onCodeSent
			// keeps it disabled for the countdown, and onGetCodeError re-enables it.
			getCodeButton.setEnabled(false);
		}
	}

	/**
	 * 验证注册表单
	 */
	private boolean validateForm() {
		// Checks stop at the first failure, showing one toast and usually focusing that field. The
		// order is phone, code, trimmed password length 6 to 20, real name, company, then a
		// non-empty label list. Example: a 5-character password fails here even if every later
		// field is filled.
		String phone = CommonUtils.getValidPhone(this, phoneEdit);
		if (CommonUtils.isNullOrEmpty(phone)) {
			showShortToast("请输入手机号码");
		} else if (CommonUtils.isNullOrEmpty(codeEdit.getText().toString()
				.trim())) {
			showShortToast("请输入验证码");
			codeEdit.requestFocus();
		} else {
			String password = passwordEdit.getText().toString().trim();
			if (CommonUtils.isNullOrEmpty(password)) {
				showShortToast("请输入密码");
				passwordEdit.requestFocus();
			} else if (password.length() < 6 || password.length() > 20) {
				showShortToast("密码应为6-20位数字或字母");
				passwordEdit.requestFocus();
			} else if (CommonUtils.isNullOrEmpty(realNameEdit.getText()
					.toString().trim())) {
				showShortToast("请输入真实姓名");
				realNameEdit.requestFocus();
			} else if (CommonUtils.isNullOrEmpty(companyEdit.getText()
					.toString().trim())) {
				showShortToast("请输入单位信息");
				companyEdit.requestFocus();
			} else if (CommonUtils.isListEmpty(selectedLabels)) {
				showShortToast("请选择标签");
			} else {
				return true;
			}
		}

		return false;
	}

	/**
	 * 构建注册VO
	 */
	private UserSummaryVO buildRegisterVO() {
		// Copies the current field texts, all trimmed except the code field, plus the labels
		// chosen in onActivityResult, into a new object.
		UserSummaryVO userSummaryVO = new UserSummaryVO();
		userSummaryVO.setNickname(phoneEdit.getText().toString().trim());
		userSummaryVO.setPhone(passwordEdit.getText().toString().trim());
		userSummaryVO.setRealName(codeEdit.getText().toString());
		userSummaryVO.setEmail(realNameEdit.getText().toString().trim());
		userSummaryVO.setAddress(companyEdit.getText().toString().trim());
		userSummaryVO.setLabels(selectedLabels);
		return userSummaryVO;
	}

	/**
	 * 获取验证码已发送
	 */
	private void onCodeSent() {
		dismissLoadingDialog();
		showShortToast(getString(R.string.get_code_success));
		// Any earlier task is cancelled first so two tasks never advance the same counter.
		if (timer != null) {
			if (countdownTask != null) {
				countdownTask.cancel();
				countdownTask = null;
			}
		}
		// The page was closed while the request was running, so no countdown is started.
		if (timer == null) {
			return;
		}
		// With a delay of 0, the first tick and its 119s label follow almost at once.
		countdownTask = new CountdownTask();
		timer.schedule(countdownTask, 0, 1000);
		resetGetCodeButton(false);
	}

	/**
	 * 跳转完善信息
	 */
	private void gotoCompleteInfo() {
		startActivity(new Intent(this, CompleteUserInfoActivity.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 291 is the request code used when opening SelectLabelActivity in onClick; other codes or
		// a non-OK result leave the labels untouched.
		if (requestCode == 291) {
			if (resultCode == RESULT_OK) {
				Serializable serializable = data.getSerializableExtra("labelList");
				if (serializable != null) {
					selectedLabels = (List<UserLabelVO>) serializable;
					// Joins label names with commas and drops the trailing one: labels A and B
					// build A,B, and then become A,B. An empty list leaves the text empty.
					String selectedItem = "";
					for (UserLabelVO item : selectedLabels) {
						selectedItem += item.getLabelName() + ",";
					}
					if (!CommonUtils.isNullOrEmpty(selectedItem)) {
						selectedItem = selectedItem.substring(0,
								selectedItem.length() - 1);
					}
					labelText.setText(selectedItem);
					labelText.setTextColor(Color.parseColor("#444444"));
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_code:
			// The code request is sent only when getValidPhone returns a non-empty number.
			if (!CommonUtils.isNullOrEmpty(CommonUtils.getValidPhone(this,
					phoneEdit))) {
				requestVerifyCode();
			}
			break;
		case R.id.btn_complete:
			submitRegister();
			break;
		case R.id.iv_back:
			cleanupAndFinish();
			break;
		case R.id.tv_tip:// 使用协议
			CommonUtils
					.openUrl(this, "http://203.0.113.10/xieyi/");
			break;
		case R.id.layout_select_label:
			startActivityForResult(new Intent(this, SelectLabelActivity.class),
					291);
			break;
		case R.id.btn_show_pwd: // 显示密码
			// Toggles between masked and plain input; the button label names the action the next
			// tap performs.
			if (passwordVisible) {
				// 隐藏密码
				passwordEdit.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				showPwdButton.setText("显示密码");
				passwordVisible = false;
			} else {
				passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				showPwdButton.setText("隐藏密码");
				passwordVisible = true;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_register);
		userService = new UserService(this);
		initViews();
		// Created after initViews, so the handler exists before any countdown can be scheduled.
		timer = new Timer();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here so the countdown is cancelled before the page finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cleanupAndFinish();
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
	};

	@Override
	protected void onDestroy() {
		// Stops the timer thread if the page is destroyed without going through cleanupAndFinish.
		cancelCountdown();
		super.onDestroy();
	}
}
