package com.gallelio.slidingmenu.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.MasterPreferences;
import com.gallelio.slidingmenu.ui.component.CustomerWebview;
import com.gallelio.slidingmenu.ui.vo.FavoriteBookVO;
import com.velrilin.main.R;

/**
 * 
 * 功能描述：在WebView中显示网页
 * 
 * Extras: url, title; from the ad popup also shareUrl, canShare (shows the share button) and
 * needParam (the user's token is added to the url).
 */
public class ShowUrlActivity extends BaseActivity implements View.OnClickListener {

	private CustomerWebview webView;
	private TextView tvTitle;
	private ImageView ivBack;
	private ImageView ivShare;

	private String title;
	private String url;
	private String shareUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_url);

		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		shareUrl = getIntent().getStringExtra("shareUrl");

		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(title);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);

		ivShare = (ImageView) findViewById(R.id.iv_right);
		if (getIntent().getBooleanExtra("canShare", false)) {
			ivShare.setVisibility(View.VISIBLE);
			ivShare.setBackgroundResource(R.drawable.exhition_right_share);
			ivShare.setOnClickListener(this);
		} else {
			ivShare.setVisibility(View.GONE);
		}

		// 需要带参数时，在链接后附加当前用户的token
		if (getIntent().getBooleanExtra("needParam", false) && !CommonUtils.isNullOrEmpty(url)) {
			url += (url.indexOf('?') == -1 ? "?" : "&") + "token="
					+ MasterPreferences.getInstance(this).getToken();
		}

		webView = (CustomerWebview) findViewById(R.id.webview_ad);
		if (!CommonUtils.isNullOrEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	/**
	 * 分享链接，没有分享链接时分享当前页面地址
	 */
	private void share() {
		FavoriteBookVO book = new FavoriteBookVO();
		book.setTitle(title);
		book.setAuthor(title);
		book.setCoverUrl(CommonUtils.isNullOrEmpty(shareUrl) ? url : shareUrl);
		CommonUtils.shareContent(false, null, this, book, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_right:
			share();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 网页可以后退时先后退
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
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
	}
}
