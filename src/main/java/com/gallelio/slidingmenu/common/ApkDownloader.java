package com.gallelio.slidingmenu.common;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.gallelio.slidingmenu.dao.ConfigInfoPrefs;
import com.velrilin.main.R;

import java.io.File;

/**
 * 通过系统 DownloadManager 下载升级安装包
 */
public class ApkDownloader {

	/**
	 * Enqueues url into the app's own "apk" directory on external storage as gallelio.apk, with
	 * the system download notification, and stores the download id so that DownLoadReceiver
	 * opens the installer when it finishes.
	 */
	public static void downloadApk(String url, Context context) {
		File apkDir = context.getExternalFilesDir("apk");
		if (apkDir == null) {
			return;
		}
		if (!apkDir.exists()) {
			apkDir.mkdirs();
		} else {
			// An older package under the same name would make DownloadManager pick another name.
			new File(apkDir, "gallelio.apk").delete();
		}

		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(context.getString(R.string.upgrade_down_message));
		request.setMimeType("application/vnd.android.package-archive");
		request.setVisibleInDownloadsUi(true);
		request.setDestinationInExternalFilesDir(context, "apk", "gallelio.apk");

		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		long downloadId = downloadManager.enqueue(request);
		ConfigInfoPrefs.getInstance(context).setDownloadId(downloadId);
	}
}
