/*
 * Settings screen whose rows open other screens, check for an update, clear the cache, list
 * backups, rate the app and log out. A toggle image mirrors and flips a switch value stored
 * through UserService. userPrefs must be created in onCreate before initViews, because initViews
 * reads it. Cache clearing runs on a worker thread and reports back through messageHandler, which
 * dismisses the progress dialog and acts on the message code. The update check runs in an
 * AsyncTask and uses the inherited errorMessage field to carry failures to the UI thread.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.ApkDownloader;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CacheCleaner;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.DownLoadService;
import com.gallelio.slidingmenu.service.NewsService;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.component.ConfirmDialog;
import com.velrilin.main.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
	private ImageView backView;
	private TextView titleView;
	private RelativeLayout msgSettingLayout;
	private RelativeLayout clearLayout;
	private RelativeLayout backupLayout;
	private RelativeLayout restoreLayout;
	private RelativeLayout checkLayout;
	private RelativeLayout marketLayout;
	private RelativeLayout aboutLayout;
	private Button exitButton;
	private ImageView toggleView;
	
	/**
	 * Backup files found by restoreBackup, sorted newest name first and trimmed to five.
	 */
	private List<File> backupFiles;
	
	private UserService userPrefs;
	
	private void initViews(){
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("设置");
		backView = (ImageView) findViewById(R.id.iv_back);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);
		msgSettingLayout = (RelativeLayout) findViewById(R.id.msg_setting_layout);
		msgSettingLayout.setOnClickListener(this);
		aboutLayout = (RelativeLayout) findViewById(R.id.about_layout);
		aboutLayout.setOnClickListener(this);
		checkLayout = (RelativeLayout) findViewById(R.id.check_layout);
		checkLayout.setOnClickListener(this);
		clearLayout = (RelativeLayout) findViewById(R.id.clear_layout);
		clearLayout.setOnClickListener(this);
		backupLayout = (RelativeLayout) findViewById(R.id.backup_layout);
		backupLayout.setOnClickListener(this);
		restoreLayout = (RelativeLayout) findViewById(R.id.restore_layout);
		restoreLayout.setOnClickListener(this);
		marketLayout = (RelativeLayout) findViewById(R.id.market_layout);
		marketLayout.setOnClickListener(this);
		toggleView = (ImageView) findViewById(R.id.tb);
		toggleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored value is flipped and then read back, so the image always follows what
				// was saved.
				userPrefs.setSwitchState(!userPrefs.isSwitchOn());
                if(userPrefs.isSwitchOn())
					toggleView.setImageResource(R.drawable.table_on);
				else
					toggleView.setImageResource(R.drawable.table_off);
			}
		});

		// The initial image matches the stored switch state.
		if(userPrefs.isSwitchOn())
			toggleView.setImageResource(R.drawable.table_on);
		else
			toggleView.setImageResource(R.drawable.table_off);

		exitButton = (Button) findViewById(R.id.btn_exit);
		exitButton.setOnClickListener(this);
        // The exit button is made visible only when loginIM() is true; otherwise it keeps its
        // layout visibility.
        if (userPrefs.loginIM())
            exitButton.setVisibility(View.VISIBLE);
	}
	
	// 打开关注消息
	private void openMessageSettings(){
		Intent msg = new Intent(this, MessageSettingActivity.class);
		startActivity(msg);
	}
	
	// 检查更新
	private void checkUpdate(){
		showLoading();
		// Fetches getHomeData off the UI thread. A non-null map is treated as an available update
		// with "title", "desc" and "url" keys, and null means the app is current.
		new AsyncTask<Void, Void, Map<String,Object>>(){
			@Override
			protected Map<String,Object> doInBackground(Void... params) {
				try {
					return new NewsService(SettingActivity.this).getHomeData();
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}
				return null;
			}

			@Override
			protected void onPostExecute(final Map<String, Object> result) {
				dismissLoadingDialog();
				// An error takes priority over the result and is cleared after it is shown, so the
				// next check starts clean.
				if(!CommonUtils.isNullOrEmpty(errorMessage)){
					showShortToast(errorMessage);
					errorMessage = null;
				}else{
					if(result!=null){
						showCustomConfirmDialog(String.valueOf(result.get("title")), String.valueOf(result.get("desc")),
								"立即更新", "稍后更新", new ConfirmDialog.ConfirmListener(){
							@Override
							public void onConfirm() {
								if(CommonUtils.isSdCardMounted()){
									// On Gingerbread and later the APK is fetched through
									// ApkDownloader; older systems start DownLoadService with the
									// URL as an extra.
									if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
										ApkDownloader.downloadApk(String.valueOf(result.get("url")), SettingActivity.this);
									} else {
										Intent service = new Intent(SettingActivity.this, DownLoadService.class);
										service.putExtra("url", String.valueOf(result.get("url")));
										startService(service);
									}
								}else{
									showShortToast("SD卡不存在或未成功挂载！");
								}

							}
						}, null);
					}else{
						showShortToast("当前为最新版,无需更新！");
					}
				}
			}
		}.execute();
	}
	
	// 查看关于信息
	private void showAbout(){
		Intent about = new Intent(this, ShowUrlActivity.class);
		about.putExtra("title", "关于");
		about.putExtra("url", "file:///android_asset/about.htm");
		startActivity(about);
	}
	
	private void confirmBackup(){
		showCustomConfirmDialog("消息提示", "确定要备份新闻收藏信息吗？","备份", "取消", new ConfirmDialog.ConfirmListener(){
			@Override
			public void onConfirm() {
				showProgress("处理中...", null, false);
                new Thread(){
					@Override
					public void run() {
                        if(CommonUtils.isSdCardMounted()){

                        }
					}
				}.start();
			}
		}, null);
	}
	
	private void confirmClearCache(){
		showCustomConfirmDialog("消息提示", "确定要清除缓存吗？", "清除", "取消", new ConfirmDialog.ConfirmListener(){
			@Override
			public void onConfirm() {
                showProgress("清除中...", null, false);
				new Thread(){
					@Override
					public void run() {
						// The three directories are cleared on the worker thread, so the dialog
						// stays up until the handler message arrives.
						String[] cacheFilePaths = new String[]{BonConstants.INIT_DIR, BonConstants.CACHE_DIR, BonConstants.BASE_DIR};
                        CacheCleaner.clearAll(SettingActivity.this, cacheFilePaths);

                        // The handler was created on the main thread, so the toast and navigation
                        // for code 1114146 run there.
                        messageHandler.sendEmptyMessage(1114146);
					}
				}.start();
			}
		}, null);
	}

	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed for every message before branching on its code.
			dismissProgress();
			switch (msg.what) {
				case 1114146:
					showShortToast("清除成功");
					// After clearing, both the app account and the JMessage IM client are logged
					// out, then the login screen opens and this one finishes.
					userPrefs.logout();
                    JMessageClient.logout();
					Intent intent = new Intent(SettingActivity.this, LoginAndRegisterActivity.class);
					startActivity(intent);
					finish();
					break;
				case 75104:
					showShortToast("还原成功");

					break;
				case 75105:
					showShortToast("还原失败");
					break;
				case 75096:
					showShortToast("备份完成！");

					break;
				case 75110:
					showShortToast("备份失败,请检查SD卡！");
					break;
			}
		}
	};
	
	/**
	 * Lists the .txt files in the backup folder under BASE_DIR, keeps the five newest by name, and
	 * offers their timestamps in a dialog.
	 */
	public void restoreBackup() {
		File backupDir = new File(BonConstants.BASE_DIR + "backup");
		
		if (backupDir.exists()) {
			File[] txtFiles = backupDir.listFiles(new FileFilter(){
				@Override
				public boolean accept(File pathname) {
					return pathname!=null && pathname.getAbsolutePath().endsWith(".txt");
				}
			});

			if(!CommonUtils.isArrayEmpty(txtFiles)){
				backupFiles = new ArrayList<File>();
				for (File file:txtFiles){
					backupFiles.add(file);
				}
				// Names are sorted in descending string order. That matches time order only when
				// the timestamps have equal digit counts; for example, "backup200.txt" sorts
				// before "backup100.txt".
				Collections.sort(backupFiles, new Comparator(){
					private int compareFiles(File f1, File f2){
						return f2.getName().compareTo(f1.getName());
					}

					@Override
					public int compare(Object lhs, Object rhs) {
						return compareFiles((File)lhs, (File)rhs);
					}
				});

				// 取5个最新的备份版本
				if(backupFiles.size()>5){
					// Deletes from the end down to index 5, so indices 0–4 remain and removal
					// never shifts an index still to visit. With 7 files, m runs 6 then 5.
					for (int m = backupFiles.size() - 1;m>=5;m--){
						backupFiles.get(m).delete();
						backupFiles.remove(m);
					}
				}
				String[] choiceItems = new String[backupFiles.size()];
				for (int i=0;i<backupFiles.size();i++){
					String name = backupFiles.get(i).getName();
					// The text between "backup" and ".txt" is parsed as a long, so "backup123.txt"
					// yields 123. A non-numeric middle throws NumberFormatException.
					choiceItems[i] = CommonUtils.formatTimestamp(Long.parseLong(name.substring(name.indexOf("backup") + "backup".length(), name.indexOf(".txt"))), true);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
				builder.setTitle("请选择还原的时间点").setItems(choiceItems, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				builder.show();
			}else{
				showShortToast("无备份记录！");
			}
		} else {
			showShortToast("无备份记录！");
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.user_setting);
		userPrefs = new UserService(this);
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
            case R.id.iv_back:
				finish();
				break;
			case R.id.msg_setting_layout:
				openMessageSettings();
				break;
			case R.id.about_layout:
				showAbout();
				break;
			case R.id.check_layout:
				checkUpdate();
				break;
			case R.id.clear_layout:
				confirmClearCache();
				break;
			case R.id.backup_layout:
				confirmBackup();
				break;
			case R.id.restore_layout:
				restoreBackup();
				break;
			case R.id.market_layout:
				CommonUtils.rateApp(this);
				break;
			case R.id.btn_exit:
                // The confirm callback logs out through userPrefs, then opens the login screen and
                // finishes.
                showCustomConfirmDialog("消息提示", "确定要退出当前账号吗？", "退出", "取消", new ConfirmDialog.ConfirmListener(){
					@Override
					public void onConfirm() {
						userPrefs.logout();
						Intent intent = new Intent(SettingActivity.this, LoginAndRegisterActivity.class);
						startActivity(intent);
						finish();
					}
				}, null);
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Baidu statistics page tracking, paired with the call in onPause.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
