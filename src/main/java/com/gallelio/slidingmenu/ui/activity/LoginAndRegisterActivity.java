package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.gallelio.slidingmenu.ui.GallelioApplication;
import com.velrilin.main.R;

/**
 * 
 * 功能描述：未登录时的入口，提供登录和注册
 */
public class LoginAndRegisterActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login_and_register);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// canBack: back on the login page returns here.
			Intent login = new Intent(this, LoginActivity.class);
			login.putExtra("canBack", true);
			startActivity(login);
			break;
		case R.id.btn_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Nobody is logged in, so back leaves the app instead of showing the tabs underneath.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GallelioApplication.getInstance().finishAllActivities();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
