/*
 * Drives two password flows on one form, chosen by the intent's "type" extra: 0 resets a password
 * using a phone number and a verification code, and 1 asks for the old password instead. The code
 * button runs a background request and, once it succeeds, starts a once-a-second Timer. The
 * timer's ticks reach the UI thread through the handler as message codes that either redraw the
 * countdown or re-enable the button. Submitting validates the fields, stops the countdown and runs
 * the background submit; on success it logs into JMessageClient before finishing with result 5377.
 * The countdown counter is shared by the timer thread, the handler and both flows.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.PasswordUtils;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.component.FilterEditText;
import com.velrilin.main.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * 重置或修改密码
 * 
 */
public class PasswordActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private UserService userService;

	private EditText userNameEdit, codeEdit, inviteEdit;
	private FilterEditText passwordEdit, pwdAgainEdit, oldPwdEdit;
	private CheckBox showPwdCheckBox;// 显示密码
	private Button commitButton, codeButton;
	private LinearLayout inputCodeLayout, agreementLayout;
	private TextView lastTimeText, titleText;
	private ImageView backButton;
	private Timer timer;
	// 0-重置密码 1-验证旧密码后设置新密码
	private int registerType;
	public boolean active = false;
	private TimerTask timerTask;
	/**
	 * Seconds elapsed since the countdown started. 0 means no countdown is running, and sendCode
	 * checks for 0 before it requests a new code.
	 */
	private int countdown = 0;

	/**
	 * Runs on the thread that created the activity, so timer ticks posted here can touch views.
	 * 1114133 redraws the remaining time, and 1114134 re-enables the code button and hides the
	 * countdown text.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1114133:
				updateCountdown(countdown);
				break;
			case 1114134:
				setCodeButtonState(true);
				break;

			default:
				break;
			}
		}

	};

	/**
	 * 倒计时
	 */
	public void updateCountdown(int second) {
		lastTimeText.setVisibility(View.VISIBLE);
		// Remaining seconds are 120 minus elapsed: the first tick, with second = 1, shows 119, and
		// tick 120 shows 0.
		String text = getString(R.string.get_code_last_time, Long.valueOf(120L - second));
		lastTimeText.setText(text);
	}

	/**
	 * 获取验证码失败
	 * 
	 * @param msg
	 */
	public void onSendCodeFailed(String msg) {
		dismissLoadingDialog();
		// Re-enabled so the user can retry. countdown is still 0 after a failure, so the next tap
		// sends a fresh request.
		codeButton.setEnabled(true);
		if (!CommonUtils.isNullOrEmpty(msg)) {
			showShortToast(msg);
		} else {
			showShortToast(getString(R.string.netconnecterror));
		}
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		titleText = (TextView) findViewById(R.id.tv_title);

		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		userNameEdit = (EditText) findViewById(R.id.edit_user_name);
		codeEdit = (EditText) findViewById(R.id.edit_code);
		passwordEdit = (FilterEditText) findViewById(R.id.edit_password);
		pwdAgainEdit = (FilterEditText) findViewById(R.id.edit_pwd_again);
		oldPwdEdit = (FilterEditText) findViewById(R.id.edit_old_pwd);
		passwordEdit.setHint(R.string.login_new_pwd_hint);
		inputCodeLayout = (LinearLayout) findViewById(R.id.layout_login_input_code);
		agreementLayout = (LinearLayout) findViewById(R.id.layout_aggrement);
		agreementLayout.setVisibility(View.GONE);
		codeButton = (Button) findViewById(R.id.btn_code);
		commitButton = (Button) findViewById(R.id.btn_register_commit);
		codeButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);

		inviteEdit = (EditText) findViewById(R.id.edit_invite);
		inviteEdit.setVisibility(View.GONE);

		lastTimeText = (TextView) findViewById(R.id.tv_last_time);
		lastTimeText.setVisibility(View.GONE);

		showPwdCheckBox = (CheckBox) findViewById(R.id.cb_show_pwd);
		showPwdCheckBox.setOnCheckedChangeListener(this);

		// Type 1 hides the phone and code inputs and shows the old-password field, and type 0 does
		// the opposite. Any other value, such as -1 from a missing extra, changes none of these
		// views and sets no title.
		if (registerType == 1) {
			titleText.setText(R.string.change_password);
			userNameEdit.setVisibility(View.GONE);
			oldPwdEdit.setVisibility(View.VISIBLE);
			inputCodeLayout.setVisibility(View.GONE);
		} else if (registerType == 0) {
			titleText.setText(R.string.reset_password);
			userNameEdit.setVisibility(View.VISIBLE);
			oldPwdEdit.setVisibility(View.GONE);
			inputCodeLayout.setVisibility(View.VISIBLE);
		}

		// Runs after the visibility switch, so the phone field is filled even in type 1, where it
		// is hidden.
		fillDefaults();
	}

	/**
	 * 设置获取验证码按钮状态
	 * 
	 * @param enabled
	 */
	public void setCodeButtonState(boolean enabled) {
		if (codeButton != null) {
			codeButton.setEnabled(enabled);
		}
		// The countdown text is visible exactly while the button is disabled.
		if (enabled) {
			lastTimeText.setVisibility(View.GONE);
		} else {
			lastTimeText.setVisibility(View.VISIBLE);
		}
	}

	public void fillDefaults() {
		String num = CommonUtils.getPhoneNumber(this);
		// A number starting with "+86" has that prefix removed and is not checked against the
		// pattern, so "+86" followed by 11 digits leaves just the 11 digits. Any other non-empty
		// number must be 11 digits starting with 1, or the field is cleared.
		if (!CommonUtils.isNullOrEmpty(num) && num.startsWith("+86")) {// 处理sim卡号
			num = num.replace("+86", "");
		} else if (!CommonUtils.isNullOrEmpty(num) && !Pattern.compile("^1[3|4|5|7|8][0-9]\\d{8}$").matcher(num).find()) {// 排除手机号格式不合法的情况
			num = "";
		}
		userNameEdit.setText(num);
		codeEdit.setText("");
		oldPwdEdit.setText("");
		passwordEdit.setText("");
		pwdAgainEdit.setText("");
	}

	/**
	 * 发送验证码
	 */
	private void sendCode() {
		hideKeyboard();
		// An empty or null result from getValidPhone ends the method without sending any request.
		String inputPhone = CommonUtils.getValidPhone(PasswordActivity.this, userNameEdit);

		if (CommonUtils.isNullOrEmpty(inputPhone)) {
			return;
		}

		if (!CommonUtils.isNetworkConnected(this)) {
			showShortToast(getString(R.string.netconnecterror));
			return;
		}
		// Only one countdown runs at a time: while countdown is above 0, the user just gets a
		// toast. The Timer and TimerTask are created here but only scheduled in onCodeSent, so a
		// failed request leaves nothing running.
		if (countdown == 0) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					// Runs on the timer's thread every 1000 ms. On the 121st tick it resets
					// countdown to 0, posts the re-enable message and cancels itself, so about 120
					// seconds pass before a new code can be requested.
					countdown++;
					if (countdown > 120L) {
						countdown = 0;
						handler.sendEmptyMessage(1114134);
						this.cancel();
					} else {
						handler.sendEmptyMessage(1114133);
					}
				}
			};
			timer = new Timer();

			showLoading();
			new AsyncTask<String, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(String... params) {
					try {
						// The phone goes in as params[0]. Any exception's message is stored in the
						// shared errorMessage field for onSendCodeFailed to show.
						userService.updateUserType(params[0], 1);
					} catch (Exception e) {
						errorMessage = e.getMessage();
						return false;
					}
					return true;
				}

				protected void onPostExecute(Boolean result) {
					if (result) {
						onCodeSent();
					} else {
						onSendCodeFailed(errorMessage);
					}
				}

			}.execute(inputPhone);

			// Disabled as soon as the request starts, so repeated taps cannot launch parallel
			// requests. The success and failure paths decide when it is enabled again.
			codeButton.setEnabled(false);
		} else {
			showShortToast("验证码在有效期内,无需重新获取！");
		}
	}

	public void onCodeSent() {
		dismissLoadingDialog();
		showShortToast(getString(R.string.get_code_success));
		// Starts ticking immediately (delay 0), once per second. It needs the Timer and TimerTask
		// that sendCode built before starting the request.
		timer.schedule(timerTask, 0, 1000);
		setCodeButtonState(false);
	}

	private void submitRegister() {
		hideKeyboard();

		if (!checkInput()) {
			return;
		}

		if (!CommonUtils.isNetworkConnected(this)) {
			showShortToast(getString(R.string.netconnecterror));
			return;
		}

		showLoading();
		// Resetting countdown and cancelling the Timer stops further ticks. Message 1114134 then
		// re-enables the code button and hides the remaining-time text.
		countdown = 0;
		if (timer != null) {
			timer.cancel();
		}
		handler.sendEmptyMessage(1114134);

		new AsyncTask<String, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				try {
					if (registerType == 0) {
						// Type 0 passes the phone, the new password and the code, in the order
						// built by buildRegisterParams.
						userService.verifyAndLogin(params[0], params[1], params[2]);
					} else if (registerType == 1) {
					}
				} catch (Exception e) {
					errorMessage = e.getMessage();
					return false;
				}
				return true;
			}

			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();

				// A failure with no message, for example an exception whose getMessage is null,
				// falls back to the generic network error text. errorMessage is cleared after use
				// so a later failure does not show a stale message.
				if (result == true) {
					autoLogin();
				} else if (!CommonUtils.isNullOrEmpty(errorMessage)) {
					showShortToast(errorMessage);
					errorMessage = null;
				} else {
					showShortToast(getString(R.string.netconnecterror));
				}
			}
		}.execute(buildRegisterParams());
	}

	/**
	 * 构建提交参数
	 * 
	 * @return
	 */
	private String[] buildRegisterParams() {
		// The element order depends on the type: index 2 holds the code for type 0 and the old
		// password for type 1. For any other type the method returns null.
		String[] params = null;
		String code, oldPwd, newPwd;
		if (registerType == 0) {// 重置密码参数
			newPwd = passwordEdit.getText().toString();
			code = codeEdit.getText().toString();
			params = new String[] { userNameEdit.getText().toString(), newPwd, code };
		} else if (registerType == 1) {// 修改密码参数
			newPwd = passwordEdit.getText().toString();
			oldPwd = oldPwdEdit.getText().toString();
			params = new String[] { userNameEdit.getText().toString(), newPwd, oldPwd };
		}
		return params;
	}

	/**
	 * 检查密码信息输入
	 * 
	 * @return
	 */
	private boolean checkInput() {
		// Returns false at the first failing check and moves focus to that field. Empty-field
		// checks stay silent, while the length and mismatch checks also show a toast.
		boolean result = false;
		if (registerType == 1) {
			String oldPasswordStr = oldPwdEdit.getText().toString();

			if (CommonUtils.isNullOrEmpty(oldPasswordStr)) {
				oldPwdEdit.requestFocus();
				return result;
			}
		} else if (registerType == 0) {
			String userNameStr = CommonUtils.getValidPhone(this, userNameEdit);
			if (CommonUtils.isNullOrEmpty(userNameStr)) {
				return result;
			}

			String codeStr = codeEdit.getText().toString();
			if (CommonUtils.isNullOrEmpty(codeStr)) {
				codeEdit.requestFocus();
				return result;
			}
		}

		String passwordStr = passwordEdit.getText().toString();
		if (CommonUtils.isNullOrEmpty(passwordStr)) {
			passwordEdit.requestFocus();
		} else if (passwordStr.length() < 6 || passwordStr.length() > 20) {
			showShortToast("密码应为6-20位数字或字母");
			passwordEdit.requestFocus();
		} else {
			String pwdAgainStr = pwdAgainEdit.getText().toString();
			if (CommonUtils.isNullOrEmpty(pwdAgainStr)) {
				pwdAgainEdit.requestFocus();
			} else if (!passwordStr.equals(pwdAgainStr)) {
				showShortToast("确认密码和新密码输入不一致");
				pwdAgainEdit.requestFocus();
			} else {
				result = true;
			}
		}
		return result;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_register_commit:
			submitRegister();
			break;
		case R.id.btn_code:
			sendCode();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register);
		userService = new UserService(this);
		// -1 is the fallback when the extra is absent. In that case initViews and checkInput take
		// neither type branch.
		registerType = getIntent().getIntExtra("type", -1);
		initViews();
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
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			oldPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			pwdAgainEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			oldPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			pwdAgainEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}

	private void autoLogin() {
		// The JMessageClient account is the user id the user service reports after the submit, and
		// its password is derived from that id with PasswordUtils.encrypt. Nothing typed in this
		// form is passed to the login.
		final String phone = userService.getCurrentUserDetail().getUserId();
		JMessageClient.login(phone, PasswordUtils.encrypt(phone), new BasicCallback() {
			@Override
			public void gotResult(int status, String msg) {
				// Status 0 is success: the activity returns result 5377 and exits with a
				// slide-down animation. Any other status logs the user out locally, shows a toast
				// and sends them home.
				if (status == 0) {
					JMessageClient.getUserInfo(phone, null);
					dismissLoadingDialog();
					setResult(5377);
					overridePendingTransition(0, R.anim.slide_out_to_bottom);
					finish();
				} else {
					userService.logout();
					showShortToast("自动登录失败，请手动登录");
					goHome();
					finish();
				}
			}
		});
	}
}
