/*
 * Handles the broadcast sent when a download finishes: if the download id in the intent equals the
 * id stored in ConfigInfoPrefs, it gets the finished file's URI from DownloadManager and starts a
 * view activity for it, typed as an Android package archive.
 */
package com.gallelio.slidingmenu.ui.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallelio.slidingmenu.dao.ConfigInfoPrefs;

/**
 * <p>Description: download receiver, opens the installer for the finished apk download</p>
 *
 */
public class DownLoadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Reads -1 when the extra is absent, so such a broadcast matches only a stored id of
			// -1.
			long downLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,  -1);
			long downId = ConfigInfoPrefs.getInstance(context).getDownloadId();
			if (downId == downLoadId) {
				DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(dManager.getUriForDownloadedFile(downId), "application/vnd.android.package-archive");
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(install); 			
			}
		} catch (Exception e) {}
	}
}
