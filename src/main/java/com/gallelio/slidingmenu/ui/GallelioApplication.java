/*
 * Process-wide Android Application that sets up shared libraries at start, then holds state that
 * screens read and write through getInstance(). onCreate stores the singleton, records map privacy
 * consent and installs itself as the default uncaught-exception handler. Only then does it set up
 * the image loader, push and messaging clients, fonts, badge icons and the emoji table. On a
 * crash, uncaughtException gathers package and Build details into deviceInfo, appends them with
 * the stack trace to the error log, and exits. The other members are holders: an activity list for
 * closing every screen at once, user lists, a bitmap map and news and share objects.
 */
package com.gallelio.slidingmenu.ui;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;

import com.amap.api.location.AMapLocationClient;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.FileLogger;
import com.gallelio.slidingmenu.ui.activity.BaseActivity;
import com.gallelio.slidingmenu.ui.component.font.FontConfig;
import com.gallelio.slidingmenu.ui.receiver.MessageEventReceiver;
import com.gallelio.slidingmenu.ui.vo.ChatMessageVO;
import com.gallelio.slidingmenu.ui.vo.NewsVO;
import com.gallelio.slidingmenu.ui.vo.ResultVO;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;
import com.mob.MobSDK;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GallelioApplication extends Application
		implements Thread.UncaughtExceptionHandler {
	/**
	 * Set in onCreate; getInstance returns null if it is called before the framework has created
	 * the application.
	 */
	private static GallelioApplication instance;
	
	private String sessionId;
	private ChatMessageVO shareInfo;
	private NewsVO news;

	private long timestamp;

	/**
	 * Filled only by collectDeviceInfo, which runs at crash time, and written out by saveCrashLog
	 * as key=value lines.
	 */
	private Map<String, String> deviceInfo = new HashMap<String, String>();

	private List<UserVO> pendingUsers = new ArrayList<UserVO>();
	/**
	 * Rebuilt by refreshUsers from pendingUsers; the getters hand out these same list objects, so
	 * callers change shared state directly.
	 */
	private List<UserVO> displayUsers = new ArrayList<UserVO>();
	private List<UserVO> selectedUsers = new ArrayList<UserVO>();
	/**
	 * Activities join through addActivity and leave through removeActivity, so finishAllActivities
	 * can close every screen still registered.
	 */
	private List<BaseActivity> activityStack = new ArrayList<BaseActivity>();

	/**
	 * Keyed by the emoji code from the second column of the emoji asset; if a code repeats, the
	 * later line replaces the earlier one here, while emojiList keeps both.
	 */
	private Map<String, ResultVO> emojiMap = new HashMap<String, ResultVO>();
	private List<ResultVO> emojiList = new ArrayList<ResultVO>();
	/**
	 * Nothing in this class removes entries, so bitmaps put here stay referenced for the life of
	 * the process.
	 */
	private Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

	public Drawable vipIcon;
	public Drawable zjIcon;
	public Drawable rzIcon;

	private List<List<ResultVO>> emojiGroups = new ArrayList<List<ResultVO>>();

	private boolean enabled = true;

	public static GallelioApplication getInstance() {
		return instance;
	}

	private void initFonts() {
		FontConfig.init(new FontConfig.Builder().setFontPath("fonts/fzltxh_gbk.ttf").setFontAttr(R.attr.fontPath).build());
	}

	private void initDrawables() {
		// Each icon gets bounds equal to its minimum size, set once here, because a Drawable that
		// was never given bounds has empty bounds and draws nothing.
		vipIcon = getResources().getDrawable(R.drawable.icon_user_vip);
		vipIcon.setBounds(0, 0, vipIcon.getMinimumWidth(), vipIcon.getMinimumHeight());
		zjIcon = getResources().getDrawable(R.drawable.icon_user_zj);
		zjIcon.setBounds(0, 0, zjIcon.getMinimumWidth(), zjIcon.getMinimumHeight());
		rzIcon = getResources().getDrawable(R.drawable.icon_user_rz);
		rzIcon.setBounds(0, 0, rzIcon.getMinimumWidth(), rzIcon.getMinimumHeight());
	}

	private void initPush() {
		// The messaging client is initialized before its notification mode is set and before the
		// event receiver is created.
		JMessageClient.init(this);

		JPushInterface.setDebugMode(false); // JPush
		JMessageClient.setNotificationMode(0);
		new MessageEventReceiver(this);

		// If push delivery was stopped, it is resumed each time the application starts.
		if (JPushInterface.isPushStopped(this)) {
			JPushInterface.resumePush(this);
		}
	}

	private void initImageLoader() {
		// Three loader threads at NORM_PRIORITY - 2 (5 - 2 = 3), each image kept in memory at one
		// size only, and LIFO order so the most recently requested images load first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCache(createDiskCache())
				.build();

		ImageLoader.getInstance().init(config);
	}

	private DiskCache createDiskCache() {
		File dir = new File(BonConstants.CACHE_DIR);
		try {
			// LRU cache capped at 50 * 1024 * 1024 = 52,428,800 bytes and 200 files, with
			// MD5-hashed file names; if it cannot be opened, the catch falls back to an unbounded
			// cache in the same directory.
			return new LruDiskCache(dir, null, new Md5FileNameGenerator(), 50 * 1024 * 1024, 200);
		} catch (IOException e) {
			return new UnlimitedDiskCache(dir);
		}
	}

	private void loadEmojis() {
		try {
			InputStream in = getResources().getAssets().open("emoji");
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line = null;
			String[] parts = null;

			// Each asset line holds a file name and a code separated by a comma; for
			// smile.png,[smile] the drawable name is smile (everything before the last dot) and
			// [smile] becomes the map key and the detail.
			while ((line = reader.readLine()) != null) {
				parts = line.split(",");

				String name = parts[0].substring(0, parts[0].lastIndexOf("."));
				int resId = getResources().getIdentifier(name, "drawable", getPackageName());

				// getIdentifier returns 0 when no drawable has that name, so such lines are
				// skipped and appear in neither collection.
				if (resId != 0) {
					ResultVO item = new ResultVO();

					item.setCode(resId);
					item.setMessage(name);
					item.setDetail(parts[1]);

					emojiMap.put(parts[1], item);
					emojiList.add(item);
				}
			}

			in.close();
		} catch (IOException e) {
			// A read failure is only printed; emojis read before it stay loaded.
			e.printStackTrace();
		}
	}

	public Bitmap getBitmap(String key) {
		return bitmapCache.get(key);
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void collectDeviceInfo(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);

			// Version name and code come from the package, and a null versionName is stored as the
			// text null; if the package is not found these keys are left out, but Build fields are
			// still collected.
			if (pi != null) {
				String versionName = pi.versionName == null ? "null" : pi.versionName;
				String versionCode = pi.versionCode + "";
				deviceInfo.put("versionName", versionName);
				deviceInfo.put("versionCode", versionCode);
				deviceInfo.put("osVersion", Build.VERSION.RELEASE);
			}
		} catch (PackageManager.NameNotFoundException e) {

		}

		// Every declared field of Build is read with field.get(null); a field that throws, such as
		// a non-static one or one holding null, is skipped on its own without ending the loop.
		Field[] fields = Build.class.getDeclaredFields();

		for (Field field : fields) {
			try {
				field.setAccessible(true);
				deviceInfo.put(field.getName(), field.get(null).toString());
			} catch (Exception e) {
			}
		}
	}

	public void addActivity(BaseActivity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(BaseActivity activity) {
		activityStack.remove(activity);
	}

	public void setNews(NewsVO news) {
		this.news = news;
	}

	public void setShareInfo(ChatMessageVO shareInfo) {
		this.shareInfo = shareInfo;
	}

	public void putBitmap(String key, Bitmap bitmap) {
		bitmapCache.put(key, bitmap);
	}

	public void saveCrashLog(Throwable ex) {
		// The log is the device entries, one key=value per line, followed by the full stack trace
		// captured through a StringWriter, appended as one block.
		StringBuffer sb = new StringBuffer();

		for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
			sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
		}

		StringWriter writer = new StringWriter();
		PrintWriter out = new PrintWriter(writer);

		ex.printStackTrace(out);

		out.close();
		String errorLog = writer.toString();
		FileLogger.appendErrorLog(sb.append(errorLog).toString());
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public List<UserVO> getSelectedUsers() {
		return selectedUsers;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public List<List<ResultVO>> getEmojiGroups() {
		return emojiGroups;
	}

	public Map<String, ResultVO> getEmojiMap() {
		return emojiMap;
	}

	public List<ResultVO> getEmojiList() {
		return emojiList;
	}

	public void finishAllActivities() {
		// Each tracked activity is asked to finish and the list is then emptied, so a second call
		// does nothing until activities register again.
		for (BaseActivity activity : activityStack) {
			activity.finish();
		}

		activityStack.clear();
	}

	public List<UserVO> getDisplayUsers() {
		return displayUsers;
	}

	public List<UserVO> getPendingUsers() {
		return pendingUsers;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * displayUsers becomes the pending users followed by one blank UserVO, and pendingUsers is
	 * emptied; with two pending users, displayUsers ends with three entries and pendingUsers with
	 * none.
	 */
	public void refreshUsers() {
		displayUsers.clear();
		displayUsers.addAll(pendingUsers);
		displayUsers.add(new UserVO());
		pendingUsers.clear();
	}

	public String getSessionId() {
		return sessionId;
	}

	public NewsVO getNews() {
		return news;
	}

	/**
	 * Resets the stored news to null; calling it when no news is stored changes nothing.
	 */
	public void clearNews() {
		if (news != null) {
			news = null;
		}
	}

	public ChatMessageVO getShareInfo() {
		return shareInfo;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		MobSDK.init(this);
		// The location client refuses to be built until its privacy terms are recorded as shown and agreed.
		AMapLocationClient.updatePrivacyShow(this, true, true);
		AMapLocationClient.updatePrivacyAgree(this, true);

		// The handler is installed before the library setup below, so a crash during that setup is
		// also logged.
		Thread.setDefaultUncaughtExceptionHandler(this);

		initImageLoader();
		initPush();
		initFonts();
		initDrawables();
		loadEmojis();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Only requests a garbage collection; no cache in this class is cleared.
		System.gc();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		collectDeviceInfo(this);
		saveCrashLog(ex);
		// The process ends right after the log is written, so the platform's default crash
		// handling does not run.
		System.exit(0);
	}
}
