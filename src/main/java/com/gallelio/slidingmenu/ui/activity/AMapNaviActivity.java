/*
 * Shows a map marker for a location passed in the intent. onCreate reads the title, address,
 * longitude and latitude extras, with coordinates defaulting to 0 when absent. If one of the two
 * map apps is installed, it launches that app with a URI for the point and this screen finishes.
 * If neither is installed, the screen stays open and its web view loads a web marker URL.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.ui.component.CustomerWebview;
import com.velrilin.main.R;

/**
 * 高德导航
 * 
 */
public class AMapNaviActivity extends BaseActivity implements View.OnClickListener{

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_map);
		String desc = getIntent().getStringExtra("address");
		String addr = getIntent().getStringExtra("title");
		double longitude = getIntent().getDoubleExtra("longitude", 0);// 经度
		double latitude = getIntent().getDoubleExtra("latitude", 0);// 纬度
		
		Log.e("=====", "longitude:["+longitude+"],latitude:["+latitude+"]");
		
		ImageView ivReturn = (ImageView) findViewById(R.id.iv_back);
		ivReturn.setOnClickListener(this);
		
		ivReturn.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
		
		CustomerWebview webView = (CustomerWebview) findViewById(R.id.webview);
		// Coordinate order differs by target: the web URL gives longitude then latitude, the first
		// app takes separate lat and lon parameters, and the second app takes latitude,longitude;
		// for longitude 116.4 and latitude 39.9 this gives position=116.4,39.9 and
		// location=39.9,116.4.
		String url = "http://uri.amap.com/marker?position="
				+ longitude + "," + latitude
				+ "&name="
				+ addr
				+ "&src=示例应用&coordinate="
				+ "gaode"
				+ "&callnative=0";
		
		
		boolean isAvilible = CommonUtils.isPackageInstalled(this, "com.autonavi.minimap");
		if(isAvilible){
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.addCategory("android.intent.category.DEFAULT");
				intent.setData(Uri.parse("androidamap://viewMap?sourceApplication="
						+ "示例应用" + "&poiname=" + addr
						+ "&lat=" + latitude
						+ "&lon=" + longitude
						+ "&dev=0"));
				intent.setPackage("com.autonavi.minimap");
				startActivity(intent);
				// Finishing after the hand-off means Back from the map app does not return to this
				// screen.
				finish();
		}else {

			boolean b = CommonUtils.isPackageInstalled(this, "com.baidu.BaiduMap");
			if(b){
				Intent intent = new Intent();
			    intent.setData(Uri.parse( "baidumap://map/marker?location="
			    		+ latitude + "," + longitude + "&title=" + addr
			    		+ "&content=" + desc + "&traffic=on"));
			    startActivity(intent);
			    finish();
			}else{
				// Only this fallback uses the layout's web view; the title extra, not the address,
				// is passed as the marker name.
				webView.loadUrl(url);
			}
		}


	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
