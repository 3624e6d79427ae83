// Stand-in for the ShareSDK sharing service: start/stop do nothing, and getPlatform() hands out a
// Platform carrying the given name.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
