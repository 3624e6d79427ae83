/*
 * Runs one upgrade download at a time, guarded by the static downloading flag that startDownload
 * sets and stopDownload, StopReceiver and onDestroy clear. With notifyVisible, the Handler polls
 * DownloadManager every 500 ms through pollProgress, redrawing a custom notification until the
 * bytes reach 100 percent or stall for five minutes. Its cancel button broadcasts
 * ACTION_STOP_DOWNLOAD to StopReceiver, which also removes the download from DownloadManager.
 * Without notifyVisible the service enqueues and stops at once.
 */
package com.gallelio.slidingmenu.service;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.ConfigInfoPrefs;
import com.velrilin.main.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Downloads an upgrade package through DownloadManager into the app's own "apk" directory. When
 * notifyVisible is set, it also shows its own progress notification with a cancel button.
 */
public class DownLoadService extends Service {

	private DownloadManager downloadManager;
	// 通知栏
	private Notification notification;
	private NotificationManager notificationManager;
	private RemoteViews notificationView;

	@Deprecated
	private static boolean downloadStopped = true;
	/**
	 * Static, so the guard spans service instances; a start while it is true is ignored.
	 */
	private static boolean downloading = false;

	/**
	 * Id returned by enqueue; -1 until a download is queued.
	 */
	private long downloadId = -1;
	/**
	 * Byte count and time of the last poll that saw progress; pollProgress compares against them
	 * to detect a stall.
	 */
	private int lastBytes = 0;
	private long lastProgressTime = 0;
	private boolean notifyVisible = false;

	private StopReceiver stopReceiver;

	private class StopReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Matches the action of the cancel button's PendingIntent built in showNotification.
			if ("ACTION_STOP_DOWNLOAD".equals(intent.getAction())) {
				DownLoadService.downloadStopped = true;
				clearUpgradeDir(getPackageName());
				downloading = false;
				notificationManager.cancel(R.string.app_name);
				if (handler != null) {
					// Pending polls are dropped before the download is removed, so pollProgress
					// does not run again for it.
					handler.removeMessages(2072);
				}
				downloadManager.remove(downloadId);
				stopSelf();
			}
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2072:
				pollProgress();
				break;

			// Ends the custom notification and unregisters the receiver but does not stop the
			// service.
			case 1193046:
				downloadStopped = true;
				notificationManager.cancel(R.string.app_name);
				if (stopReceiver != null) {
					unregisterReceiver(stopReceiver);
					stopReceiver = null;
				}
				break;
			case 1193799:
				int max = msg.arg1;
				int current = msg.arg2;
				// Integer division: arg1 400 and arg2 150 give 150*100/400 = 37.
				int persent = current * 100 / max;
				notificationView.setProgressBar(R.id.pb, max, current, false);
				notificationView.setTextViewText(R.id.tv_persent, persent + "%");
				notificationManager.notify(R.string.app_name, notification);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Reads bytes from queryDownloadStatus: completion stops polling, new bytes redraw the
	 * notification and reschedule, unchanged bytes reschedule until five minutes pass since the
	 * last change. Example: if bytes stop at time t, polls repeat every 500 ms and the first one
	 * after t+300000 ms calls stopDownload.
	 */
	private void pollProgress() {
		int[] bytesAndStatus = queryDownloadStatus(downloadId);
		int max = bytesAndStatus[1];
		int current = bytesAndStatus[0];
		int persent = current * 100 / max;
		// stopDownload only ends polling, the notification and the service; it does not remove the
		// download.
		if (persent == 100) {
			stopDownload();
		} else {
			if (current == lastBytes) {
				long time = System.currentTimeMillis() - lastProgressTime;
				if (time < 5 * 60 * 1000) { // 5分钟内没有进度更新则退出下载
					handler.sendEmptyMessageDelayed(2072,
							500);
				} else {
					stopDownload();
				}
			} else {
				lastBytes = current;
				lastProgressTime = System.currentTimeMillis();
				notificationView.setProgressBar(R.id.pb, max, current, false);
				notificationView.setTextViewText(R.id.tv_persent, persent + "%");
				notificationManager.notify(R.string.app_name, notification);
				handler.sendEmptyMessageDelayed(2072,
						500);
			}
		}
	}

	private void startDownload(String url) {
		if (!downloading) {
			downloading = true;
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			// 设置文件下载路径
			File apkDir = getExternalFilesDir("apk");
			// getExternalFilesDir returns null when shared storage is unavailable; the guard is
			// reset so a later start can try again.
			if (apkDir == null) {
				downloading = false;
				stopSelf();
				return;
			}
			// An existing directory is emptied first so only the new package sits in it.
			if (!apkDir.exists()) {
				apkDir.mkdirs();
			} else {
				File[] files = apkDir.listFiles();
				if (!CommonUtils.isArrayEmpty(files)) {
					for (File file : files) {
						file.delete();
					}
				}
			}
			request.setTitle(getString(R.string.upgrade_down_message));
			request.setMimeType("application/vnd.android.package-archive");
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
					| DownloadManager.Request.NETWORK_WIFI);
			request.setAllowedOverRoaming(true);
			request.setVisibleInDownloadsUi(true);
			request.allowScanningByMediaScanner();

			request.setDestinationInExternalFilesDir(this,
					"apk", "gallelio.apk");

			// The system notification is hidden only when this service shows its own.
			if (notifyVisible) {
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
			}
			downloadId = downloadManager.enqueue(request);

			// Kept in preferences, which outlast this service instance.
			ConfigInfoPrefs.getInstance(this).setDownloadId(downloadId);

			if (notifyVisible) {
				showNotification();
				// The stall timer starts at enqueue, so a download that never starts also ends
				// after five minutes.
				lastProgressTime = System.currentTimeMillis();
				handler.sendEmptyMessageDelayed(2072,
						500);
			} else {
				// Nothing polls then: the system notification shows the progress and
				// DownLoadReceiver opens the installer, so the service stops and onDestroy clears
				// the guard for a later start.
				stopSelf();
			}

		}
	}

	/**
	 * 
	 * @param downloadId
	 * @return [0]:当前进度、[1]:最大值、[2]:状态
	 */
	private int[] queryDownloadStatus(long downloadId) {
		// These defaults are returned when no row matches or the query throws; the cursor is
		// closed either way.
		int[] data = {-1, -1, 0};
		DownloadManager.Query query = new DownloadManager.Query()
				.setFilterById(downloadId);
		Cursor c = null;
		try {
			c = downloadManager.query(query);
			if (c != null && c.moveToFirst()) {
				// 已经下载的字节数
				data[0] = c.getInt(c
						.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				// 下载文件的总字节数
				data[1] = c.getInt(c
						.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				data[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			}
		} catch (Exception e) {
			return data;
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return data;
	}

	@Deprecated
	private String getUpgradeDir(String packageName) {
		// Path under the public external storage root, ending in a separator.
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Android/data/" + packageName + File.separator + "upgrade"
				+ File.separator;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		try {
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		} catch (Exception e) {}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared guard however the service ends.
		downloading = false;

		if (stopReceiver != null) {
			unregisterReceiver(stopReceiver);
			stopReceiver = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as on a system restart, starts nothing.
		if (intent != null) {
			String url = intent.getStringExtra("url");
			startDownload(url);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void stopDownload() {
		notificationManager.cancel(R.string.app_name);
		if (stopReceiver != null) {
			unregisterReceiver(stopReceiver);
			stopReceiver = null;
		}
		downloading = false;
		handler.removeMessages(2072);
		stopSelf();
	}

	private void showNotification() {
		notification = new Notification(R.drawable.ic_launcher,
				getString(R.string.upgrade_down_message),
				System.currentTimeMillis());
		// FLAG_ONGOING_EVENT keeps the user from swiping the notification away while the download
		// runs.
		notification.flags = Notification.FLAG_ONGOING_EVENT
				| Notification.FLAG_AUTO_CANCEL;
		notificationView = new RemoteViews(getPackageName(),
				R.layout.layout_notification);

		Intent stopIntent = new Intent("ACTION_STOP_DOWNLOAD");
		PendingIntent stopPintent = PendingIntent.getBroadcast(this, 0,
				stopIntent, PendingIntent.FLAG_IMMUTABLE);
		notificationView.setOnClickPendingIntent(R.id.btn_cancel, stopPintent);
		notification.contentView = notificationView;
		PendingIntent pintent = PendingIntent.getActivity(this, 0,
				new Intent(), PendingIntent.FLAG_IMMUTABLE);
		notification.contentIntent = pintent;

		// The receiver is registered only here, on the notifyVisible path, which is why the
		// unregister calls elsewhere check for null.
		IntentFilter filter = new IntentFilter("ACTION_STOP_DOWNLOAD");
		stopReceiver = new StopReceiver();
		registerReceiver(stopReceiver, filter);

		notificationManager.notify(R.string.app_name, notification);
	}

	/**
	 * 清理升级文件夹，但是不包括升级文件夹
	 */
	@Deprecated
	private void clearUpgradeDir(String packageName) {
		ArrayList<String> files = new ArrayList<String>();
		files.add("upgrade");
		CommonUtils.deleteFilesExcept(getUpgradeDir(packageName), files);
	}
}
