/*
 * Signs a user in with a phone number and password. A tap on the login button runs attemptLogin,
 * which checks the input and the network, shows a loading dialog, disables the button and calls
 * UserService.login on a background thread. Success leads to onLoginSuccess (IM login, open
 * TabActivity, close). Failure leads to onLoginFailed (dismiss the dialog, re-enable the button,
 * show a toast). Result codes 8195 for request 4102 and 5377 for request 5378 also count as a
 * completed login. Back closes only this screen when canBack is true, otherwise every activity.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.entity.Master;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.GallelioApplication;
import com.velrilin.main.R;

/**
 * 用户登陆
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    public EditText userNameEdit;
    public EditText passwordEdit;
    private UserService accountService;
    private Button loginButton;
    private TextView findPwdView;
    /**
     * From the canBack extra, with false as the default. It decides whether back finishes only
     * this screen or all activities.
     */
    private boolean canBack;

    /**
     * Handle a failed login
     */
    private void onLoginFailed(String message) {
        dismissLoadingDialog();
        loginButton.setEnabled(true);
        if (!CommonUtils.isNullOrEmpty(message)) {
            showShortToast(message);
        } else {
            showShortToast(this.getString(R.string.netconnecterror));
        }
    }

    /**
     * (非 Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login);
        accountService = new UserService(this);
        canBack = getIntent().getBooleanExtra("canBack", false);
        initViews();
        // Must run after initViews, because it writes into userNameEdit.
        fillSavedUser();
    }

    /**
     * Init views
     */
    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("登录");
        ImageView backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        Button rightButton = (Button) findViewById(R.id.btn_right);
        rightButton.setBackgroundColor(Color.TRANSPARENT);
        rightButton.setText("注册");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        findPwdView = (TextView) findViewById(R.id.tv_find_pwd);
        findPwdView.setOnClickListener(this);
        TextView registerButton = (TextView) findViewById(R.id.tv_register);
        registerButton.setOnClickListener(this);
        userNameEdit = (EditText) findViewById(R.id.edit_user_name);
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        this.loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
    }

    /**
     * Fill user who has logined
     */
    private void fillSavedUser() {
        Master master = this.accountService.getMaster();
        if (master != null) {
            this.userNameEdit.setText(master.getIdentifyId());
            // Places the cursor at the end of the prefilled name, for example at position 11 for
            // an 11-character number.
            this.userNameEdit.setSelection(master.getIdentifyId().length());
        }
    }

    /**
     * handle back action
     */
    private void handleBack() {
        if (!canBack) {
            GallelioApplication.getInstance().finishAllActivities();
        } else {
            finish();
        }
    }

    /**
     * Go to password activity
     */
    private void openFindPassword() {
        Intent findPwdIntent = new Intent(this, PasswordActivity.class);
        findPwdIntent.putExtra("type", 0);
        // Request 5378. onActivityResult treats result 5377 on this request as a completed login.
        startActivityForResult(findPwdIntent, 5378);
    }

    /**
     * 执行登录验证
     */
    private void attemptLogin() {
        // The keyboard is hidden first, so a toast from validation or the network check is not
        // covered by it.
        this.hideKeyboard();
        // 验证用户输入
        if (!this.validateInput()) {
            return;
        }
        if (!CommonUtils.isNetworkConnected(this)) {
            showShortToast(this.getString(R.string.netconnecterror));
            return;
        }
        // 调用服务提供登录
        showLoadingDialog(false);
        // 防止连续点击
        loginButton.setEnabled(false);
        // The button was disabled just above, so repeated taps cannot start a second login. Only
        // onLoginFailed re-enables it, and success finishes the activity instead.
        new AsyncTask<String, String, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    // params holds the user name and password from getCredentials, read on the UI
                    // thread when execute is called. Edits made while the request runs do not
                    // affect this attempt.
                    accountService.login(params[0], params[1]);
                    return true;
                } catch (Exception ex) {
                    errorMessage = ex.getMessage();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Runs on the UI thread. Any exception from login arrives here as false, with its
                // message in errorMessage.
                if (result) {
                    onLoginSuccess();
                } else {
                    onLoginFailed(errorMessage);
                }
            }
        }.execute(getCredentials());
    }

    /**
     * open register activity
     */
    private void openRegister() {
        Intent registerIntent = new Intent(this, RegisterActivity.class);
        startActivity(registerIntent);
    }

    /**
     * get credentials
     * 
     * @return
     */
    private String[] getCredentials() {
        // Order matters: index 0 is the user name and index 1 is the password, matching params in
        // doInBackground.
        return new String[] { this.userNameEdit.getText().toString(), this.passwordEdit.getText().toString() };
    }

    /**
     * Check input data
     * 
     * @return
     */
    private boolean validateInput() {
        String userName = this.userNameEdit.getText().toString();
        String password = this.passwordEdit.getText().toString();
        // The name is checked first. When both fields are empty, only the phone-number prompt
        // appears and focus goes to the name field.
        if (CommonUtils.isNullOrEmpty(userName)) {
            showShortToast("请输入手机号！");
            this.userNameEdit.requestFocus();
            return false;
        }
        if (CommonUtils.isNullOrEmpty(password)) {
            showShortToast("请输入密码!");
            this.passwordEdit.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * 提供登录成功后的方法
     */
    private void onLoginSuccess() {
        // The IM login is started before TabActivity opens. finish then removes this screen from
        // the back stack.
        this.accountService.loginIM();
        // 登录成功，关闭自身
        Intent loginIntent = new Intent(this, TabActivity.class);
        startActivity(loginIntent);
        finish();
    }

    /**
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matched on the request code first, then the result code. Any other combination does
        // nothing.
        switch (requestCode) {
        case 4102:
            if (resultCode == 8195) {
                onLoginSuccess();
            }
            break;
        case 5378:
            if (resultCode == 5377) {
                onLoginSuccess();
            }
            break;
        }
    }

    /**
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            handleBack();
            break;

        case R.id.btn_right:
        case R.id.tv_register:
            openRegister();
            break;

        case R.id.tv_find_pwd:
            openFindPassword();
            break;

        case R.id.btn_login:
            attemptLogin();
            break;

        default:
            break;
        }
    }

    /**
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.FragmentActivity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            handleBack();
            flag = true;
            break;
        }
        // Back is consumed after handleBack, and every other key falls through to the superclass.
        return flag ? flag : super.onKeyDown(keyCode, event);
    }

    /**
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Baidu Mobile Stats page tracking, paired with the onResume call below.
        StatService.onPause(this);
    }

    /**
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
