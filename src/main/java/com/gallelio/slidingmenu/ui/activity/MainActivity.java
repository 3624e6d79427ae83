package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.ConfigInfoPrefs;
import com.gallelio.slidingmenu.service.GetContactService;
import com.gallelio.slidingmenu.service.MallService;
import com.gallelio.slidingmenu.service.QuestionService;
import com.gallelio.slidingmenu.service.UserService;
import com.velrilin.main.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 闪屏.
 */
public class MainActivity extends BaseActivity {

	private Handler handler = null;
	ImageView splashView;
	private UserService actionService;
	private ConfigInfoPrefs preferenceDao;
	private QuestionService updateService;
	private MallService configService;

	private void initData() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					configService.loadConfig();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initUserData() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					actionService.fetchConfig();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * On first run (saved value 0), the old shortcut is removed and the flag is reset to 0. The
	 * next block then adds the shortcut once, unless one already exists.
	 */
	private void showSplash() {
		if (configService.getSavedValue() == 0) {
			CommonUtils.removeShortcut(this);
			configService.saveCount(1);
			preferenceDao.setShortcut(0);
		}

		if (preferenceDao.getShortcut() == 0
				&& !CommonUtils.isShortcutExists(this)) {
			CommonUtils.addShortcut(this);
			preferenceDao.setShortcut(1);
		}

		splashView = (ImageView) findViewById(R.id.iv_init);
		if (splashView != null) {
			splashView.setVisibility(View.VISIBLE);
			// The saved show time is also the key for the cached splash bitmap. Without a cached
			// bitmap, the bundled init image is used.
			if (System.currentTimeMillis() > preferenceDao.getShowInitTime()) {
				Bitmap bitmap = CommonUtils.loadCachedBitmap(preferenceDao
						.getShowInitTime());
				if (bitmap != null) {
					splashView.setImageBitmap(bitmap);
				} else {
					splashView.setImageResource(R.drawable.init);
				}
			}
			splashView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String logoAdUrl = preferenceDao.getLogoAdUrl();
					int logoAdOpenType = preferenceDao.getLogoAdOpenType();
					if (!CommonUtils.isNullOrEmpty(logoAdUrl)) {
						if (logoAdOpenType == 1) {
							CommonUtils.openUrl(MainActivity.this, logoAdUrl);
						} else {
							// Cancels the delayed auto-advance so TabActivity is not launched a
							// second time.
							handler.removeMessages(1048597);
							Intent intent = new Intent(MainActivity.this,
									TabActivity.class);
							intent.putExtra("url", logoAdUrl);
							startActivity(intent);
						}
					}
				}
			});
		}

		// After 5000 ms, opens TabActivity if contacts are synced, otherwise StartPictureActivity.
		// It then finishes so Back does not return to the splash.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1048597:
					if (actionService.isContactsSynced()) {
						startActivity(new Intent(MainActivity.this,
								TabActivity.class));
					} else {
						startActivity(new Intent(MainActivity.this,
								StartPictureActivity.class));
					}
					finish();
					break;
				}
			};
		};
		handler.sendEmptyMessageDelayed(1048597, 5000);
	}

	private void loadRemoteData() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					actionService.uploadLog();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					actionService.uploadDebugLog();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void syncData() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Categories are refreshed only after a successful IM login.
					if (actionService.loginIM()) {
						updateService.refreshCategories();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initSettings() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					configService.syncCategories();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_welcome);

		try {
			// Forces AsyncTask to initialise on the main thread, so its internal handler binds to
			// the main looper even if a worker thread uses it first.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		startService(new Intent(this, GetContactService.class));
		configService = new MallService(this);
		actionService = new UserService(this);
		updateService = new QuestionService(this);
		preferenceDao = ConfigInfoPrefs.getInstance(this);

		// These jobs share one pool and may finish in any order. Their failures are only logged.
		initSettings();
		initData();
		loadRemoteData();
		syncData();
		initUserData();
		showSplash();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Cancels the delayed launch so the next screen does not open after the user leaves.
			handler.removeMessages(1048597);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		JPushInterface.onResume(this);
	}

	/**
	 * Static, so the five threads are shared and outlive this activity.
	 */
	public static ExecutorService executor = Executors.newFixedThreadPool(5);

}
