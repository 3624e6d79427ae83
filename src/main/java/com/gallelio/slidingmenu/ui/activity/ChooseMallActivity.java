package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.velrilin.main.R;

/**
 * 
 * 功能描述：选择商城（饲料、添加剂、种猪、设备、兽药）
 */
public class ChooseMallActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_main);

		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getString(R.string.mall));
		ImageView backView = (ImageView) findViewById(R.id.iv_back);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);

		findViewById(R.id.btn_feed_mall).setOnClickListener(this);
		findViewById(R.id.btn_additive_mall).setOnClickListener(this);
		findViewById(R.id.btn_boar_mall).setOnClickListener(this);
		findViewById(R.id.btn_decives_mall).setOnClickListener(this);
		findViewById(R.id.btn_medicine_mall).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_feed_mall:
			startActivity(new Intent(this, FeedMallActivity.class));
			break;
		case R.id.btn_additive_mall:
			startActivity(new Intent(this, AdditiveMallActivity.class));
			break;
		case R.id.btn_boar_mall:
			startActivity(new Intent(this, BoarMallActivity.class));
			break;
		case R.id.btn_decives_mall:
			startActivity(new Intent(this, DevicesMallActivity.class));
			break;
		case R.id.btn_medicine_mall:
			startActivity(new Intent(this, MedicineMallActivity.class));
			break;
		}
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
