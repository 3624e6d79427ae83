package com.gallelio.slidingmenu.common;

import android.content.Context;

import java.io.File;

/**
 * 清除缓存
 */
public class CacheCleaner {

	/**
	 * Deletes everything inside each of the given directories and inside the app's internal cache
	 * directory; the directories themselves stay.
	 */
	public static void clearAll(Context context, String[] paths) {
		if (paths != null) {
			for (String path : paths) {
				deleteContents(new File(path));
			}
		}
		deleteContents(context.getCacheDir());
	}

	/**
	 * Empties every shared preferences file of the app.
	 */
	public static void clearSharedPrefs(Context context) {
		File dir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
		String[] names = dir.list();
		if (names == null) {
			return;
		}
		for (String name : names) {
			if (name.endsWith(".xml")) {
				context.getSharedPreferences(name.substring(0, name.length() - 4), Context.MODE_PRIVATE).edit().clear()
						.commit();
			}
		}
	}

	private static void deleteContents(File dir) {
		File[] files = dir != null ? dir.listFiles() : null;
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteContents(file);
			}
			file.delete();
		}
	}
}
