/*
 * Main activity that either shows the guide pager or runs initialize. initialize starts the SDKs,
 * creates the page handlers and chooses between the splash layout and opening pushed news. The
 * handlers, the instance and inForeground are static so that other classes such as
 * PushMessageReceiver can reach them. Back and menu key-ups are routed by the current page, and
 * exitOnBackPress closes the app on a second press within four seconds.
 */
package com.velrilin.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.b.a.c;
import com.velrilin.engine.EngineBootstrap;
import com.velrilin.manager.AlbumHandler;
import com.velrilin.manager.DataManager;
import com.velrilin.manager.DownloadHandler;
import com.velrilin.manager.MessageHandler;
import com.velrilin.manager.NewsHandler;
import com.velrilin.manager.ShareHandler;
import com.velrilin.manager.TabHandler;
import com.velrilin.pivot.BaseActivity;
import com.velrilin.util.CommonUtils;

import java.util.Calendar;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Application extends BaseActivity implements View.OnClickListener{
	
	private ViewPager guidePager;
	
	boolean splashClicked;
	
	private int loadingMode;
	
	private ImageView splashView;	
	
	public static Application instance;
	public static MessageHandler messageHandler;
	public static DataManager dataManager;
	public static NewsHandler newsHandler;
	public static AlbumHandler albumHandler;
	public static ShareHandler shareHandler;
	public static DownloadHandler downloadHandler;
	public static TabHandler tabHandler;
	
	/**
	 * True between onStart and onStop; PushMessageReceiver reads it to choose between handling a
	 * push inside the running app and launching this activity.
	 */
	public static boolean inForeground = false;
	
	public static int menuState = 0;// 0:关闭 1：打开
	
	public static ExecutorService threadPool = Executors.newFixedThreadPool(5);
	
	/**
	 * Time of the last unconfirmed back press in exitOnBackPress; reset to 0 on exit.
	 */
	private long lastBackPress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		
		if(AppSettings.isGuideNeeded()) {
			setContentView(R.layout.loading);
			findViewById(R.id.splashView).setVisibility(8);
			guidePager = (ViewPager) findViewById(R.id.guidePager);
			guidePager.setVisibility(0);
			guidePager.a(new OnTapListener(this));
		} else {
		    initialize(true);
		}
	}
	
	/**
	 * Back presses within 500 ms of the previous one, tracked in AppSettings.lastKeyPress, are
	 * consumed and ignored. Otherwise the first match wins: open menu, then the drawer flag, then
	 * an open album, then the current page type. The back key is always consumed.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	// ignore repeated back presses within 500 ms
	    	if (System.currentTimeMillis() - AppSettings.lastKeyPress < 500) {
	            return true;
	        }
	    	AppSettings.lastKeyPress = System.currentTimeMillis();
	    	if(menuState == 1){
	    		tabHandler.getMenu().setMenuState(1);
	    		menuState = 0;
	    		return true;
	    	}
	    	if(AppSettings.drawerOpen){
	    		AppSettings.drawerOpen = false;
	    		return true;
	    	}
	    	if (messageHandler != null && messageHandler.albumHandler != null && messageHandler.albumHandler.isOpen()) {
	    		messageHandler.albumHandler.close();
	    		return true;
	    	}
	    	if(currentPage instanceof MessageHandler){
	    		if(messageHandler.webPage != null && messageHandler.webPage.webView != null && messageHandler.webPage.webView.canGoBack()){
	    			messageHandler.webPage.webView.goBack();
	    			return true;
	    		}
	    		currentPage.sendEmptyMessage(65540);
	    		return true;
	    	}
	    	if (currentPage instanceof ShareHandler) {
				currentPage.sendEmptyMessage(83793);
				return true;
			}
	    	if (currentPage instanceof NewsHandler) {
				currentPage.sendEmptyMessage(1114128);
				return true;
			}
	    	// An album page posts to newsHandler and then continues to the remaining checks; the
	    	// method returns true either way.
	    	if (currentPage instanceof AlbumHandler) {
				newsHandler.sendEmptyMessage(1114128);
			}
	    	if (currentPage instanceof DownloadHandler) {
				downloadHandler.sendEmptyMessage(196617);
				return true;
			}
	    	return true;
	    }
	    // The menu key acts only on the share page, the album, the about page and the three tabs.
	    // It toggles menuState, and opening the menu first checks the tab group entry matching the
	    // current page.
	    if (keyCode == KeyEvent.KEYCODE_MENU) {
	    	if (currentPage == null || tabHandler == null ||messageHandler == null) {
				return true;
			}
	    	if (currentPage.getPage() == messageHandler.shareHandler) {
	    		messageHandler.shareHandler.showPanel(true);
	    		return true;
	    	}
	    	if (currentPage.getPage() != messageHandler.albumHandler && currentPage.getPage() != messageHandler.aboutPage
	    			&& currentPage.getPage() != tabHandler.tabs.tabFirst && currentPage.getPage() != tabHandler.tabs.tabSecond
	    			&& currentPage.getPage() != tabHandler.tabs.tabThird) {
	    		return true;
	    	}
	    	if (menuState == 0) {
	    		CommonUtils.setTabIcon(-1, 2131099660, tabHandler.tabs.tabGroup,this);
				if (currentPage.getPage() == tabHandler.tabs.tabFirst) {
					tabHandler.tabs.tabGroup.check(2131296443);
					CommonUtils.setTabIcon(2131296443, 2131099661, tabHandler.tabs.tabGroup,this);
				} else if (currentPage.getPage() == tabHandler.tabs.tabThird) {
					tabHandler.tabs.tabGroup.check(2131296445);
					CommonUtils.setTabIcon(2131296445, 2131099661, tabHandler.tabs.tabGroup,this);
				} else if (currentPage.getPage() == tabHandler.tabs.tabSecond) {
					tabHandler.tabs.tabGroup.check(2131296444);
					CommonUtils.setTabIcon(2131296444, 2131099661, tabHandler.tabs.tabGroup,this);
				} else if (currentPage.getPage() == messageHandler.albumHandler) {
					tabHandler.tabs.tabGroup.check(2131296441);
					CommonUtils.setTabIcon(2131296441, 2131099661, tabHandler.tabs.tabGroup,this);
				} else if (currentPage.getPage() == messageHandler.aboutPage) {
					tabHandler.tabs.tabGroup.check(2131296442);
					CommonUtils.setTabIcon(2131296442, 2131099661, tabHandler.tabs.tabGroup,this);
				} else {
					tabHandler.tabs.tabGroup.check(2131296446);
					CommonUtils.setTabIcon(2131296446, 2131099661, tabHandler.tabs.tabGroup,this);
				}
				tabHandler.getMenu().setMenuState(0);
				menuState = 1;
			} else if (menuState == 1) {
				tabHandler.getMenu().setMenuState(1);
				menuState = 0;
			}
			return true;
		}
	    return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		splashClicked = true;
		showContent();
	}
	
	/**
	 * Each task gets its own Timer and runs after 10 and 15 seconds respectively.
	 */
	private void startTimers(){
		new Timer().schedule(new SplashTimerTask(this), 10000L);
		new Timer().schedule(new DragMode(this), 15000L);
	}
	
	/**
	 * Needs tabHandler from initialize; it makes the tab handler both the visible root and
	 * currentPage.
	 */
	public void showContent() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(tabHandler.getRootView());
		contentLayout = tabHandler.getContentLayout();
		currentPage = tabHandler;
		tabHandler.selectTab(2131296451);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
		c.a(this);
		inForeground = true;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		c.b(this);
		inForeground = false;
	}

	/**
	 * There are three outcomes. A showing progress dialog is dismissed. A press within 4000 ms of
	 * the recorded one shuts the app down. Otherwise a toast asks for another press and the time
	 * is recorded. For example, presses at 10000 ms and 12500 ms have a gap of 2500, so the app
	 * exits; a second press at 15000 ms has a gap of 5000, so a new window starts.
	 */
	public void exitOnBackPress() {
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}else if(Calendar.getInstance().getTimeInMillis() - lastBackPress < 4000){
			if(AppSettings.getExitCount() == 0){
				AppSettings.setExitCount(1);
			}
			newsHandler.active = false;
			messageHandler.cleaner.release();
			ShareSDK.stopSDK(this);
			newsHandler = null;
			shareHandler = null;
			pageStack.clear();
			lastBackPress = 0;
			// Resetting the loading mode and news id keeps the next launch of initialize from
			// reopening the last pushed story.
			AppSettings.setLoadingMode(0);
			AppSettings.setNewsId(0);
			finish();
			System.gc();
		}else{
			showToast("再按一次返回键关闭程序");
			lastBackPress = Calendar.getInstance().getTimeInMillis();
		}
	}

	/**
	 * Only called with true in this activity; false would skip the splash and show content at
	 * once.
	 */
	private void initialize(boolean splashMode) {
		ShareSDK.initSDK(this);
		if (AppSettings.isPrivacyAccepted()){
			c.a(this, 0, "YOUR_BAIDU_PUSH_API_KEY");
		}
		if (!c.b((Context) this) && !c.a((Context) this)) {
			c.a(this, 0, "YOUR_BAIDU_PUSH_API_KEY");
		}
		if(AppSettings.getLaunchCount() == 0 && !CommonUtils.isFirstRunDone(this)){
			CommonUtils.doFirstRun(this);
			AppSettings.setLaunchCount(1);
		}
		EngineBootstrap.init();
		startTimers();
		if (splashMode) {
			// The intent's loading extra wins, then the saved mode. A nonzero mode skips the
			// loading layout and is reset, so it applies only once.
			loadingMode = getIntent().getIntExtra("loading", 0);
			if (loadingMode == 0) {
				loadingMode = AppSettings.getSavedLoadingMode();
			}
			if (loadingMode == 0) {
				setContentView(R.layout.loading);
			} else {
				AppSettings.setLoadingMode(0);
			}
			// May be null when the loading layout was not set, which the check below allows.
			splashView = (ImageView) findViewById(R.id.splashView);
			if (splashView != null) {
				splashView.setOnClickListener(this);
				// Past the expiry, a stored splash bitmap is used; without one, the bundled image
				// is shown and the expiry is cleared to 0.
				if (System.currentTimeMillis() > AppSettings.getSplashExpiry()) {
					Bitmap bitmap = CommonUtils.loadSplashBitmap();
					if (bitmap != null) {
						splashView.setImageBitmap(bitmap);
					} else {
						splashView.setImageResource(R.drawable.splash);
						AppSettings.setSplashExpiry(0L);
					}
				}
			}
		}
		// All handlers are built after the splash is set up and share the activity instance;
		// showContent and the news message below rely on them.
		tabHandler = new TabHandler(instance);
		messageHandler = new MessageHandler(instance);
		shareHandler = new ShareHandler(instance);
		newsHandler =  new NewsHandler(instance);
		albumHandler = new AlbumHandler(instance);
		dataManager = new DataManager(instance);
		// Mode 0 runs RefreshListener behind the splash. Otherwise content is shown and news opens
		// from the intent ids, falling back to the saved ones, using the same message
		// PushMessageReceiver posts in the foreground.
		if (splashMode) {
			if (loadingMode == 0) {
				new RefreshListener(this).execute(new Void[0]);
			} else {
				showContent();
				int newsId = getIntent().getIntExtra("newsId", 0);
				if (newsId == 0) {
					newsId = AppSettings.getSavedNewsId();
				}
				int catId = getIntent().getIntExtra("catId", 0);
				if (catId == 0) {
					catId = AppSettings.getSavedCatId();
				}
				if (newsId != 0 && catId != 0) {
					messageHandler.sendMessage(messageHandler.obtainMessage(65543, newsId, catId));
				}
			}
		} else {
			showContent();
		}
	}

}
