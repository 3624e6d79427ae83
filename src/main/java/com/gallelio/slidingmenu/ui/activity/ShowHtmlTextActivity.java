/*
 * Renders an HTML fragment from the "htmlText" extra inside a template read from the asset
 * headAndJsClickImage.txt, with the title taken from the "title" extra. onCreate registers a
 * JavaScript bridge named "image". Its onClick builds an ImageZoomModel list and opens
 * ImageActivity at the tapped index, using full-size URLs on Wi-Fi and small ones otherwise. The
 * right title icon shows a menu overlay, which a tap on the overlay or on the bare activity hides
 * again. Back steps through web history first; only when none is left does it clear history and
 * cache and finish.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageZoomModel;
import com.gallelio.slidingmenu.ui.component.CustomerWebview;
import com.velrilin.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

/**
 * 
 * 功能描述：显示html文本
 */

public class ShowHtmlTextActivity extends BaseActivity implements View.OnClickListener{
	
	public CustomerWebview webView;
	private TextView tvTitle;
	private ImageView ivBack;

	private LinearLayout btnBackMain;
	private ImageView ivRight;
	private View menuLayout;

	private String title;
	private String htmlText;
	
	/**
	 * Shows the menu only when asked to open and the menu is not already on screen. Every other
	 * call hides it, so a second tap on the right icon closes an open menu.
	 */
	private void toggleMenu(boolean isQueryTop){
		if (isQueryTop && menuLayout != null && !menuLayout.isShown()) {
			menuLayout.setVisibility(View.VISIBLE);
		} else {
			menuLayout.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menuLayout:
			toggleMenu(false);
			break;
		case R.id.iv_right:
			toggleMenu(true);
			break;
		case R.id.iv_back:
			webView.clearHistory();
			webView.clearCache(true);
			finish();
			break;
		case R.id.btn_back_main:
			goToTabActivity();
			break;
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.show_url);
		
		title = getIntent().getStringExtra("title");
		htmlText = getIntent().getStringExtra("htmlText");
		
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(title);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		
		ivRight = (ImageView) findViewById(R.id.iv_right);
		ivRight.setVisibility(View.VISIBLE);
		ivRight.setBackgroundResource(R.drawable.btn_more);
		ivRight.setOnClickListener(this);
		menuLayout = findViewById(R.id.menuLayout);
		menuLayout.setOnClickListener(this);
		btnBackMain = (LinearLayout) findViewById(R.id.btn_back_main);
		btnBackMain.setOnClickListener(this);
		
		webView = (CustomerWebview) findViewById(R.id.webview_ad);
    	
    	webView.addJavascriptInterface(new Object() {  
    		
			// Page script calls this as image.onClick. descriptions is read with the same index as
			// the chosen URL array, so the page must pass a descriptions array at least that long.
			@JavascriptInterface  
    	    public void onClick(String[] urls, String[] smallUrls,String[] descriptions,int index) {  
				if(CommonUtils.isArrayEmpty(urls)){
    	    		return;
    	    	}
				List<ImageZoomModel> imgList = new ArrayList<ImageZoomModel>();
				// Example: a page with three images, tapped at index 1 while on mobile data,
				// yields three entries built from smallUrls[0..2], and ImageActivity opens on the
				// second one.
				if(CommonUtils.isWifiConnected(ShowHtmlTextActivity.this)){
					for(int i=0; i< urls.length;++i){
						ImageZoomModel entry = new ImageZoomModel();
						entry.imgUrl = urls[i];
						entry.desc = descriptions[i];
						imgList.add(entry);
					}
				}else{
					for(int i=0; i< smallUrls.length;++i){
						ImageZoomModel entry = new ImageZoomModel();
						entry.imgUrl = smallUrls[i];
						entry.desc = descriptions[i];
						imgList.add(entry);
					}
				}
				Intent intent = new Intent(ShowHtmlTextActivity.this, ImageActivity.class);
				intent.putExtra("images", (Serializable)imgList);
				intent.putExtra("currentIndex", index);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    	       
    	    }  
    	}, "image");
		
    	
    	try {
			InputStream in = getAssets().open("headAndJsClickImage.txt");
			// available() is taken as the whole asset size, and a single read fills the buffer. If
			// opening or reading fails, the IOException is only printed and the bare fragment is
			// loaded without the template.
			byte[] buffer = new byte[in.available()];
			in.read(buffer);
			in.close();
			// 将html正文填入模板的@占位处
			String jsAndHeadTags = EncodingUtils.getString(buffer, "UTF-8");   
    		// String.replace substitutes the fragment for every "@" in the template, not only the
    		// first one.
    		htmlText = jsAndHeadTags.replace("@", htmlText);
    		
		} catch (IOException e) {
			e.printStackTrace();
		}
    	// No base URL is passed, so relative links in the fragment have no page address to resolve
    	// against.
    	webView.loadDataWithBaseURL(null, htmlText, "text/html", "UTF-8", null);
		
		
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back pops one page of web history and consumes the key. With no history left, the page
		// clears history and cache, finishes, and still passes the key on to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK ){
			if(webView.canGoBack()){
				webView.goBack();
		        return true;
			}else{
				webView.clearHistory();
				webView.clearCache(true);
				finish();
			}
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
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity itself, rather than a child view, closes the menu.
		toggleMenu(false);
		return super.onTouchEvent(event);
	}
	
	
	
	
}
